/*
 * Holds the status report of a device: serial number, software and hardware versions, pressure
 * sensor, stored measurement counts, battery voltage, calibration data and a system state. All
 * values come in through the constructor, and only measurements and measureValuesCount can be
 * updated afterwards. Unlike the measurement classes, it does not implement Parcelable.
 */
package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.support.annotation.Nullable;

import java.util.Date;

public class DruloSystemInfo {

    //system states
    public static final int SYSTEM_STATE_MEASUREMENT_OFF = 0;
    public static final int SYSTEM_STATE_WAIT_FOR_MEASUREMENT_START = 1;
    public static final int SYSTEM_STATE_MEASUREMENT_START_IS_RUNNING = 2;
    public static final int SYSTEM_STATE_CALIBRATION_REQUIRED = 3;

    //software versions
    public static final int SW_VERSION_DRULO_V200 = 200;
    public static final int SW_VERSION_DRULO_V201 = 201;
    public static final int SW_VERSION_DRULO_V202 = 202;

    private int serialNumber;
    /**
     * Stored as given; the SW_VERSION_DRULO_ constants name the values 200, 201 and 202.
     */
    private int softwareVersion;
    private int hardwareVersion;
    private int pressureSensor;
    private int measurements;
    private long measureValuesCount;
    private int batteryVoltage;
    private Date calibrationDate;
    /**
     * Kept as the reference passed in, with no copy, and may be null.
     */
    private int[] calibrationValues;
    /**
     * Meant to hold one of the SYSTEM_STATE_ constants 0 to 3, but the constructor stores any int
     * it receives.
     */
    private int systemState;

    public DruloSystemInfo(int systemState, int serialNumber, int softwareVersion, int hardwareVersion, int pressureSensor, int measurements, long measureValuesCount, int batteryVoltage, Date calibrationDate, int[] calibrationValues) {
        this.serialNumber = serialNumber;
        this.softwareVersion = softwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.pressureSensor = pressureSensor;
        this.measurements = measurements;
        this.measureValuesCount = measureValuesCount;
        this.batteryVoltage = batteryVoltage;
        this.calibrationDate = calibrationDate;
        this.calibrationValues = calibrationValues;
        this.systemState = systemState;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public int getSoftwareVersion() {
        return softwareVersion;
    }

    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public int getPressureSensor() {
        return pressureSensor;
    }

    public int getMeasurements() {
        return measurements;
    }

    public long getMeasureValuesCount() {
        return measureValuesCount;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public int getSystemState() {
        return systemState;
    }

    @Nullable public Date getCalibrationDate() {
        return calibrationDate;
    }
    @Nullable public int[] getCalibrationValues() {
        return calibrationValues;
    }

    /**
     * Together with setMeasureValuesCount, the only way to change this object after construction.
     */
    public void setMeasurements(int measurements) {
        this.measurements = measurements;
    }

    public void setMeasureValuesCount(long measureValuesCount) {
        this.measureValuesCount = measureValuesCount;
    }
}
