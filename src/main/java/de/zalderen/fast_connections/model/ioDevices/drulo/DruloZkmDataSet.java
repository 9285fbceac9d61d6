package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import de.zalderen.fast_connections.model.Utility;

import java.util.Date;
import java.util.UUID;

/**
 * With this class one can read or write the parameters of one set of ZKM parameters.
 * The object is parcelable, so it can be handed over through an android intent.
 * To get instances of the DruloZkmDataSet class there is the possibility to use the getDruloZkmDataSet method of the class DruloZkmParameter.
 */
public class DruloZkmDataSet implements Parcelable, Comparable<DruloZkmDataSet> {

    /**
     * Tag written first by writeToParcel and skipped by readFromParcel, so both must keep it in
     * first place or every later field is read out of order.
     */
    private static final String DB_OBJECT_VERSION_V1 = "DB_OBJECT_VERSION_V1";

    public static final int PERIODIC_REPETITION_PERMANENT = 255;
    public static final int PERIOD_DAILY = 0;
    public static final int PERIOD_WEEKLY = 1;
    public static final int PERIOD_24_HOURS = 2;

    public static final int TEMPERATURE_RECORDING_OFF = 0;
    public static final int TEMPERATURE_RECORDING_ON = 1;

    private int period;
    private int periodicRepetition;
    private int startingTime;
    private int intervalTime;
    private int numberOfMeasuredValue;
    private int meanAndSaveInterval;
    private int temperatureValue;

    private String objektID;
    private String infoText;

    /**
     * Complete constructor with all necessary parameters.
     * A new object id is generated for every instance.
     *
     * @param period The period of the DruloZkmDataSet, for possible values look up the variables prefixed with PERIOD_*.
     * @param periodicRepetition The kind of the periodic repetition, for permanent repetition use the PERIODIC_REPETITION_PERMANENT constant. 0 - 254 is the number of repetitions.
     * @param startingTime Starting time in seconds since the year 2000.
     * @param intervalTime The interval time.
     * @param numberOfMeasuredValue The amount of measured values.
     * @param meanAndSaveInterval The mean and save interval.
     * @param temperatureValue Must be either TEMPERATURE_RECORDING_ON or TEMPERATURE_RECORDING_OFF.
     * @param infoText Your free info text.
     */
    public DruloZkmDataSet(int period, int periodicRepetition, int startingTime, int intervalTime, int numberOfMeasuredValue, int meanAndSaveInterval, int temperatureValue, String infoText) {
        this.period = period;
        this.periodicRepetition = periodicRepetition;
        this.startingTime = startingTime;
        this.intervalTime = intervalTime;
        this.numberOfMeasuredValue = numberOfMeasuredValue;
        this.meanAndSaveInterval = meanAndSaveInterval;
        this.temperatureValue = temperatureValue;
        // Each new instance gets a fresh random id, and equals and hashCode use only this id. Two
        // data sets built from identical values are therefore never equal, while a parcel round
        // trip keeps the id.
        objektID = UUID.randomUUID().toString();
        this.infoText = infoText;
    }

    /**
     * @return The period of the DruloZkmDataSet, for possible values look up the variables prefixed with PERIOD_*.
     */
    public int getPeriod() {
        return period;
    }

    /**
     * @return The kind of the periodic repetition, for permanent repetition use the PERIODIC_REPETITION_PERMANENT constant. 0 - 254 is the number of repetitions.
     */
    public int getPeriodicRepetition() {
        return periodicRepetition;
    }

    /**
     * @return Starting time in seconds since the year 2000.
     */
    public int getStartingTime() {
        return startingTime;
    }

    /**
     * @return The interval time.
     */
    public int getIntervalTime() {
        return intervalTime;
    }

    /**
     * @return The amount of measured values.
     */
    public int getNumberOfMeasuredValue() {
        return numberOfMeasuredValue;
    }

    /**
     * @return The mean and save interval.
     */
    public int getMeanAndSaveInterval() {
        return meanAndSaveInterval;
    }

    /**
     * @return The temperature value.
     */
    public int getTemperatureValue() {
        return temperatureValue;
    }

    /**
     * @return The info text.
     */
    public String getInfoText() {
        // A null info text is reported as an empty string; the field itself stays null and is
        // parceled as null.
        return (infoText == null) ? "" : infoText;
    }

    /**
     * @return The id of this specific data set.
     */
    public String getObjektID() {
        return objektID;
    }

    /**
     * Setter of the period.
     * @param period The period.
     */
    public void setPeriod(int period) {
        this.period = period;
    }

    /**
     * Setter of the periodic repetition.
     * @param periodicRepetition The periodic repetition.
     */
    public void setPeriodicRepetition(int periodicRepetition) {
        this.periodicRepetition = periodicRepetition;
    }

    /**
     * Setter of the starting time.
     * @param startingTime The starting time.
     */
    public void setStartingTime(Date startingTime) {
        // Takes a Date but stores whole seconds counted from the year 2000, the same unit the int
        // constructor argument and getStartingTime use.
        this.startingTime = Utility.getTimeInSecondsFrom2000(startingTime);
    }

    /**
     * Setter of the interval time.
     * @param intervallTime The interval time.
     */
    public void setIntervallTime(int intervallTime) {
        this.intervalTime = intervallTime;
    }

    /**
     * Setter of the temperature value.
     * @param temperatureValue The temperature value.
     */
    public void setTemperatureValue(int temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    /**
     * Setter of the number of meassured values.
     * @param numberOfMeasuredValue The number of measured values.
     */
    public void setNumberOfMeasuredValue(int numberOfMeasuredValue) {
        this.numberOfMeasuredValue = numberOfMeasuredValue;
    }

    /**
     * Setter of the info text.
     * @param infoText The info text.
     */
    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    /**
     * The starting time depending on time from year 2000.
     * @return The real starting time.
     */
    public Date getRealStartingTime(){
        return Utility.getRealTimeInSecondsFrom2000(startingTime);
    }

    /**
     * The ending time depending on time from year 2000.
     * @return The real ending time.
     */
    public Date getRealEndingTime(){
        // Time of the last value: the first value is at startingTime, so there are count - 1
        // intervals after it. Example: start 1000, interval 60, 10 values gives 1000 + 9 * 60 =
        // 1540.
        long seconds =(long)startingTime +(intervalTime * (numberOfMeasuredValue-1));
        // A negative total is clamped to 0, which maps to the start of the year 2000.
        seconds = (seconds < 0) ? 0 : seconds;
        return Utility.getRealTimeInSecondsFrom2000(seconds);
    }

    /**
     * The interval time depending on time from year 2000.
     * @return The real interval time.
     */
    public Date getRealIntervalTime(){
        return Utility.getRealTimeInSecondsFrom2000(intervalTime);
    }

    /**
     * Compares the object id of this instance with another instance.
     * @param o Another instance to compare.
     * @return True if both instances have the same object id, otherwise false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DruloZkmDataSet that = (DruloZkmDataSet) o;
        // Only the id counts; all measurement parameters and the info text are ignored.
        return objektID.equals(that.objektID);
    }

    /**
     * Generates a hashCode for this specific instance based on the object id.
     * @return The hascode.
     */
    @Override
    public int hashCode() {
        return objektID.hashCode();
    }

    /**
     * Compares the data set with another data set based on their starting times.
     * @param o The data set to compare against.
     * @return Returns -1 if the starting time of this DruloZkmDataSet is smaller than the starting time of the given o.
     * Returns 1 if the starting time of this DruloZkmDataSet is greater than the starting time of the given o.
     * Returns 0 if the starting time of this DruloZkmDataSet is equal than the starting time of the given o.
     */
    @Override
    public int compareTo(@NonNull DruloZkmDataSet o) {
        // Explicit comparison instead of subtraction, so very large or negative starting times
        // cannot overflow the result. Orders by starting time only: two sets with the same start
        // compare as 0 although equals is false, so a sorted set keyed on compareTo keeps only one
        // of them.
        return (startingTime < o.startingTime) ? -1 : ((startingTime == o.startingTime) ? 0 : 1);
    }

    /**
     * Parcelable constructor.
     * @param in The parcel to read the values from.
     */
    public DruloZkmDataSet(Parcel in) {
        // All fields, including the id, come from the parcel in the order writeToParcel used.
        readFromParcel(in);
    }

    public static final Creator<DruloZkmDataSet> CREATOR = new Creator<DruloZkmDataSet>() {
        @Override
        public DruloZkmDataSet createFromParcel(Parcel in) {
            return new DruloZkmDataSet(in);
        }

        @Override
        public DruloZkmDataSet[] newArray(int size) {
            return new DruloZkmDataSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel exactly, because the parcel stores values
        // without names.
        dest.writeString(DB_OBJECT_VERSION_V1);
        dest.writeString(objektID);
        dest.writeInt(period);
        dest.writeInt(periodicRepetition);
        dest.writeInt(startingTime);
        dest.writeInt(intervalTime);
        dest.writeInt(numberOfMeasuredValue);
        dest.writeInt(meanAndSaveInterval);
        dest.writeInt(temperatureValue);
        // May be null; Parcel stores null strings and readString returns null for them.
        dest.writeString(infoText);
    }

    public void readFromParcel(Parcel in) {
        // object version, not evaluated
        in.readString();
        objektID = in.readString();
        period = in.readInt();
        periodicRepetition = in.readInt();
        startingTime = in.readInt();
        intervalTime = in.readInt();
        numberOfMeasuredValue = in.readInt();
        meanAndSaveInterval = in.readInt();
        temperatureValue = in.readInt();
        infoText = in.readString();
    }
}
