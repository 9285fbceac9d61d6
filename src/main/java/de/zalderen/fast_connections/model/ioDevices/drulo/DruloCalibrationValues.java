package de.zalderen.fast_connections.model.ioDevices.drulo;

import java.util.Date;

/**
 * Calibration table of a Drulo device as read by DruloConnection.getCalibrationValues (command 0x0A):
 * ten reference pressures in mbar with the ADC values measured at them, and the leak flow volume.
 */
public class DruloCalibrationValues {
    private int calibrationNumber;
    private int[] calibrationPressureValues;
    private int[] calibrationAdcValues;
    private int leakFlowVolume;
    private boolean nextAlarmOn;
    private boolean dataSetIsCurrent;
    private Date calibrationDate;
    private int dataSetCount;

    /**
     * @param calibrationNumber         number of the calibration (sensor)
     * @param calibrationPressureValues ten reference pressures
     * @param calibrationAdcValues      ten ADC values belonging to the pressures
     * @param leakFlowVolume            leak flow volume (byte 53 of the reply)
     */
    public DruloCalibrationValues(int calibrationNumber, int[] calibrationPressureValues, int[] calibrationAdcValues, int leakFlowVolume, boolean nextAlarmOn, boolean dataSetIsCurrent, Date calibrationDate, int dataSetCount) {
        this.calibrationNumber = calibrationNumber;
        this.calibrationPressureValues = calibrationPressureValues;
        this.calibrationAdcValues = calibrationAdcValues;
        this.leakFlowVolume = leakFlowVolume;
        this.nextAlarmOn = nextAlarmOn;
        this.dataSetIsCurrent = dataSetIsCurrent;
        this.calibrationDate = calibrationDate;
        this.dataSetCount = dataSetCount;
    }

    public int[] getCalibrationPressureValues() {
        return calibrationPressureValues;
    }

    public int[] getCalibrationAdcValues() {
        return calibrationAdcValues;
    }

    public int getLeakFlowVolume() {
        return leakFlowVolume;
    }
}
