/*
 * Extends the shared DruloMeasurement with the data of a ZKM recording: averaging step,
 * temperature flag, timing and optional arrays of measured and temperature values. The two AsByte
 * getters pack those arrays into buffers of 2 bytes per value through Utility.intToByteArray.
 * Parcelling is layered: the base class writes and reads its part first, then this class adds a
 * version tag, its scalar fields and each array behind a length prefix. NO_PARCELABLE_VALUE_SET
 * stands in that prefix for a null array.
 */
package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.Utility;

public class DruloMeasurementZKM extends DruloMeasurement implements Parcelable{

    /**
     * Written after the base class data and skipped when reading back.
     */
    private static final String DB_OBJECT_VERSION_V1 = "DB_OBJECT_VERSION_V1";

    //variables
    private int averageStep;
    private boolean temperatureSaved;
    private long startTime;
    private long endTime;
    private int intervalTime;
    private int[] measurementVaues;
    private int[] temperatureValues;

    /**
     * Only passes its arguments to the base constructor; averageStep, the timing fields and both
     * arrays stay at 0, false or null until their setters run.
     */
    public DruloMeasurementZKM(@NonNull String size, @NonNull String filterType, @NonNull String filterNumber, int upperPressure, int lowerPressure, int offset, int gain, int commState) {
        super(size, filterType, filterNumber, upperPressure, lowerPressure, offset, gain, commState);
    }

    public int getAverageStep() {
        return averageStep;
    }

    public void setAverageStep(int averageStep) {
        this.averageStep = averageStep;
    }

    public boolean isTemperatureSaved() {
        return temperatureSaved;
    }

    public void setTemperatureSaved(boolean temperatureSaved) {
        this.temperatureSaved = temperatureSaved;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    @Nullable
    public int[] getMeasurementVaues() {
        return measurementVaues;
    }

    @Nullable public byte[] getMeasurementVauesAsByte(){
        if (measurementVaues == null){
            return null;
        }
        // Two bytes per value. With 3 values the buffer has 6 bytes, and value i fills offsets 2i
        // and 2i+1 after Utility.intToByteArray turns it into 2 bytes.
        byte[] input = new byte[measurementVaues.length * 2];

        for (int i = 0; i < measurementVaues.length; i++){
            System.arraycopy(Utility.intToByteArray(measurementVaues[i], 2), 0, input, (i * 2), 2);
        }
        return input;
    }

    /**
     * Stores the array as given, so later changes the caller makes to it are seen here.
     */
    public void setMeasurementVaues(int[] measurementVaues) {
        this.measurementVaues = measurementVaues;
    }

    @Nullable
    public int[] getTemperatureValues() {
        return temperatureValues;
    }

    @Nullable public byte[] getTemperatureValuesAsByte(){
        if (temperatureValues == null){
            return null;
        }
        // Same packing as getMeasurementVauesAsByte, applied to the temperature values.
        byte[] input = new byte[temperatureValues.length * 2];

        for (int i = 0; i < temperatureValues.length; i++){
            System.arraycopy(Utility.intToByteArray(temperatureValues[i], 2), 0, input, (i * 2), 2);
        }
        return input;
    }

    public void setTemperatureValues(int[] temperatureValues) {
        this.temperatureValues = temperatureValues;
    }

    //Parcelable
    private static final int NO_PARCELABLE_VALUE_SET = -9999;

    private DruloMeasurementZKM(Parcel parcel){
        // The base class reads its fields first, which matches writeToParcel, where
        // super.writeToParcel runs before this class's fields.
        super(parcel);
        //read DB object version
        parcel.readString();
        this.averageStep = parcel.readInt();
        // temperatureSaved was written as a one-element boolean array, so it is read back the same
        // way.
        boolean[] tempArray = new boolean[1];
        parcel.readBooleanArray(tempArray);
        this.temperatureSaved = tempArray[0];
        this.startTime = parcel.readLong();
        this.endTime = parcel.readLong();
        this.intervalTime = parcel.readInt();
        int measurementValuesLength = parcel.readInt();
        // A null array was written as the marker alone with no array after it, so in that case the
        // field stays null. Otherwise the array is pre-sized to the written length, because
        // Parcel.readIntArray fills an array whose length must match.
        if (measurementValuesLength != NO_PARCELABLE_VALUE_SET){
            this.measurementVaues = new int[measurementValuesLength];
            parcel.readIntArray(this.measurementVaues);
        }

        int temperatureValuesLength = parcel.readInt();
        if (temperatureValuesLength != NO_PARCELABLE_VALUE_SET){
            this.temperatureValues = new int[temperatureValuesLength];
            parcel.readIntArray(this.temperatureValues);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(DB_OBJECT_VERSION_V1);
        out.writeInt(this.averageStep);
        out.writeBooleanArray(new boolean[]{this.temperatureSaved});
        out.writeLong(this.startTime);
        out.writeLong(this.endTime);
        out.writeInt(this.intervalTime);
        // Each array is preceded by its length so the reader can allocate it, or by
        // NO_PARCELABLE_VALUE_SET when the array is null. Measurement values always come before
        // temperature values.
        if (this.measurementVaues == null){
            out.writeInt(NO_PARCELABLE_VALUE_SET);
        }else {
            out.writeInt(this.measurementVaues.length);
            out.writeIntArray(this.measurementVaues);
        }
        if (this.temperatureValues == null){
            out.writeInt(NO_PARCELABLE_VALUE_SET);
        }else {
            out.writeInt(this.temperatureValues.length);
            out.writeIntArray(this.temperatureValues);
        }
    }

    public static final Creator<DruloMeasurementZKM> CREATOR =
            new Creator<DruloMeasurementZKM>(){
                public DruloMeasurementZKM createFromParcel(Parcel in){
                    return new DruloMeasurementZKM(in);
                }

                public DruloMeasurementZKM[] newArray(int size){
                    return new DruloMeasurementZKM[size];
                }
            };

}
