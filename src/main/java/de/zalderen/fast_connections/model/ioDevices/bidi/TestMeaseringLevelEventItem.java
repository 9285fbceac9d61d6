package de.zalderen.fast_connections.model.ioDevices.bidi;

/**
 * Result of a logger test measuring (command 0x71): the level, its percentage (0..99) and the time.
 */
public class TestMeaseringLevelEventItem {

    private int level;
    private byte percent;
    private int time;

    public TestMeaseringLevelEventItem(int level, byte percent, int time) {
        this.level = level;
        this.percent = percent;
        this.time = time;
    }

    public int getLevel() {
        return level;
    }

    public byte getPercent() {
        return percent;
    }

    public int getTime() {
        return time;
    }
}
