/*
 * Holds the settings and bookkeeping of one stored device measurement and passes them across
 * Android component boundaries as a Parcelable. Either constructor sets the measured values once,
 * and afterwards only savedIdDb and infoText can change, through their setters. writeToParcel and
 * readFromParcel share one fixed field order headed by a version string. The private Parcel
 * constructor that CREATOR calls hands off to readFromParcel, so any change to the layout must be
 * made in both methods together.
 */
package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class DruloMeasurementParameter implements Parcelable{

    /**
     * Written at the head of every parcel; readFromParcel reads it only to move past it before the
     * first numeric field.
     */
    private static final String DB_OBJECT_VERSION_V1 = "DB_OBJECT_VERSION_V1";
    private int druloSaveNumber;
    private int measurementType;
    private int intervalAverage;
    private boolean temperatureSaved;
    private long startTime;
    private long stopTime;
    private int intervalTime;
    private long startAddress;
    private long endAddress;
    private long measurementCount;
    private int batteryVoltage;
    private boolean measurementFinished;
    /**
     * Starts false in both constructors and changes only through setSavedIdDb; in the parcel it
     * travels as the third packed boolean.
     */
    private boolean savedIdDb;
    /**
     * Null after construction and may stay null; the parcel round trip keeps a null value.
     */
    private String infoText;
    private int minPressureLimit;
    private int maxPressureLimit;

    /**
     * Does not assign minPressureLimit or maxPressureLimit, so both keep their default 0; the
     * longer constructor is the one that sets them.
     */
    public DruloMeasurementParameter(int druloSaveNumber, int measurementType, int intervalAverage, boolean temperatureSaved, long startTime, long stopTime, int intervalTime, long startAddress, long endAddress, long measurementCount, int batteryVoltage, boolean measurementFinished) {
        this.druloSaveNumber = druloSaveNumber;
        this.measurementType = measurementType;
        this.intervalAverage = intervalAverage;
        this.temperatureSaved = temperatureSaved;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.intervalTime = intervalTime;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.measurementCount = measurementCount;
        this.batteryVoltage = batteryVoltage;
        this.measurementFinished = measurementFinished;
        this.savedIdDb = false;
        this.infoText = null;
    }

    /**
     * Same as the shorter constructor plus the two pressure limits; savedIdDb and infoText again
     * start as false and null.
     */
    public DruloMeasurementParameter(int druloSaveNumber, int measurementType, int intervalAverage, boolean temperatureSaved, long startTime, long stopTime, int intervalTime, long startAddress, long endAddress, long measurementCount, int batteryVoltage, boolean measurementFinished, int minPressureLimit, int maxPressureLimit) {
        this.druloSaveNumber = druloSaveNumber;
        this.measurementType = measurementType;
        this.intervalAverage = intervalAverage;
        this.temperatureSaved = temperatureSaved;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.intervalTime = intervalTime;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.measurementCount = measurementCount;
        this.batteryVoltage = batteryVoltage;
        this.measurementFinished = measurementFinished;
        this.minPressureLimit = minPressureLimit;
        this.maxPressureLimit = maxPressureLimit;
        this.savedIdDb = false;
        this.infoText = null;
    }

    public int getDruloSaveNumber() {
        return druloSaveNumber;
    }

    public int getMeasurementType() {
        return measurementType;
    }

    public int getIntervalAverage() {
        return intervalAverage;
    }

    public boolean isTemperatureSaved() {
        return temperatureSaved;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public long getStartAddress() {
        return startAddress;
    }

    public long getEndAddress() {
        return endAddress;
    }

    public long getMeasurementCount() {
        return measurementCount;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public boolean isMeasurementFinished() {
        return measurementFinished;
    }

    public int getMinPressureLimit() {
        return minPressureLimit;
    }

    public int getMaxPressureLimit() {
        return maxPressureLimit;
    }


    /**
     * Returns null until setInfoText has been called with a value.
     */
    @Nullable public String getInfoText() {
        return infoText;
    }

    public boolean isSavedIdDb() {
        return savedIdDb;
    }

    public void setSavedIdDb(boolean savedIdDb) {
        this.savedIdDb = savedIdDb;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    @Override
    public String toString() {
        return "DruloMeasurementParameter{" +
                "druloSaveNumber=" + druloSaveNumber +
                ", measurementType=" + measurementType +
                ", intervalAverage=" + intervalAverage +
                ", temperatureSaved=" + temperatureSaved +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", intervalTime=" + intervalTime +
                ", startAddress=" + startAddress +
                ", endAddress=" + endAddress +
                ", measurementCount=" + measurementCount +
                ", batteryVoltage=" + batteryVoltage +
                ", measurementFinished=" + measurementFinished +
                ", savedIdDb=" + savedIdDb +
                ", minPressureLimit=" + minPressureLimit +
                ", maxPressureLimit=" + maxPressureLimit +
                ", infoText='" + infoText + '\'' +
                '}';
    }

    //Parcelable
    public static final int MEASUREMENT_TYPE_EKM = 1;
    public static final int MEASUREMENT_TYPE_ZKM = 2;

    /**
     * Used only by CREATOR; the fields start at Java defaults and readFromParcel then overwrites
     * every one of them.
     */
    private DruloMeasurementParameter(Parcel parcel){
        readFromParcel(parcel);
    }

    /**
     * Returns 0 because no field is a file descriptor, the only special content Parcelable reports
     * here.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The version tag goes first, followed by the ints and longs in a fixed order; the flags
        // argument is not used.
        out.writeString(DB_OBJECT_VERSION_V1);
        out.writeInt(this.druloSaveNumber);
        out.writeInt(this.measurementType);
        out.writeInt(this.intervalAverage);
        out.writeLong(this.startTime);
        out.writeLong(this.stopTime);
        out.writeInt(this.intervalTime);
        out.writeLong(this.startAddress);
        out.writeLong(this.endAddress);
        out.writeLong(this.measurementCount);
        out.writeInt(this.batteryVoltage);
        out.writeInt(this.minPressureLimit);
        out.writeInt(this.maxPressureLimit);
        // The three booleans are packed into one array by position: index 0 temperatureSaved, 1
        // measurementFinished, 2 savedIdDb. readFromParcel unpacks them by the same indices, so
        // reordering here alone would swap their values.
        boolean[] booleanParameter = {this.temperatureSaved, this.measurementFinished, this.savedIdDb};
        out.writeBooleanArray(booleanParameter);
        // infoText goes last; Parcel.writeString accepts null and readString gives null back, so
        // an unset text stays unset.
        out.writeString(infoText);
    }

    /**
     * Public, so an existing instance can be refilled from a parcel. It must read values in
     * exactly the order writeToParcel wrote them, because a Parcel carries no field names and one
     * misplaced read shifts every later field.
     */
    public void readFromParcel(Parcel in){
        in.readString();
        this.druloSaveNumber = in.readInt();
        this.measurementType = in.readInt();
        this.intervalAverage = in.readInt();
        this.startTime = in.readLong();
        this.stopTime = in.readLong();
        this.intervalTime = in.readInt();
        this.startAddress = in.readLong();
        this.endAddress = in.readLong();
        this.measurementCount = in.readLong();
        this.batteryVoltage = in.readInt();
        this.minPressureLimit = in.readInt();
        this.maxPressureLimit = in.readInt();
        // Pre-sized to 3 because Parcel.readBooleanArray fills an array supplied by the caller,
        // and that array's length must match the written one.
        boolean[] booleanVariable = new boolean[3];
        in.readBooleanArray(booleanVariable);
        this.temperatureSaved = booleanVariable[0];
        this.measurementFinished = booleanVariable[1];
        this.savedIdDb = booleanVariable[2];
        this.infoText = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances; newArray only
     * allocates and leaves every slot null.
     */
    public static final Creator<DruloMeasurementParameter> CREATOR =
            new Creator<DruloMeasurementParameter>(){
                public DruloMeasurementParameter createFromParcel(Parcel in){
                    return new DruloMeasurementParameter(in);
                }

                public DruloMeasurementParameter[] newArray(int size){
                    return new DruloMeasurementParameter[size];
                }
            };
}
