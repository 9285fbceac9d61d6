package de.zalderen.fast_connections.model.bluetooth;

/**
 * Listener für Zustandsänderungen der Bluetooth Verbindung. Gibt ein Listener true zurück,
 * bekommen die folgenden Listener das Ereignis nicht.
 */
public interface InterfaceBluetoothStateChangedEventListener {

    /**
     * @param bluetoothState Neuer Zustand (BluetoothCommandService.STATE_*)
     */
    boolean bluetoothStateChangedEvent(int bluetoothState);

    boolean toastMessageEvent(String message);

    boolean deviceNameChangedEvent(String deviceName);

    boolean defaultAdapterLoadedEvent(boolean loaded);
}
