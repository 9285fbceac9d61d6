package de.zalderen.fast_connections.model.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial link (SPP) to one remote device. The app is always the client: start() only resets the
 * service to STATE_NONE, connect() opens the link on a thread, and a reader thread hands every
 * complete frame to the handler.
 * State changes, the device name and toasts go through the handler's looper. Received frames are
 * handed to the handler on the reader thread itself (dispatchMessage), so a synchronous read()
 * also gets its reply while the main thread waits in it.
 */
public class BluetoothCommandService {

    // Serial Port Profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device

    private final BluetoothHandler handler;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private int state;

    /**
     * @param handler Handler, der die Nachrichten an die Listener weiterreicht.
     */
    public BluetoothCommandService(BluetoothHandler handler) {
        this.handler = handler;
        state = STATE_NONE;
    }

    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(BluetoothHandler.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Beendet alle laufenden Verbindungen; danach kann mit connect() neu verbunden werden.
     */
    public synchronized void start() {
        cancelThreads();
        if (state != STATE_NONE) {
            setState(STATE_NONE);
        }
    }

    /**
     * Baut die Verbindung zum Gerät auf.
     *
     * @param device Remote Gerät
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Beendet die Verbindung.
     */
    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Sendet die Daten, wenn eine Verbindung besteht.
     *
     * @param out Zu sendende Bytes
     */
    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            thread = connectedThread;
        }
        thread.write(out);
    }

    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        connectThread = null;
        if (connectedThread != null) {
            connectedThread.cancel();
        }
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        Message msg = handler.obtainMessage(BluetoothHandler.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothHandler.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);

        setState(STATE_CONNECTED);
    }

    private void sendToast(String text) {
        Message msg = handler.obtainMessage(BluetoothHandler.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothHandler.TOAST, text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private synchronized void connectionFailed(ConnectThread thread) {
        // A cancelled attempt has already been replaced or stopped.
        if (connectThread == thread) {
            connectThread = null;
            setState(STATE_NONE);
            sendToast("Unable to connect device");
        }
    }

    private synchronized void connectionLost(ConnectedThread thread) {
        if (connectedThread == thread) {
            thread.cancel();
            connectedThread = null;
            setState(STATE_NONE);
            sendToast("Device connection was lost");
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
            setName("BluetoothConnectThread");
        }

        @Override
        public void run() {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    // Discovery slows the connection down.
                    adapter.cancelDiscovery();
                }
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
            } catch (Exception e) {
                cancel();
                connectionFailed(this);
                return;
            }

            synchronized (BluetoothCommandService.this) {
                if (connectThread != this) {
                    // stop() or a new connect() came in meanwhile.
                    cancel();
                    return;
                }
                connected(socket, device);
            }
        }

        void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private InputStream inStream;
        private OutputStream outStream;
        private volatile boolean cancelled = false;

        // Empfangene Bytes, die noch keinen vollständigen Frame ergeben.
        private byte[] pending = new byte[4096];
        private int pendingCount = 0;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            setName("BluetoothConnectedThread");
            try {
                inStream = socket.getInputStream();
                outStream = socket.getOutputStream();
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                while (!cancelled) {
                    int bytes = inStream.read(buffer);
                    if (bytes < 0) {
                        break;
                    }
                    append(buffer, bytes);
                    deliverFrames();
                }
            } catch (Exception e) {
            }
            if (!cancelled) {
                connectionLost(this);
            }
        }

        private void append(byte[] buffer, int count) {
            if (pendingCount + count > pending.length) {
                byte[] bigger = new byte[Math.max(pending.length * 2, pendingCount + count)];
                System.arraycopy(pending, 0, bigger, 0, pendingCount);
                pending = bigger;
            }
            System.arraycopy(buffer, 0, pending, pendingCount, count);
            pendingCount += count;
        }

        /**
         * A frame starts with 0xCE 0xA1, bytes 9-10 hold the payload length and the whole frame is
         * 13 bytes longer than the payload. Bytes before a start are dropped.
         */
        private void deliverFrames() {
            while (true) {
                int start = 0;
                while (start < pendingCount && !(pending[start] == (byte) 0xCE
                        && (start + 1 == pendingCount || pending[start + 1] == (byte) 0xA1))) {
                    start++;
                }
                if (start > 0) {
                    System.arraycopy(pending, start, pending, 0, pendingCount - start);
                    pendingCount -= start;
                }
                if (pendingCount < 11) {
                    return;
                }
                int frameLength = 13 + (((pending[9] & 0xFF) << 8) | (pending[10] & 0xFF));
                if (pendingCount < frameLength) {
                    return;
                }
                byte[] frame = new byte[frameLength];
                System.arraycopy(pending, 0, frame, 0, frameLength);
                System.arraycopy(pending, frameLength, pending, 0, pendingCount - frameLength);
                pendingCount -= frameLength;

                if (!cancelled) {
                    handler.dispatchMessage(handler.obtainMessage(BluetoothHandler.MESSAGE_READ, frameLength, -1, frame));
                }
            }
        }

        void write(byte[] buffer) {
            try {
                outStream.write(buffer);
                outStream.flush();
            } catch (IOException e) {
                connectionLost(this);
            }
        }

        void cancel() {
            cancelled = true;
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
