/*
 * Holds a serial number and two signal readings, one per direction, set once in the constructor
 * and only read afterward. The class is package-private, so only code in this package can use it.
 */
package de.zalderen.fast_connections.model.ioDevices.hs;

@SuppressWarnings({"WeakerAccess", "unused"})
class HsLoggerPingResult {
    private int serialNumber;
    private int rssiFromSmToHs;
    private int rssiFromHstoSM;

    public HsLoggerPingResult(int serialNumber, int rssiFromSmToHs, int rssiFromHstoSM) {
        this.serialNumber = serialNumber;
        this.rssiFromSmToHs = rssiFromSmToHs;
        this.rssiFromHstoSM = rssiFromHstoSM;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public int getRssiFromSmToHs() {
        return rssiFromSmToHs;
    }

    public int getRssiFromHstoSM() {
        return rssiFromHstoSM;
    }
}
