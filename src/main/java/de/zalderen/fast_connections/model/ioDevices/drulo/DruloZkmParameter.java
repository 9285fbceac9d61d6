package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * This class represents the ZKM parameter of an DRULO devices.
 * The drulo devices always transfer a list of values in every message so this class keeps all the arrays of the different values of the parameter.
 * To withdraw the single parameters safety, use the getDruloZkmDataSet method of this class to obtain an object of the type DruloZkmDataSet.
 */
public class DruloZkmParameter implements Parcelable {

    private static final String DB_OBJECT_VERSION_V1 = "DB_OBJECT_VERSION_V1";

    /**
     * The arrays are parallel: the same index in each array describes one data set, while period
     * and periodicRepetition are shared by all sets.
     */
    private int validMeasurements;
    private int period;
    private int periodicRepetition;
    private int[] startingTimes;
    private int[] intervalTimes;
    private int[] numberOfMeasuredValues;
    private int[] meanAndSaveInterval;
    private int[] temperatureValues;
    private String[] infoTexts;

    /**
     * Complete Constructor with all parameters needed for this class.
     *
     * @param validMeasurements Number of the measurements valid.
     * @param period The period of the DRULO sensor.
     * @param periodicRepetition The kind of the periodic repetition, for permanent repetition use the PERIODIC_REPETITION_PERMANENT constant. 0 - 254 is the number of repetitions.
     * @param startingTimes An array of starting times in seconds, which the device is supposed to use.
     * @param intervalTimes An array of interval times, which the device is supposed to use.
     * @param numberOfMeasuredValues An array of the number of measured values, with which the device is supposed to work.
     * @param meanAndSaveInterval An array of meanAndSaveIntervals which the device is supposed to use.
     * @param temperatureValues An array of either TEMPERATURE_RECORDING_ON or TEMPERATURE_RECORDING_OFF, where the devices is supposed to orchestrate to.
     */
    public DruloZkmParameter(int validMeasurements, int period, int periodicRepetition, @NonNull int[] startingTimes, @NonNull int[] intervalTimes, @NonNull int[] numberOfMeasuredValues, @NonNull int[] meanAndSaveInterval, @NonNull int[] temperatureValues){
        this.validMeasurements = validMeasurements;
        this.period = period;
        this.periodicRepetition = periodicRepetition;
        // The arrays are kept by reference, not copied. Changes made through the caller's arrays
        // or through the getters reach this object, and removeDruloZkmDataSet writes into them.
        this.startingTimes = startingTimes;
        this.intervalTimes = intervalTimes;
        this.numberOfMeasuredValues = numberOfMeasuredValues;
        this.meanAndSaveInterval = meanAndSaveInterval;
        this.temperatureValues = temperatureValues;
        // Info texts are optional and start out absent; getDruloZkmDataSet then hands out sets
        // with a null info text.
        infoTexts = null;
    }

    /**
     * @return The number of measurements valid.
     */
    public int getValidMeasurements() {
        return validMeasurements;
    }

    /**
     * @return The period of the DRULO sensor, for possible values look up the variables prefixed with PERIOD_*.
     */
    public int getPeriod() {
        return period;
    }

    /**
     * @return The current period of the periodic repetition of the DRULO sensor, for permanent repetition use the PERIODIC_REPETITION_PERMANENT constant. 0 - 254 is the number of repetitions.
     */
    public int getPeriodicRepetition() {
        return periodicRepetition;
    }

    /**
     * @return The starting times in seconds, beware that they are not in real time but time from 01.01.2000.
     */
    public int[] getStartingTimes() {
        return startingTimes;
    }

    /**
     * @return Interval times; these indicate the interval of the values stored.
     */
    public int[] getIntervalTimes() {
        return intervalTimes;
    }

    /**
     * @return The number of measured values for each data set.
     */
    public int[] getNumberOfMeasuredValues() {
        return numberOfMeasuredValues;
    }

    /**
     * @return The mean and save interval.
     */
    public int[] getMeanAndSaveInterval() {
        return meanAndSaveInterval;
    }

    /**
     * @return The temperature values, each set consists either of the TEMPERATURE_RECORDING_ON or TEMPERATURE_RECORDING_OFF value.
     */
    public int[] getTemperatureValues() {
        return temperatureValues;
    }

    /**
     * @return The actual used data sets amount, looks at amount of intervalTimes greater than 0.
     */
    public int getDataSetCount(){
        if (startingTimes == null || intervalTimes == null || numberOfMeasuredValues == null) return 0;
        // Only indexes present in all three arrays are examined, so arrays of unequal length
        // cannot cause an index error.
        int min = Math.min(startingTimes.length, intervalTimes.length);
        min = Math.min(min, numberOfMeasuredValues.length);
        min = Math.min(min, intervalTimes.length);

        int count = 0;
        for (int i = 0; i < min; i++) {
            // A set counts as used only when its interval is positive; removeDruloZkmDataSet
            // zeroes the interval, so removed slots are not counted. The count says nothing about
            // which slots are used: with {60, 0, 30} it is 2, although index 2 is filled.
            if (intervalTimes[i] > 0) count++;
        }
        return count;
    }

    /**
     * @return The sum of all measurement counts of the sensor.
     */
    public int getMeasurementSum(){
        if (numberOfMeasuredValues == null) return 0;
        int sum = 0;
        for (int value : numberOfMeasuredValues){
            // Summed over the whole array, including slots whose interval is 0. Example: {10, 0,
            // 5} gives 15.
            sum += value;
        }
        return sum;
    }

    /**
     * @return A string array of all the assigned info texts.
     */
    @Nullable
    public String[] getInfoTexts(){
        return infoTexts;
    }

    /**
     * Deleting one of the parameter sets from all the arrays by settings it's values to 0.
     *
     * @param dataSetIndex The data set to delete as index.
     */
    public void removeDruloZkmDataSet(int dataSetIndex){
        // Removal clears the slot instead of shrinking the arrays, so the indexes of other sets
        // stay valid. An index beyond an array's length is skipped for that array, a negative
        // index throws, and the info text for the slot is left unchanged.
        if (dataSetIndex < this.startingTimes.length) startingTimes[dataSetIndex] = 0;
        if (dataSetIndex < this.intervalTimes.length) intervalTimes[dataSetIndex] = 0;
        if (dataSetIndex < this.numberOfMeasuredValues.length) numberOfMeasuredValues[dataSetIndex] = 0;
        if (dataSetIndex < this.meanAndSaveInterval.length) meanAndSaveInterval[dataSetIndex] = 0;
        if (dataSetIndex < this.temperatureValues.length) temperatureValues[dataSetIndex] = 0;
    }

    /**
     * Fetching all the parameter sets from the arrays, orchestrate them into a ZKM parameter set and place the result into a DruloZkmDataSet object.
     *
     * @param dataSetIndex The data set to fetch.
     * @return A new instance of the data set in the form of the object DruloZkmDataSet, or null if it could not be created.
     */
    @Nullable
    public DruloZkmDataSet getDruloZkmDataSet(int dataSetIndex) {
        // A bad index, or a null array left by the constructor, ends in the catch and returns null
        // instead of throwing.
        try {
            // The info text array may be missing or shorter than the other arrays; such sets get a
            // null info text, which DruloZkmDataSet reports as an empty string.
            if (infoTexts == null || infoTexts.length <= dataSetIndex)
                return new DruloZkmDataSet(
                        period,
                        periodicRepetition,
                        startingTimes[dataSetIndex],
                        intervalTimes[dataSetIndex],
                        numberOfMeasuredValues[dataSetIndex],
                        meanAndSaveInterval[dataSetIndex],
                        temperatureValues[dataSetIndex],
                        null
                );
            else {
                // Every call creates a new object with its own id, so two calls for the same index
                // return sets that are not equal.
                return new DruloZkmDataSet(
                        period,
                        periodicRepetition,
                        startingTimes[dataSetIndex],
                        intervalTimes[dataSetIndex],
                        numberOfMeasuredValues[dataSetIndex],
                        meanAndSaveInterval[dataSetIndex],
                        temperatureValues[dataSetIndex],
                        infoTexts[dataSetIndex]
                );
            }
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Method used for setting the InfoText Array manually.
     *
     * @param infoTexts The info text array to be used.
     */
    public void setInfoTexts(String[] infoTexts){
        this.infoTexts = infoTexts;
    }

    /**
     * Parcelable constructor.
     * @param in The parcel to read the values from.
     */
    public DruloZkmParameter(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<DruloZkmParameter> CREATOR = new Creator<DruloZkmParameter>() {
        @Override
        public DruloZkmParameter createFromParcel(Parcel in) {
            return new DruloZkmParameter(in);
        }

        @Override
        public DruloZkmParameter[] newArray(int size) {
            return new DruloZkmParameter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DB_OBJECT_VERSION_V1);
        dest.writeInt(validMeasurements);
        dest.writeInt(period);
        dest.writeInt(periodicRepetition);
        // The count is written before each array so the reader can allocate an array of that size
        // before readIntArray fills it.
        dest.writeInt(startingTimes.length);
        dest.writeIntArray(startingTimes);
        dest.writeInt(intervalTimes.length);
        dest.writeIntArray(intervalTimes);
        dest.writeInt(numberOfMeasuredValues.length);
        dest.writeIntArray(numberOfMeasuredValues);
        dest.writeInt(meanAndSaveInterval.length);
        dest.writeIntArray(meanAndSaveInterval);
        dest.writeInt(temperatureValues.length);
        dest.writeIntArray(temperatureValues);
        // A missing info text array is written as count 0 and read back as null.
        if (infoTexts == null || infoTexts.length == 0) dest.writeInt(0);
        else {
            dest.writeInt(infoTexts.length);
            dest.writeStringArray(infoTexts);
        }
    }

    /**
     * Constructing this object from the parcel.
     *
     * @param in The parcel to read the values from.
     */
    public void readFromParcel(Parcel in) {
        // object version, not evaluated
        in.readString();
        // The read order must mirror writeToParcel: version, three scalars, then a count followed
        // by an array for each of the five int arrays, and finally the info texts.
        validMeasurements = in.readInt();
        period = in.readInt();
        periodicRepetition = in.readInt();

        int temporary = in.readInt();

        // For a count of 0 or less, the field gets a new array of five zeros instead of an empty
        // array.
        if (temporary > 0) {
            startingTimes = new int[temporary];
            in.readIntArray(startingTimes);
        }
        else {
            in.readInt();
            startingTimes = new int[5];
        }

        temporary = in.readInt();
        if (temporary > 0) {
            intervalTimes = new int[temporary];
            in.readIntArray(intervalTimes);
        }
        else {
            in.readInt();
            intervalTimes = new int[5];
        }

        temporary = in.readInt();
        if (temporary > 0) {
            numberOfMeasuredValues = new int[temporary];
            in.readIntArray(numberOfMeasuredValues);
        }
        else {
            in.readInt();
            numberOfMeasuredValues = new int[5];
        }

        temporary = in.readInt();
        if (temporary > 0) {
            meanAndSaveInterval = new int[temporary];
            in.readIntArray(meanAndSaveInterval);
        }
        else {
            in.readInt();
            meanAndSaveInterval = new int[5];
        }

        temporary = in.readInt();
        if (temporary > 0) {
            temperatureValues = new int[temporary];
            in.readIntArray(temperatureValues);
        }
        else {
            in.readInt();
            temperatureValues = new int[5];
        }

        temporary = in.readInt();
        // A count of 0 leaves infoTexts null, so an empty info text array also comes back as null.
        if (temporary > 0) {
            infoTexts = new String[temporary];
            in.readStringArray(infoTexts);
        }
        else infoTexts = null;
    }
}
