package de.zalderen.fast_connections.model.ioDevices.bidi;

/**
 * Sending state of a logger (command 0x91): the transmit state (0, 1 or 255), the transmission
 * count, the timeout in the list in ms and the RAM time from the EEPROM in ms.
 */
public class SendingStateResultSet {

    private int transmitState;
    private int transmissionCount;
    private long transmissionTimeOutInListInMillis;
    private long ramTimeInMillsFromEprom;

    public SendingStateResultSet(int transmitState, int transmissionCount, long transmissionTimeOutInListInMillis,
                                 long ramTimeInMillsFromEprom) {
        this.transmitState = transmitState;
        this.transmissionCount = transmissionCount;
        this.transmissionTimeOutInListInMillis = transmissionTimeOutInListInMillis;
        this.ramTimeInMillsFromEprom = ramTimeInMillsFromEprom;
    }

    public int getTransmitState() {
        return transmitState;
    }

    public int getTransmissionCount() {
        return transmissionCount;
    }

    public long getTransmissionTimeOutInListInMillis() {
        return transmissionTimeOutInListInMillis;
    }

    public long getRamTimeInMillsFromEprom() {
        return ramTimeInMillsFromEprom;
    }
}
