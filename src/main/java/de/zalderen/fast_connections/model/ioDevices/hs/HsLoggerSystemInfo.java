/*
 * Keeps the eight values of an HS logger system info reply; only the constructor assigns them, the
 * getters read them back unchanged, and toString joins them all into one line for logging.
 */
package de.zalderen.fast_connections.model.ioDevices.hs;

/**
 * System information of an HS logger, as read by HsConnection.getSystemInfo: supercap capacities,
 * real time (seconds from 2000), interrupt time, measurement cycles and the pin and magnet flags.
 */
public class HsLoggerSystemInfo {

    private int actualCapacitySupercap;
    private int totalCapacitySupercap;
    private long realTime;
    private int maximumSupercapCapacity;
    private int realInterruptTime;
    private int realMeasurementCycles;
    private boolean devicePinIsOpen;
    private boolean magnetWasOn;

    /**
     * The five int and two boolean parameters share types the compiler cannot tell apart, so
     * callers must keep this exact parameter order or a value lands silently in the wrong field.
     */
    public HsLoggerSystemInfo(int actualCapacitySupercap, int totalCapacitySupercap, long realTime,
                              int maximumSupercapCapacity, int realInterruptTime, int realMeasurementCycles,
                              boolean devicePinIsOpen, boolean magnetWasOn) {
        this.actualCapacitySupercap = actualCapacitySupercap;
        this.totalCapacitySupercap = totalCapacitySupercap;
        this.realTime = realTime;
        this.maximumSupercapCapacity = maximumSupercapCapacity;
        this.realInterruptTime = realInterruptTime;
        this.realMeasurementCycles = realMeasurementCycles;
        this.devicePinIsOpen = devicePinIsOpen;
        this.magnetWasOn = magnetWasOn;
    }

    public int getActualCapacitySupercap() {
        return actualCapacitySupercap;
    }

    public int getTotalCapacitySupercap() {
        return totalCapacitySupercap;
    }

    public long getRealTime() {
        return realTime;
    }

    public int getMaximumSupercapCapacity() {
        return maximumSupercapCapacity;
    }

    public int getRealInterruptTime() {
        return realInterruptTime;
    }

    public int getRealMeasurementCycles() {
        return realMeasurementCycles;
    }

    /**
     * The getter reads the field devicePinIsOpen; its name drops the Is that the field carries.
     */
    public boolean isDevicePinOpen() {
        return devicePinIsOpen;
    }

    public boolean isMagnetWasOn() {
        return magnetWasOn;
    }

    @Override
    public String toString() {
        // Units appear only in these labels: real time in seconds and interrupt time in minutes.
        // With capacities 50 and 100 and a maximum of 120, the text starts as supercap 50/100 (max
        // 120).
        return "supercap " + actualCapacitySupercap + "/" + totalCapacitySupercap + " (max " + maximumSupercapCapacity
                + "), real time " + realTime + " s, interrupt time " + realInterruptTime + " min, measurement cycles "
                + realMeasurementCycles + ", pin open " + devicePinIsOpen + ", magnet was on " + magnetWasOn;
    }
}
