package de.zalderen.fast_connections.model.ioDevices.sm;

/**
 * The bootloader info loaded in the service master (command 6): the two info bytes of the reply
 * and the id of the firmware file in the flash.
 */
public class BootLoaderFileInfo {

    private byte state;
    private byte fileType;
    private int fileId;

    public BootLoaderFileInfo(byte state, byte fileType, int fileId) {
        this.state = state;
        this.fileType = fileType;
        this.fileId = fileId;
    }

    public byte getState() {
        return state;
    }

    public byte getFileType() {
        return fileType;
    }

    public int getFileId() {
        return fileId;
    }
}
