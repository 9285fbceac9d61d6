package de.zalderen.fast_connections.model.ioDevices.bidi;

/**
 * One package of a logger's log file: the package index echoed by the device and its text.
 */
public class LogFilePackage {

    private byte index;
    private String content;

    public LogFilePackage(byte index, String content) {
        this.index = index;
        this.content = content;
    }

    public byte getIndex() {
        return index;
    }

    public String getContent() {
        return content;
    }
}
