/*
 * Describes one logger in a network: its network and device IDs, slot index, last access time,
 * serial number, signal readings, receive mode and logger type. The two ID fields and the slot
 * index have no setters. The only way to move a logger to another slot or network is therefore the
 * copy constructor. It takes those three values from its arguments and everything else from the
 * source logger. The remaining values can be changed later through setters.
 */
package de.zalderen.fast_connections.model.ioDevices.nm;

public class AzLogger {
    /**
     * Values for receiveMode; the field default of 0 means allowed.
     */
    public static final int RECEIVE_MODE_ALLOWED = 0;
    public static final int RECEIVE_MODE_BLOCKED = 1;

    /**
     * Values for loggerType; the field default of 0 matches neither of them.
     */
    public static final int AZ_LOGGER_TYPE_MODI = 1;
    public static final int AZ_LOGGER_TYPE_BIDI = 2;

    private String networkDeviceID = null;
    private String networkID = null;
    private long lastAccessTime = 0;
    private int serialnumber = 0;
    private int noiseLevel = 0;
    private int quality = 0;
    private int signalQuality = 0;
    private int receiveMode = 0;
    private int arrayIndex = 0;
    private int loggerType = 0;

    public AzLogger(String networkDeviceID, String networkID, long lastAccessTime, int serialnumber, int noiseLevel, int quality, int signalQuality, int receiveMode, int arrayIndex, int loggerType){
        this.networkDeviceID = networkDeviceID;
        this.networkID = networkID;
        this.lastAccessTime = lastAccessTime;
        this.serialnumber = serialnumber;
        this.noiseLevel = noiseLevel;
        this.quality = quality;
        this.signalQuality = signalQuality;
        this.receiveMode = receiveMode;
        this.arrayIndex = arrayIndex;
        this.loggerType = loggerType;
    }

    /**
     * When toCopy is null nothing is assigned, so the new logger has null IDs and zero for every
     * number, arrayIndex included, whatever was passed in.
     */
    public AzLogger(AzLogger toCopy, int arrayIndex, String networkID, String networkDeviceID){
        if(toCopy != null){
            this.networkDeviceID = networkDeviceID;
            this.networkID = networkID;
            this.lastAccessTime = toCopy.getLastAccessTime();
            this.serialnumber = toCopy.getSerialnumber();
            this.noiseLevel = toCopy.getNoiseLevel();
            this.quality = toCopy.getQuality();
            this.signalQuality = toCopy.getSignalQuality();
            this.receiveMode = toCopy.getReceiveMode();
            this.arrayIndex = arrayIndex;
            this.loggerType = toCopy.getLoggerType();
        }
    }

    public int getLoggerType() {
        return loggerType;
    }

    public void setLoggerType(int loggerType) {
        this.loggerType = loggerType;
    }

    public String getNetworkDeviceID(){
        return networkDeviceID;
    }

    public String getNetworkID(){
        return networkID;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public int getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(int serialnumber) {
        this.serialnumber = serialnumber;
    }

    public int getNoiseLevel() {
        return noiseLevel;
    }

    public void setNoiseLevel(int noiseLevel) {
        this.noiseLevel = noiseLevel;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getSignalQuality() {
        return signalQuality;
    }

    public void setSignalQuality(int signalQuality) {
        this.signalQuality = signalQuality;
    }

    public int getReceiveMode() {
        return receiveMode;
    }

    public void setReceiveMode(int receiveMode) {
        this.receiveMode = receiveMode;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }
}
