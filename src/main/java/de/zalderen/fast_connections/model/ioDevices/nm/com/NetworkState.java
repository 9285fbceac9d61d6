package de.zalderen.fast_connections.model.ioDevices.nm.com;

/**
 * Network state of the NetMaster (command GET_NETWORK_STATE_FROM_NM, 0x1d), as
 * NetMasterConnection.getNetworkState reads it. The reply fields are kept by their payload
 * position (payload byte 0 is the status, 0x01 = ok); the 4-byte value at payload bytes 5..8 is
 * the slaves survey size.
 */
public class NetworkState {

    private byte payloadByte2;
    private byte payloadByte4;
    private int state;
    private byte payloadByte1;
    private long slavesSurveySize;
    private byte payloadByte3;
    private byte payloadByte9;
    private byte payloadByte10;
    private byte payloadByte11;

    public NetworkState(byte payloadByte2, byte payloadByte4, int state, byte payloadByte1, long slavesSurveySize,
                        byte payloadByte3, byte payloadByte9, byte payloadByte10, byte payloadByte11) {
        this.payloadByte2 = payloadByte2;
        this.payloadByte4 = payloadByte4;
        this.state = state;
        this.payloadByte1 = payloadByte1;
        this.slavesSurveySize = slavesSurveySize;
        this.payloadByte3 = payloadByte3;
        this.payloadByte9 = payloadByte9;
        this.payloadByte10 = payloadByte10;
        this.payloadByte11 = payloadByte11;
    }

    public int getState() {
        return state;
    }

    public long getSlavesSurveySize() {
        return slavesSurveySize;
    }

    /**
     * @param index payload position 1..11 (5..8 are the survey size)
     * @return the byte the device sent at that position
     */
    public byte getPayloadByte(int index) {
        switch (index) {
            case 1: return payloadByte1;
            case 2: return payloadByte2;
            case 3: return payloadByte3;
            case 4: return payloadByte4;
            case 9: return payloadByte9;
            case 10: return payloadByte10;
            case 11: return payloadByte11;
            default: throw new IllegalArgumentException("no single byte at payload position " + index);
        }
    }
}
