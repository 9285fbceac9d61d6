package de.zalderen.fast_connections.model.bluetooth;

/**
 * Asynchroner Listener: bekommt unaufgefordert gesendete Nachrichten (z.B. Echtzeitwerte).
 */
public interface InterfaceBluetoothAsynchronousEventListener {

    /**
     * @param instruction Befehlsbyte der Nachricht (Byte 4) oder -99 bei zu kurzen Daten
     * @param data        Empfangsdaten
     * @return True wenn verarbeitet; die folgenden Listener bekommen die Nachricht dann nicht
     */
    boolean asynchronousDataEvent(int instruction, byte[] data);
}
