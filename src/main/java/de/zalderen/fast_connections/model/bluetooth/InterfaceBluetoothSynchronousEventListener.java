package de.zalderen.fast_connections.model.bluetooth;

/**
 * Synchroner Listener: nimmt die Antwort auf eine Anfrage entgegen (BluetoothHandler), sendet und liest.
 */
public interface InterfaceBluetoothSynchronousEventListener {

    /**
     * Eine vollständige empfangene Nachricht.
     *
     * @param rxBuffer Empfangsdaten
     * @return True wenn verarbeitet
     */
    boolean synchronousDataEvent(byte[] rxBuffer);

    /**
     * Sendet ein Array von Bytes.
     *
     * @param txBuffer Zu sendende Daten
     */
    void write(byte[] txBuffer);

    /**
     * Liest die Antwort.
     *
     * @return Empfangsdaten oder null
     */
    byte[] read();
}
