package de.zalderen.fast_connections.model.ioDevices.bidi;

/**
 * RSSI event of a logger (command 0xA3): the current and the average RSSI.
 */
public class RssiEventItem {

    private int rssi;
    private int averageRssi;

    public RssiEventItem(int rssi, int averageRssi) {
        this.rssi = rssi;
        this.averageRssi = averageRssi;
    }

    public int getRssi() {
        return rssi;
    }

    public int getAverageRssi() {
        return averageRssi;
    }
}
