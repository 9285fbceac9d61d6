package de.zalderen.fast_connections.model.ioDevices.bidi;

/**
 * One package of a logger's sound file (command 0x7b): its number, the raw bytes and whether it
 * was received.
 */
public class SoundFilePackage {

    private int packageNumber;
    private byte[] data;
    private boolean received;

    public SoundFilePackage(int packageNumber, byte[] data, boolean received) {
        this.packageNumber = packageNumber;
        this.data = data;
        this.received = received;
    }

    public int getPackageNumber() {
        return packageNumber;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isReceived() {
        return received;
    }
}
