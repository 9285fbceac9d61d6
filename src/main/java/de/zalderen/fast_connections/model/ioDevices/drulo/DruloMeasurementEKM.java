package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import de.zalderen.fast_connections.model.Utility;

/**
 * Measurement with more data collected from Drulo EKM devices.
 */
public class DruloMeasurementEKM extends DruloMeasurement implements Parcelable {

    /**
     * A second version entry, written after the superclass fields and before this class's own.
     */
    private static final String DB_OBJECT_VERSION_V1 ="DB_OBJECT_VERSION_V1";
    /**
     * value used to mark an unset value in the Parcelable data
     */
    private static final int NO_PARCELABLE_VALUE_SET = -9999;

    /**
     * start time expressed in system time after 2000 in seconds
     */
    private long startTime;
    /**
     * ending time expressed in system time after 2000 in seconds
     */
    private long endTime;
    /**
     * minimum pressure limit value
     */
    private int minPressureLimit;
    /**
     * maximum pressure limit value
     */
    private int maxPressureLimit;
    /**
     * measured values saved as Integer
     */
    private int[] measurementVaues;

    public DruloMeasurementEKM( @NonNull String measurementDatabaseID,
                                @NonNull String measurementName,
                                @NonNull String druloDeviceName,
                                int pressureSensor,
                                int measuredValuesCount,
                                int deviceStartAddress,
                                int deviceEndAddress,
                                int batteryVoltage) {
        super(measurementDatabaseID, measurementName, druloDeviceName,  pressureSensor, measuredValuesCount, deviceStartAddress, deviceEndAddress, batteryVoltage);
    }

    /**
     * get the start time expressed in system time after 2000 in seconds
     * @return start time expressed in system time after 2000 in seconds
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * set the start time expressed in system time after 2000 in seconds
     * @param startTime start time expressed in system time after 2000 in seconds
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * get the ending time expressed in system time after 2000 in seconds
     * @return ending time expressed in system time after 2000 in seconds
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * set the ending time expressed in system time after 2000 in seconds
     * @param endTime ending time expressed in system time after 2000 in seconds
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * get the minimum pressure limit value
     * @return minimum pressure limit
     */
    public int getMinPressureLimit() {
        return minPressureLimit;
    }

    /**
     * set the minimum pressure limit value
     * @param minPressureLimit minimum pressure limit
     */
    public void setMinPressureLimit(int minPressureLimit) {
        this.minPressureLimit = minPressureLimit;
    }

    /**
     * get the maximum pressure limit value
     * @return maximum pressure limit
     */
    public int getMaxPressureLimit() {
        return maxPressureLimit;
    }

    /**
     * set the maximum pressure limit value
     * @param maxPressureLimit maximum pressure limit
     */
    public void setMaxPressureLimit(int maxPressureLimit) {
        this.maxPressureLimit = maxPressureLimit;
    }

    /**
     * get the measurement values
     * @return measurement values
     */
    public int[] getMeasurementVaues() {
        return measurementVaues;
    }

    /**
     * get the measurement values converted to Byte (two bytes per value)
     * @return measurement values as byte array
     */
    public byte[] getMeasurementVauesAsByte() {
        // Throws NullPointerException if no values were set. Each value takes two bytes: 3 values
        // give 6 bytes, with value i at offsets 2i and 2i+1, in the byte layout
        // Utility.intToByteArray produces.
        byte[] byteArray = new byte[measurementVaues.length * 2];
        for(int i=0; i<measurementVaues.length; i++){
            byte[] oneIntValue = Utility.intToByteArray(measurementVaues[i], 2);
            System.arraycopy(oneIntValue, 0, byteArray,i * 2, 2);
       }
        return byteArray;
    }

    /**
     * set the measurement values
     * @param measurementVaues measurement values
     */
    public void setMeasurementVaues(int[] measurementVaues) {
        // Stored by reference, and getMeasurementVaues returns the same array, so later changes by
        // the caller are visible here.
        this.measurementVaues = measurementVaues;
    }


    //------------------------------------------------------------------------------------------------------------------------
    //handle PARCELABLE ISSUES


    /**
     * creates an instance of this class from Parcelable
     *
     * @param in instance from Parcelable class
     */
    private DruloMeasurementEKM(Parcel in)
    {
        // The superclass must read first because its fields come first in the parcel. After it,
        // this class's version entry is skipped.
        super(in);
        in.readString(); //read version entry

        // startTime and endTime are longs here and travel as longs, unlike the int times in
        // DruloEkmParameter.
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.minPressureLimit = in.readInt();
        this.maxPressureLimit = in.readInt();
        // A length of -9999 marks a null array, and 0 gives an empty array. Any other length sizes
        // the buffer, which readIntArray requires to match the written array length.
        int measurementValuesLength = in.readInt();
        if(measurementValuesLength != NO_PARCELABLE_VALUE_SET){
            this.measurementVaues = new int[measurementValuesLength];
            in.readIntArray(measurementVaues);
        }
    }

    /**
     * implementation of Android Parcelable functionality
     *
     * @param out object to write data in
     * @param flags additional flags
     */
    public void writeToParcel(Parcel out, int flags)
    {
        // Superclass fields go first, then the version entry and this class's fields, mirroring
        // the order the Parcel constructor reads them.
        super.writeToParcel(out, flags);

        out.writeString(DB_OBJECT_VERSION_V1); //write the version entry

        out.writeLong(this.startTime);
        out.writeLong(this.endTime);
        out.writeInt(this.minPressureLimit);
        out.writeInt(this.maxPressureLimit);
        // Null is encoded as length -9999 so the reader knows to skip the array. writeIntArray
        // also writes its own length before the values, so a length appears twice for a non-null
        // array.
        if(this.measurementVaues == null){
            out.writeInt(NO_PARCELABLE_VALUE_SET);
        }else {
            out.writeInt(this.measurementVaues.length);
            out.writeIntArray(this.measurementVaues);
        }
    }

    public int describeContents(){
        return 0;
    }

    /**
     * create the Creator for this class
     */
    public static final Parcelable.Creator<DruloMeasurementEKM> CREATOR = new Parcelable.Creator<DruloMeasurementEKM>()
    {
        public DruloMeasurementEKM createFromParcel(Parcel in)
        {
            return new DruloMeasurementEKM(in);
        }

        public DruloMeasurementEKM[] newArray(int size)
        {
            return new DruloMeasurementEKM[size];
        }
    };

}
