package de.zalderen.fast_connections.model.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.Utility;

public class BluetoothConnection implements InterfaceBluetoothSynchronousEventListener {
    public static final String BT_DEVICE_NAME_PREFIX_DRULO = "DRULO"; //Name des bluetooth Device beginnt mit DRULO
    public static final String BT_DEVICE_NAME_PREFIX_SERVICE_MASTER = "FAST SM"; //Name des bluetooth Device beginnt mit FAST SM
    public static final int TIME_OUT_5000 = 5000; // Time-out 5s
    public static final int TIME_OUT_FACTORY_SETTING = 10000; // Time-out factory setting 10s
    public static final int TIME_OUT_15000 = 15000; // Time-out 15s
    public static final int TIME_OUT_CORRELATION_COMMANDS = 20000; // Time-out correlation commands 20s
    public static final String DEFAULT_LOCAL_BLUETOOTH_MAC_ADDRESS = "02:00:00:00:00:00"; //Wenn die Bluetooth Mac Adresse nicht mehr ausgelesen werden kann.

    // Instance
    private static BluetoothConnection instance = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothCommandService mCommandService = null;
    private BluetoothHandler mHandler = null;
    private String remoteDevice = ""; //String MAC-Adresse der remote Geräte
    private byte[] internalRxBuffer = null; // Interner Empfangsbuffer
    private final Object lockRxBuffer = new Object(); //locked den internerRxBuffer

    /**
     * Maximum time in ms that read() waits for a reply.
     */
    private int connectionTimeOut = 10000; //Timeout sync Verbindung
    private String localMacAddress = DEFAULT_LOCAL_BLUETOOTH_MAC_ADDRESS; // Blutooth Mac-Adresse


    // region Constructor and getter
    private BluetoothConnection() {

        mHandler = new BluetoothHandler(this);
        // Registered once, since the constructor runs only once through getInstance. Any Bluetooth
        // disconnect broadcast stops the command service and clears remoteDevice.
        BluetoothBroadcastReceiver.getInstance().addOnBluetoothDisconnectedListener(new BluetoothBroadcastReceiver.OnBluetoothDisconnectedListener() {
            @Override
            public void onBluetoothDisconnectedEvent(Context context) {
                BluetoothConnection.getInstance().stopCommandService();
            }
        });

    }


    /**
     * Lazy process-wide singleton, and the handler is created on the thread of the first call.
     */
    public static synchronized BluetoothConnection getInstance() {
        if (instance == null) {
            instance = new BluetoothConnection();
        }
        return instance;
    }


    public synchronized boolean loadDefaultAdapter(Context context) {

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            localMacAddress = BluetoothConnection.DEFAULT_LOCAL_BLUETOOTH_MAC_ADDRESS;
            return false;
        }

        // enable() is called up to three times, with a 400 ms pause before the last try. The
        // method fails only if the last call also returns false, and then localMacAddress is left
        // unchanged.
        if (!mBluetoothAdapter.enable()) {
            mBluetoothAdapter.enable(); //Zweiter Aufruf
            try {
                Thread.sleep(400);
            } catch (Exception ex) {
            }
            if (!mBluetoothAdapter.enable()) {
                return false;
            }
        }

        // Above API 5.1 the adapter address cannot be read, so the secure setting is used instead.
        if (Utility.getDeviceApiVersion()> Build.VERSION_CODES.LOLLIPOP_MR1) {
            //Für Api Version grösser 5.1 (kein Zugriff über BluetoothAdapter.getAdress
            localMacAddress = getBtAddressViaReflection(context.getContentResolver());
        } else {
            if (mBluetoothAdapter.getAddress() != null) {
                localMacAddress = mBluetoothAdapter.getAddress();
            } else {
                localMacAddress = BluetoothConnection.DEFAULT_LOCAL_BLUETOOTH_MAC_ADDRESS;
            }
        }



        return true;
    }

    /**
     * Creates the service only once, bound to mHandler. It returns false if one already exists.
     */
    public synchronized boolean loadCommandService() {

        if (mCommandService == null) {
            mCommandService = new BluetoothCommandService(mHandler);
            return true;
        }
        return false;
    }


    /**
     * Returns true only if the state is NONE right after stop(). It returns false when no service
     * was loaded.
     */
    public synchronized boolean stopCommandService() {
        if (mCommandService != null) {
            mCommandService.stop();
            remoteDevice = "";
            return mCommandService.getState() == BluetoothCommandService.STATE_NONE;
        } else
            return false;
    }

    public synchronized boolean startCommandService() {
        if (mCommandService != null) {

            // Only NONE triggers start(). The other known states count as already running, and any
            // other state returns false.
            switch (mCommandService.getState()) {
                case BluetoothCommandService.STATE_NONE:
                    mCommandService.start();
                    return true;
                case BluetoothCommandService.STATE_LISTEN:
                    return true;
                case BluetoothCommandService.STATE_CONNECTING:
                    return true;
                case BluetoothCommandService.STATE_CONNECTED:
                    return true;
            } //switch (mCommandService.getState()) {
        } //if (mCommandService != null) {

        return false;
    }

    public synchronized boolean isBluetoothAdapterEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public synchronized boolean isBluetoothRunning() {

        if (mCommandService != null) {

            // Every known state, including NONE, counts as running. So this is true whenever a
            // service is loaded and reports a known state.
            switch (mCommandService.getState()) {
                case BluetoothCommandService.STATE_NONE:
                    return true;
                case BluetoothCommandService.STATE_LISTEN:
                    return true;
                case BluetoothCommandService.STATE_CONNECTING:
                    return true;
                case BluetoothCommandService.STATE_CONNECTED:
                    return true;
            } //switch (mCommandService.getState()) {
        }


        return false;
    }

    /**
     * Gibt zurück ob eine Verbindung mir einem repmite Gerät besteht.
     *
     * @return True wenn Device verbunden.
     */
    public synchronized boolean isDeviceConnected() {

        return mCommandService != null && mCommandService.getState() == BluetoothCommandService.STATE_CONNECTED;
    }

    /**
     * Gibt zurück ob eine gerade eine Verbindung mit einem Remote Gerät aufgebaut wird.
     *
     * @return True wenn wird aufgebaut
     */
    public synchronized boolean isDeviceConnecting() {
        return mCommandService != null && mCommandService.getState() == BluetoothCommandService.STATE_CONNECTING;
    }

    public synchronized boolean isDataAvalibal() {

        // True as soon as a reply is stored, even an empty one, until read() or write() clears it.
        synchronized (lockRxBuffer) {
            if (internalRxBuffer == null)
                return false;
        }
        return true;
    }

    public synchronized void connectToRemodeDevice(String address) {

        // Requires loadDefaultAdapter and loadCommandService first; otherwise the call does
        // nothing. Null or empty addresses are ignored.
        if (mBluetoothAdapter != null && mCommandService != null) {
            if (address != null && !address.equals("")) {
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // A connect is only started from NONE, but the address is recorded in any state.
                if (mCommandService.getState() == BluetoothCommandService.STATE_NONE)
                    //Wenn Zustand auf none dann anfangen
                    mCommandService.connect(device);

                remoteDevice = address;
            }
        }

    }

    public synchronized Intent ensureDiscoverable() {

        // Requires loadDefaultAdapter to have set an adapter. It returns an intent asking for 300
        // s of discoverability, or null if already discoverable.
        if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            return discoverableIntent;
        }
        return null;
    }


    /**
     * Gibt die eigene Bluetooth MacAdress zurück.
     *
     * @return String, Bluetooth MacAdress oder DEFAULT_LOCAL_BLUETOOTH_MAC_ADDRESS.
     */
    @Deprecated
    public synchronized String getLocalMacAddress() {

        return localMacAddress;

    }


    /**
     * Gibt die Adresse des angehangenen RemoteDevices zurück oder einen EmptyString.
     *
     * @return String Bluetooth MacAdresse remote Device oder Emptystring,.
     */
    public synchronized String getRemoteDeviceAddress() {
        // remoteDevice can be set while still connecting, so it is exposed only once connected.
        if (mCommandService != null && mCommandService.getState() == BluetoothCommandService.STATE_CONNECTED) {
            return remoteDevice;
        } else {
            return "";
        }
    }

    /**
     * Gibt den Namen des angehangenen RemoteDevices zurück oder einen EmptyString.
     *
     * @return String Bluetooth Name remote Device oder EmptyString.
     */
    public synchronized String getRemoteDeviceName() {

        // Works even when not connected, as long as an address is recorded. device.getName() may
        // return null.
        if (mBluetoothAdapter != null && remoteDevice != null && !remoteDevice.equals("")) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(remoteDevice);
            if (device != null)
                return device.getName();
        }

        return "";
    }

    /**
     * Fügt einen neuen Synchronen BluetoothStateListener hinzu.
     *
     * @param newListener Neuen Listener
     * @return True wenn erfolgreich.
     */
    public boolean addBluetoothStateChangedEventListener(InterfaceBluetoothStateChangedEventListener newListener) {
        // Not synchronized; it only delegates to the handler, which is always set by the
        // constructor.
        return mHandler != null && mHandler.addBluetoothStateChangedEventListener(newListener);

    }

    /**
     * Entfernt einen Synchronen BlutoothStateListener
     *
     * @param listener Listener der entfernt werden soll.
     * @return True wenn Listener gefunden und erfolgreich entfernt wurde.
     */
    public boolean removeBluetoothStateChangedEventListener(InterfaceBluetoothStateChangedEventListener listener) {
        return mHandler != null && listener != null && mHandler.removeBluetoothStateChangedEventListener(listener);

    }

    /**
     * Fügt einen asynchronen BluetoothEventListener hinzu.
     *
     * @param newListener Neuer Listener
     * @return True wenn erfolgreich
     */
    public boolean addBluetoothAsynchronousEventListener(InterfaceBluetoothAsynchronousEventListener newListener) {
        return mHandler != null && mHandler.addBluetoothAsynchronousEventListener(newListener);

    }

    /**
     * Entfernt einen asynchronen BlutoothEventListener.
     *
     * @param listener Listener der entfernt werden soll.
     * @return True wenn Listener gefunden und erfolgreich entfernt wurde.
     */
    public boolean removeBluetoothAsynchronousEventListener(InterfaceBluetoothAsynchronousEventListener listener) {
        return mHandler != null && listener != null && mHandler.removeBluetoothAsynchronousEventListener(listener);

    }

    /**
     * Gibt die eingestellte Timeout der Synchronen Übertragung zurück.
     *
     * @return Timeout in Millisekunden
     */
    public synchronized int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    /**
     * Setzt die Timeout für die Synchrone Übertragung.
     *
     * @param connectionTimeOut Timeout in Millisekunden
     */
    public synchronized void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    // endregion

    //region Member
    //// region Synchronous

    /**
     * Wird von BluetoothHandler nach dem Empfang einer Nachricht durchgereicht.
     *
     * @param rxBuffer Empfangsarray
     * @return True
     */
    @Override
    public boolean synchronousDataEvent(byte[] rxBuffer) {

        // Store a copy, replacing any reply not yet read, so only the latest message is kept.
        // rxBuffer must not be null.
        synchronized (lockRxBuffer) {
            internalRxBuffer = new byte[rxBuffer.length];
            System.arraycopy(rxBuffer, 0, internalRxBuffer, 0, rxBuffer.length);
            return true;
        }
    }

    /**
     * Sendet ein array von Bytes. (Synchrone Abfrage)
     *
     * @param txBuffer Zu sendende Daten.
     */
    @Override
    public synchronized void write(byte[] txBuffer) {

        if (mCommandService != null && mCommandService.getState() == BluetoothCommandService.STATE_CONNECTED) {
            // Clear any old reply before sending, so read() only returns data that arrived after
            // this write. When not connected, nothing is sent and the buffer is left as it was.
            synchronized (lockRxBuffer) {
                internalRxBuffer = null;
            }

            mCommandService.write(txBuffer);

        }
    }

    /**
     * Liest die Daten.
     *
     * @return Byte Array mit Daten oder null.
     */
    @Override
    public synchronized byte[] read() {

        byte[] readData = null;
        if (mCommandService != null && mCommandService.getState() == BluetoothCommandService.STATE_CONNECTED) {

            long mStartTime = System.currentTimeMillis();
            boolean hasReceveidData = false;
            // Polls until a reply arrives or connectionTimeOut ms pass, e.g. 10000 ms by default.
            // It returns null on timeout or when not connected. The do-while checks at least once,
            // even with a timeout of 0. The method holds this object's lock while it waits, so
            // other synchronized calls block for up to the timeout. synchronousDataEvent only
            // takes lockRxBuffer, so it can still store the reply.
            do {
                synchronized (lockRxBuffer) {
                    if (internalRxBuffer != null) {
                        readData = new byte[internalRxBuffer.length];
                        System.arraycopy(internalRxBuffer, 0, readData, 0, internalRxBuffer.length);
                        internalRxBuffer = null;
                        hasReceveidData = true;
                    }
                }
            }
            while (((System.currentTimeMillis() - mStartTime) < connectionTimeOut) && (!hasReceveidData));


        }
        return readData;
    }

    //// endregion Synchronous
    //// region Asynchronous

    /**
     * Gibt zurück ob der Handler asynchron Nachrichten verarbeited.
     *
     * @return True wenn der Handler aktiviert ist.
     */
    public synchronized boolean isAsynchronousEventHandling() {
        return mHandler.isAsynchronousEventHandling();
    }

    /**
     * Aktiviert/Deaktiviert die Verarbeitung der asynchronen Nachrichten
     *
     * @param asyncEventHandler True Asynchrone verabeitung aktiv.
     */
    public synchronized void setAsynchronousEventHandling(boolean asyncEventHandler) {

        mHandler.setAsynchronousEventHandling(asyncEventHandler);

    }
    // endregion /Asynchronous

    //endregion /Member

    //region Helper
    @SuppressLint("NewApi")
    private String getBtAddressViaReflection(ContentResolver cr) {
        // Settings.Secure.getString returns null when the key is absent. In that case, and when an
        // exception is thrown, the default is used.
        try {
            String address = Settings.Secure.getString(cr, "bluetooth_address");
            if (address != null)
                return address;
        } catch (Exception e) {
        }
        return DEFAULT_LOCAL_BLUETOOTH_MAC_ADDRESS;
    }


    /**
     * Getter für den Bluetooth Default Adapter;
     * @return Default Bluetooth Adapter
     */
    @Nullable
    public BluetoothAdapter getBluetoothAdapter(){
        return mBluetoothAdapter;
    }

    //endregion /Helper
}
