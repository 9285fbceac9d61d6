package de.zalderen.fast_connections.model.ioDevices.bidi.logger;

/**
 * System information of a bidirectional logger, as read by AzBiDirectConnection.getSystemInfo
 * (command 0x6d): logger id (hardware version), firmware version, battery voltage, battery state
 * and capacity, the accumulator flag and the time the values were read.
 */
public class LoggerSystemInfo {

    private int hardwareVersion;
    private int softwareVersion;
    private int batteryVoltage;
    private byte batteryState;
    private byte batteryCapacity;
    private boolean accumulatorEmpty;
    private long timeStamp;

    public LoggerSystemInfo(int hardwareVersion, int softwareVersion, int batteryVoltage, byte batteryState,
                            byte batteryCapacity, boolean accumulatorEmpty, long timeStamp) {
        this.hardwareVersion = hardwareVersion;
        this.softwareVersion = softwareVersion;
        this.batteryVoltage = batteryVoltage;
        this.batteryState = batteryState;
        this.batteryCapacity = batteryCapacity;
        this.accumulatorEmpty = accumulatorEmpty;
        this.timeStamp = timeStamp;
    }

    /**
     * The logger id, which names the hardware (e.g. 10500).
     */
    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public int getSoftwareVersion() {
        return softwareVersion;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public byte getBatteryState() {
        return batteryState;
    }

    public byte getBatteryCapacity() {
        return batteryCapacity;
    }

    public boolean isAccumulatorEmpty() {
        return accumulatorEmpty;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "hardware " + hardwareVersion + ", software " + softwareVersion + ", battery " + batteryVoltage
                + " mV, capacity " + (batteryCapacity & 0xff) + ", accumulator empty " + accumulatorEmpty;
    }
}
