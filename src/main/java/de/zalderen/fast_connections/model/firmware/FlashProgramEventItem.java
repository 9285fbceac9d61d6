package de.zalderen.fast_connections.model.firmware;

/**
 * A progress event of a firmware transfer to a device: the event type reported by the device and
 * the number of the block it has reached. FirmwareFlasher advances its progress by the gap
 * between two block numbers and prints toString into the log.
 */
public class FlashProgramEventItem {

    private int type;
    private int blockNumber;

    public FlashProgramEventItem(int type, int blockNumber) {
        this.type = type;
        this.blockNumber = blockNumber;
    }

    public int getType() {
        return type;
    }

    public int getBlockNumber() {
        return blockNumber;
    }

    @Override
    public String toString() {
        return "Type: " + type + "  Block No.: " + blockNumber;
    }
}
