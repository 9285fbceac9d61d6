/*
 * Holds the six values decoded from a correlation time reply; only the constructor assigns them
 * and the class has getters but no setters, so an instance stays as it was built.
 */
package de.zalderen.fast_connections.model.ioDevices.bidi;

/**
 * Correlation time info of a logger (command 0x89): the service master synchronisation start and
 * end numbers and four times. EntryItem parcels all six values.
 */
public class CorrelationTime {

    private int serviceMasterSyncStartNr;
    private int serviceMasterSyncEndNr;
    private long calibrationTime;
    private long startMeassuringTime;
    private long stopSyncTime;
    private long calibrationDmaTimer;

    /**
     * Arguments must follow the field order: the two sync numbers first, then the four times; the
     * four long parameters sit next to each other, so passing two of them swapped still compiles
     * but stores each time under the wrong getter.
     */
    public CorrelationTime(int serviceMasterSyncStartNr, int serviceMasterSyncEndNr, long calibrationTime,
                           long startMeassuringTime, long stopSyncTime, long calibrationDmaTimer) {
        this.serviceMasterSyncStartNr = serviceMasterSyncStartNr;
        this.serviceMasterSyncEndNr = serviceMasterSyncEndNr;
        this.calibrationTime = calibrationTime;
        this.startMeassuringTime = startMeassuringTime;
        this.stopSyncTime = stopSyncTime;
        this.calibrationDmaTimer = calibrationDmaTimer;
    }

    public int getServiceMasterSyncStartNr() {
        return serviceMasterSyncStartNr;
    }

    public int getServiceMasterSyncEndNr() {
        return serviceMasterSyncEndNr;
    }

    public long getCalibrationTime() {
        return calibrationTime;
    }

    public long getStartMeassuringTime() {
        return startMeassuringTime;
    }

    public long getStopSyncTime() {
        return stopSyncTime;
    }

    public long getCalibrationDmaTimer() {
        return calibrationDmaTimer;
    }
}
