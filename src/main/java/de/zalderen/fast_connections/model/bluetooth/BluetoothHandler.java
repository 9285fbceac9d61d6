package de.zalderen.fast_connections.model.bluetooth;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * No Looper is passed, so messages are handled on the Looper of the thread that built this
 * handler. The listener lists are plain ArrayLists. Adding or removing a listener from inside a
 * callback during dispatch throws ConcurrentModificationException.
 */
class BluetoothHandler extends Handler {


    // Message types sent from the BluetoothCommandService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int DISSMISS_PROCESS_DIALOG = 1203812132;

    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    //Members
    // Synchrone interface
    private InterfaceBluetoothSynchronousEventListener bluetoothSynchronousEventListener = null;
    // Asynchrone Listeners interface
    private ArrayList<InterfaceBluetoothAsynchronousEventListener> bluetoothAsynchronousEventListeners;
    // State changed Listener interface
    private ArrayList<InterfaceBluetoothStateChangedEventListener> bluetoothStateChangedEventListeners;


    //Member private variablen

    private boolean asynchronousEventHandling = false; // Handler verabtet die Daten asynchron.




    // Methoden
    // public methoden

    /**
     * Konstruktor
     *
     * @param bluetoothSynchronousEventListener Referenz auf den globalen Listener.
     */
    public BluetoothHandler(InterfaceBluetoothSynchronousEventListener bluetoothSynchronousEventListener) {
        this.bluetoothSynchronousEventListener = bluetoothSynchronousEventListener;

    }

    /**
     * Fügt einen neuen Synchronen BluetoothStateListener hinzu.
     *
     * @param newListener Neuen Listener
     * @return True wenn erfolgreich.
     */
    public boolean addBluetoothStateChangedEventListener(InterfaceBluetoothStateChangedEventListener newListener) {
        if (bluetoothStateChangedEventListeners == null) {
            bluetoothStateChangedEventListeners = new ArrayList<>();
        }
        // Null and already-registered listeners are rejected and return false. The list is created
        // on first use.
        return (newListener != null) && (!bluetoothStateChangedEventListeners.contains(newListener)) && (bluetoothStateChangedEventListeners.add(newListener));

    }

    /**
     * Entfernt einen Synchronen BlutoothStateListener
     *
     * @param listener Listener der entfernt werden soll.
     * @return True wenn Listener gefunden und erfolgreich entfernt wurde.
     */
    public boolean removeBluetoothStateChangedEventListener(InterfaceBluetoothStateChangedEventListener listener) {
        // Returns false if the list was never created, the listener is null, or it is not
        // registered.
        return (bluetoothStateChangedEventListeners != null) && (listener != null) && (bluetoothStateChangedEventListeners.contains(listener)) && (bluetoothStateChangedEventListeners.remove(listener));

    }

    /**
     * Fügt einen asynchronen BluetoothEventListener hinzu.
     *
     * @param newListener Neuer Listener
     * @return True wenn erfolgreich
     */
    public boolean addBluetoothAsynchronousEventListener(InterfaceBluetoothAsynchronousEventListener newListener) {
        if (bluetoothAsynchronousEventListeners == null) {
            bluetoothAsynchronousEventListeners = new ArrayList<>();
        }
        return (newListener != null) && (!bluetoothAsynchronousEventListeners.contains(newListener)) && (bluetoothAsynchronousEventListeners.add(newListener));

    }

    /**
     * Entfernt einen asynchronen BlutoothEventListener.
     *
     * @param listener Listener der entfernt werden soll.
     * @return True wenn Listener gefunden und erfolgreich entfernt wurde.
     */
    public boolean removeBluetoothAsynchronousEventListener(InterfaceBluetoothAsynchronousEventListener listener) {
        return (bluetoothAsynchronousEventListeners != null) && (listener != null) && (bluetoothAsynchronousEventListeners.contains(listener)) && (bluetoothAsynchronousEventListeners.remove(listener));

    }

    /**
     * Gibt zurück ob der Handler asynchron Nachrichten verarbeited.
     *
     * @return True wenn der Handler aktiviert ist.
     */
    public boolean isAsynchronousEventHandling() {
        return asynchronousEventHandling;
    }

    /**
     * Setzt ob die Nachrichten asynchron verarbeited werden.
     *
     * @param asynchronousEventHandling True/False Asynchrone verarbeitung.
     */
    public void setAsynchronousEventHandling(boolean asynchronousEventHandling) {
        this.asynchronousEventHandling = asynchronousEventHandling;
    }

    // protected methoden

    @Override
    public void handleMessage(Message msg) {
        // Message types without a case here, including MESSAGE_WRITE and DISSMISS_PROCESS_DIALOG,
        // are ignored.
        switch (msg.what) {
            case MESSAGE_STATE_CHANGE:

                // State values other than these four are not forwarded.
                switch (msg.arg1) {
                    case BluetoothCommandService.STATE_CONNECTED:
                        processBluetoothStateChanged(BluetoothCommandService.STATE_CONNECTED);

                        break;
                    case BluetoothCommandService.STATE_CONNECTING:
                        processBluetoothStateChanged(BluetoothCommandService.STATE_CONNECTING);

                        break;
                    case BluetoothCommandService.STATE_LISTEN:
                        processBluetoothStateChanged(BluetoothCommandService.STATE_LISTEN);

                        break;
                    case BluetoothCommandService.STATE_NONE:
                        processBluetoothStateChanged(BluetoothCommandService.STATE_NONE);

                        break;

                } // switch (msg.arg1) {
                break;

            case MESSAGE_WRITE:
                // Wenn die Nachricht erfolgreich versendet wurde


                break;
            case MESSAGE_READ:

                //Wenn eine Nachricht empfangen wurde, Daten an die Verarbeitung weiterreichen.
                byte[] readBuf = (byte[]) msg.obj;
                processReceivedMessages(readBuf);


                break;
            case MESSAGE_DEVICE_NAME:
                // Daten des angehangenen Remotegerätes.

                //Geräte Name an die Listener weiterreichen.
                processDeviceNameChanged(msg.getData().getString(DEVICE_NAME));
                break;
            case MESSAGE_TOAST:
                processToastMessage(msg.getData().getString(TOAST));
                break;

        } // switch (msg.what) {
    }

    //region PrivateMethoden
    private void processToastMessage(String message) {

        if (bluetoothStateChangedEventListeners != null && bluetoothStateChangedEventListeners.size() > 0) {

            // Stops at the first listener that returns true, so later listeners do not see the
            // message.
            for (InterfaceBluetoothStateChangedEventListener listener : bluetoothStateChangedEventListeners) {

                if (listener.toastMessageEvent(message))
                    break;
            }
        }

    }

    private void processBluetoothStateChanged(int state) {

        if (bluetoothStateChangedEventListeners != null && bluetoothStateChangedEventListeners.size() > 0) {

            for (InterfaceBluetoothStateChangedEventListener listener : bluetoothStateChangedEventListeners) {

                if (listener.bluetoothStateChangedEvent(state))
                    break;
            }
        }

    }


    /**
     * Verarbeitet die Empfangenen NAchrichten von BluetoothHandler
     *  @param receivedData Array mit Empfangsdaten.
     *
     */
    private void processReceivedMessages(byte[] receivedData) {
        //region Handler

        //region Asynchron
        if (asynchronousEventHandling) {

            if (this.bluetoothAsynchronousEventListeners != null && this.bluetoothAsynchronousEventListeners.size() > 0) {

                // The byte at index 4 is passed as the event type, so data needs at least 5 bytes.
                // For example, a 5-byte message passes receivedData[4]. Java bytes are signed, so
                // 0x80..0xFF arrive negative. Null or shorter data is passed with -99 instead.
                if (receivedData != null && receivedData.length > 4) {
                    for (InterfaceBluetoothAsynchronousEventListener listener : bluetoothAsynchronousEventListeners) {

                        // Dispatch stops at the first listener returning true, in registration
                        // order.
                        if (listener.asynchronousDataEvent(receivedData[4], receivedData))
                            break;
                    }
                } else {
                    for (InterfaceBluetoothAsynchronousEventListener listener : bluetoothAsynchronousEventListeners) {

                        if (listener.asynchronousDataEvent(-99, receivedData))
                            break;
                    }
                }

            }
        }
        //endregion /Asynchron

        //region Synchron
        else {

            if (this.bluetoothSynchronousEventListener != null) {
                bluetoothSynchronousEventListener.synchronousDataEvent(receivedData);
            }

        }
        //endregion /Synchron
        //endregion /Handler
    }

    private void processDeviceNameChanged(String deviceName) {

        if (bluetoothStateChangedEventListeners != null && bluetoothStateChangedEventListeners.size() > 0) {

            for (InterfaceBluetoothStateChangedEventListener listener : bluetoothStateChangedEventListeners) {

                if (listener.deviceNameChangedEvent(deviceName))
                    break;
            }
        }
    }
    //endregion /PrivateMethoden


}
