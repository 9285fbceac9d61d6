/*
 * Carries a snapshot of a running device measurement: whether it runs, the temperature flag, the
 * type, the count, the current value, the interval settings and the start and end dates. The
 * constructor sets every field once and there are no setters, so the object changes only when
 * readFromParcel refills it. writeToParcel and readFromParcel share one field order that differs
 * from the constructor order. In it the version tag comes first, the two booleans are packed
 * together and measurementType comes last.
 */
package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.os.Parcel;
import android.os.Parcelable;

public class DruloRealTimeMeasurementParameter implements Parcelable{

    /**
     * Written first in every parcel and only skipped when reading.
     */
    private static final String DB_OBJECT_VERSION_V1 = "DB_OBJECT_VERSION_V1";
    private boolean measurementRunning;
    private boolean temperatureSaved;
    private int measurementType;
    private long measurementCount;
    private long actualMeasurementValue;
    private int intervalTime;
    private int intervalAverage;
    private long startDate;
    private long endDate;
    

    public DruloRealTimeMeasurementParameter(boolean measurementRunning, boolean temperatureSaved, int measurementType, long measurementCount, long actualMeasurementValue, int intervalTime, int intervalAverage, long startDate, long endDate) {
        this.measurementRunning = measurementRunning;
        this.temperatureSaved = temperatureSaved;
        this.measurementType = measurementType;
        this.measurementCount = measurementCount;
        this.actualMeasurementValue = actualMeasurementValue;
        this.intervalTime = intervalTime;
        this.intervalAverage = intervalAverage;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public boolean isMeasurementRunning() {
        return measurementRunning;
    }

    public long getMeasurementCount() {
        return measurementCount;
    }

    public long getActualMeasurementValue() {
        return actualMeasurementValue;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public int getIntervalAverage() {
        return intervalAverage;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public boolean isTemperatureSaved() {
        return temperatureSaved;
    }

    public int getMeasurementType() {
        return measurementType;
    }

    @Override
    public String toString() {
        return "DruloRealTimeMeasurementParameter{" +
                "measurementRunning=" + measurementRunning +
                ", temperatureSaved=" + temperatureSaved +
                ", measurementType=" + measurementType +
                ", measurementCount=" + measurementCount +
                ", actualMeasurementValue=" + actualMeasurementValue +
                ", intervalTime=" + intervalTime +
                ", intervalAverage=" + intervalAverage +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
    }

    //Parcelable
    public static final int MEASUREMENT_TYPE_EKM = 1;
    public static final int MEASUREMENT_TYPE_ZKM = 2;

    /**
     * Used by CREATOR; readFromParcel then sets every field.
     */
    private DruloRealTimeMeasurementParameter(Parcel parcel){
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(DB_OBJECT_VERSION_V1);
        // Index 0 is measurementRunning and index 1 is temperatureSaved; readFromParcel unpacks
        // them by the same indices.
        out.writeBooleanArray(new boolean[]{this.measurementRunning, this.temperatureSaved});
        out.writeLong(this.measurementCount);
        out.writeLong(this.actualMeasurementValue);
        out.writeInt(this.intervalTime);
        out.writeInt(this.intervalAverage);
        out.writeLong(this.startDate);
        out.writeLong(this.endDate);
        // measurementType is written last, after the dates, so it must also be read last.
        out.writeInt(this.measurementType);
    }

    /**
     * Public, so an existing object can be refilled. The reads must follow writeToParcel step for
     * step, because one misplaced read shifts every value after it.
     */
    public void readFromParcel(Parcel in){
        in.readString();
        // Sized 2 to match the written array, as Parcel.readBooleanArray requires.
        boolean[] booleanParameter = new boolean[2];
        in.readBooleanArray(booleanParameter);
        this.measurementRunning = booleanParameter[0];
        this.temperatureSaved = booleanParameter[1];
        this.measurementCount = in.readLong();
        this.actualMeasurementValue = in.readLong();
        this.intervalTime = in.readInt();
        this.intervalAverage = in.readInt();
        this.startDate = in.readLong();
        this.endDate = in.readLong();
        this.measurementType = in.readInt();
    }

    /**
     * The public static CREATOR field Android uses to rebuild instances from a parcel; newArray
     * only allocates.
     */
    public static final Creator<DruloRealTimeMeasurementParameter> CREATOR =
            new Creator<DruloRealTimeMeasurementParameter>(){
                public DruloRealTimeMeasurementParameter createFromParcel(Parcel in){
                    return new DruloRealTimeMeasurementParameter(in);
                }

                public DruloRealTimeMeasurementParameter[] newArray(int size){
                    return new DruloRealTimeMeasurementParameter[size];
                }
            };
}
