package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import de.zalderen.fast_connections.model.Utility;

import java.util.Date;

/**
 * This class is used to save the current EKM parameters of a DruloDevice
 */
public class DruloEkmParameter implements Parcelable, Comparable<DruloEkmParameter> {
    /**
     * Written as the first entry of every parcel and skipped on read, so it always sits in front
     * of the field data.
     */
    private static final String DB_OBJECT_VERSION_V1 ="DB_OBJECT_VERSION_V1";

    public static final int PERIODIC_REPETITION_PERMANENT = 255;
    /**
     * Values for measurementState. The constructor stores the state as given, without checking it
     * against this range.
     */
    public static final int MEASUREMENT_STATE_OFF = 0;
    public static final int MEASUREMENT_STATE_WAIT_FOR_START = 1;
    public static final int MEASUREMENT_STATE_RUNNING = 2;
    public static final int MEASUREMENT_STATE_CALIBRATION_NEEDED = 3;

    /**
     * Times are kept as int seconds since 2000. The Date setters convert through Utility into this
     * same form.
     */
    private int measurementState;
    private int startingTime;
    private int endingTime;
    private int countSaveTrigger;
    private int minPressureLimit;
    private int maxPressureLimit;
    private int numberOfMeasuredValues;
    private String infoText;

    /**
     * Class constructor
     * @param measurementState the current measurement state
     * @param startingTime start time expressed in system time after 2000 in seconds
     * @param endingTime ending time expressed in system time after 2000 in seconds
     * @param countSaveTrigger count save trigger value
     * @param minPressureLimit minimum pressure limit value
     * @param maxPressureLimit maximum pressure limit value
     * @param numberOfMeasuredValues number of measured values
     * @param infoText info text
     */
    public DruloEkmParameter(int measurementState, int startingTime, int endingTime,
                             int countSaveTrigger, int minPressureLimit, int maxPressureLimit,
                             int numberOfMeasuredValues, String infoText) {
        this.measurementState = measurementState;
        this.startingTime = startingTime;
        this.endingTime = endingTime;
        this.countSaveTrigger = countSaveTrigger;
        this.minPressureLimit = minPressureLimit;
        this.maxPressureLimit = maxPressureLimit;
        this.numberOfMeasuredValues = numberOfMeasuredValues;
        this.infoText = infoText;
    }

    /**
     *
     * @return measurement state
     */
    public int getMeasurementState() {
        return measurementState;
    }

    /**
     *
     * @return starting time expressed in system time after 2000 in seconds
     */
    public int getStartingTime() {
        return startingTime;
    }

    /**
     *
     * @return  ending time expressed in system time after 2000 in seconds
     */
    public int getEndingTime() {
        return endingTime;
    }

    /**
     *  @return real starting time of this parameter
     */
    public Date getRealStartingTime(){
        return Utility.getRealTimeInSecondsFrom2000(startingTime);
    }

    /**
     *  @return real ending time of this parameter
     */
    public Date getRealEndingTime(){
        return Utility.getRealTimeInSecondsFrom2000(endingTime);
    }

    /**
     *
     * @return  count save trigger value
     */
    public int getCountSaveTrigger() {
        return countSaveTrigger;
    }

    /**
     *
     * @return minimum pressure limit value
     */
    public int getMinPressureLimit() {
        return minPressureLimit;
    }

    /**
     *
     * @return maximum pressure limit value
     */
    public int getMaxPressureLimit() {
        return maxPressureLimit;
    }

    /**
     *
     * @return number of measured values
     */
    public int getNumberOfMeasuredValues() {
        return numberOfMeasuredValues;
    }

    /**
     *
     * @return the info text, or an empty string if none is set
     */
    public String getInfoText() {
        if(infoText == null){
            return "";
        }
        return infoText;
    }

    /**
     * set starting time
     *
     * @param time starting time
     */
    public void setStartingTime(Date time) {
        // Stored in the same seconds-since-2000 form as the constructor argument, so
        // getStartingTime returns the converted value.
        startingTime = Utility.getTimeInSecondsFrom2000(time);
    }

    /**
     * set ending time
     *
     * @param time ending time
     */
    public void setEndingTime(Date time) {
        endingTime = Utility.getTimeInSecondsFrom2000(time);
    }

    /**
     * set count save trigger times
     *
     * @param countSaveTrigger count save trigger times
     */
    public void setCountSaveTrigger(int countSaveTrigger) {
        this.countSaveTrigger = countSaveTrigger;
    }

    /**
     * set min pressure limit
     *
     * @param minPressureLimit min pressure limit
     */
    public void setMinPressureLimit(int minPressureLimit) {
        this.minPressureLimit = minPressureLimit;
    }

    /**
     * set max pressure limit
     *
     * @param maxPressureLimit  max pressure limit
     */
    public void setMaxPressureLimit(int maxPressureLimit) {
        this.maxPressureLimit = maxPressureLimit;
    }

    /**
     * set info text for the measurement
     *
     * @param infoText the info text
     */
    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    /**
     * compare to other DruloEkmParameter objects
     *
     * @param o another DruloEkmParameter object
     * @return true if all properties except the measurement state are equal of both objects
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DruloEkmParameter that = (DruloEkmParameter) o;

        if (startingTime != that.startingTime) return false;
        if (endingTime != that.endingTime) return false;
        if (countSaveTrigger != that.countSaveTrigger) return false;
        if (minPressureLimit != that.minPressureLimit) return false;
        if (maxPressureLimit != that.maxPressureLimit) return false;
        if (numberOfMeasuredValues != that.numberOfMeasuredValues) return false;
        // Null-safe comparison: two null texts are equal, but null and "" are not, although
        // getInfoText returns "" for both.
        return !(infoText != null ? !infoText.equals(that.infoText) : that.infoText != null);

    }

    /**
     * create a hash Code to compare it with other DruloEkmParameter objects
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // measurementState is left out here as it is in equals, which keeps equal objects at equal
        // hash codes. The 31 * result steps may overflow and wrap, which does no harm for a hash.
        int result = startingTime;
        result = 31 * result + endingTime;
        result = 31 * result + countSaveTrigger;
        result = 31 * result + minPressureLimit;
        result = 31 * result + maxPressureLimit;
        result = 31 * result + numberOfMeasuredValues;
        result = 31 * result + (infoText != null ? infoText.hashCode() : 0);
        return result;
    }

    /**
     * Compares this object to the specified object to determine their relative
     * order.
     *
     * @param other the object to compare to this instance.
     * @return a negative integer if this instance is less than {@code another};
     * a positive integer if this instance is greater than
     * {@code another}; 0 if this instance has the same order as
     * {@code another}.
     * @throws ClassCastException if {@code another} cannot be converted into something
     *                            comparable to {@code this} instance.
     */
    @Override
    public int compareTo(@NonNull DruloEkmParameter other) {
        // Orders by startingTime only. Two parameters with the same start compare as 0 even when
        // equals is false, so sorted sets and maps keep only one of them.
        if(startingTime < other.startingTime){
            return -1;
        }else if(startingTime == other.startingTime){
            return 0;
        }else{
            return 1;
        }
    }


    /**
     * creates an instance of this class from Parcelable
     *
     * @param in instance from Parcelable class
     */
    public DruloEkmParameter(Parcel in){
        // All fields come from readFromParcel, which must consume entries in the order
        // writeToParcel wrote them.
        readFromParcel(in);
    }

    /**
     * implementation of Android Parcelable functionality
     *
     * @param out object to write data in
     * @param flags additional flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order of these writes is the parcel layout, and readFromParcel reads the same
        // sequence. Adding, removing or reordering a field needs the same change in both methods.
        out.writeString(DB_OBJECT_VERSION_V1);

        out.writeInt(measurementState);
        out.writeInt(startingTime);
        out.writeInt(endingTime);
        out.writeInt(countSaveTrigger);
        out.writeInt(minPressureLimit);
        out.writeInt(maxPressureLimit);
        out.writeInt(numberOfMeasuredValues);
        // infoText may be null here. The parcel carries the null, and readFromParcel restores it
        // as null.
        out.writeString(infoText);
    }

    /**
     * read fields from parcel
     *
     * @param in the parcel with the actual data
     */
    public void readFromParcel(Parcel in){
        // The version string is read and discarded and no other layout is handled. A parcel
        // without this entry would shift every following field.
        in.readString(); //version entry

        measurementState = in.readInt();
        startingTime = in.readInt();
        endingTime = in.readInt();
        countSaveTrigger = in.readInt();
        minPressureLimit = in.readInt();
        maxPressureLimit = in.readInt();
        numberOfMeasuredValues = in.readInt();
        infoText = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * create the Creator for this class
     */
    public static final Parcelable.Creator<DruloEkmParameter> CREATOR = new Parcelable.Creator<DruloEkmParameter>()
    {
        public DruloEkmParameter createFromParcel(Parcel in)
        {
            return new DruloEkmParameter(in);
        }

        public DruloEkmParameter[] newArray(int size)
        {
            return new DruloEkmParameter[size];
        }
    };
}
