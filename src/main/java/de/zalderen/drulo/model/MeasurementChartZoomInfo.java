package de.zalderen.drulo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the visible index range, pressure bounds and time span of a zoomed chart. Values are
 * meaningful only while zoomActive is true.
 */
public class MeasurementChartZoomInfo implements Parcelable {

    /**
     * the zoom activity
     */
    private boolean zoomActive;

    /**
     * contains the first index of the zoom content
     */
    private int firstZoomIndex;

    /**
     * contains the last index of the zoom content
     */
    private int lastZoomIndex;

    /**
     * contains the max PressureValue
     */
    private float maxZoomPressureValue;

    /**
     * contains the min PressureValue
     */
    private float minZoomPressureValue;

    /**
     * contains the raw pressure value start time
     */
    private long startTime;

    /**
     * contains the raw pressure value end time
     */
    private long endTime;


    /**
     * Constructor
     *
     * @param firstZoomIndex       the first index of the zoom content
     * @param lastZoomIndex        the last index of the zoom content
     * @param maxZoomPressureValue the max PressureValue
     * @param minZoomPressureValue the min PressureValue
     * @param startTime            the raw pressure value start time
     * @param endTime              the raw pressure value end time
     */
    public MeasurementChartZoomInfo(int firstZoomIndex, int lastZoomIndex, float maxZoomPressureValue,
                                    float minZoomPressureValue, long startTime, long endTime) {
        this.firstZoomIndex = firstZoomIndex;
        this.lastZoomIndex = lastZoomIndex;
        this.maxZoomPressureValue = maxZoomPressureValue;
        this.minZoomPressureValue = minZoomPressureValue;
        this.startTime = startTime;
        this.endTime = endTime;
        //set the zoom to true after all init values are set
        this.zoomActive = true;
    }

    /**
     * Method to check the zoom Activity
     *
     * @return returns true, if the view is zoomed
     */
    public boolean isZoomActive() {
        return zoomActive;
    }

    /**
     * Method to set the zoom activity
     *
     * @param zoomActive set the zoom activity
     */
    public void setZoomActive(boolean zoomActive) {
        this.zoomActive = zoomActive;
        // Switching the zoom off clears every value to 0. Turning it back on needs new values;
        // otherwise getValueCount reports 1 for the range 0..0.
        if (!this.zoomActive) {
            this.firstZoomIndex = 0;
            this.lastZoomIndex = 0;
            this.maxZoomPressureValue = 0;
            this.minZoomPressureValue = 0;
            this.startTime = 0;
            this.endTime = 0;
        }
    }

    /**
     * Method to get first index of the zoom content
     *
     * @return the first index
     */
    public int getFirstZoomIndex() {
        return firstZoomIndex;
    }

    /**
     * Method to set first index of the zoom content
     *
     * @param firstZoomIndex the first index
     */
    public void setFirstZoomIndex(int firstZoomIndex) {
        // Setters do not enforce first <= last or min <= max.
        this.firstZoomIndex = firstZoomIndex;
    }

    /**
     * Method to get last index of the zoom content
     *
     * @return the last index
     */
    public int getLastZoomIndex() {
        return lastZoomIndex;
    }

    /**
     * Method to set last index of the zoom content
     *
     * @param lastZoomIndex the last index
     */
    public void setLastZoomIndex(int lastZoomIndex) {
        this.lastZoomIndex = lastZoomIndex;
    }

    /**
     * Method to get max PressureValue from the zoom content
     *
     * @return the max PressureValue
     */
    public float getMaxZoomPressureValue() {
        return maxZoomPressureValue;
    }

    /**
     * Method to set max PressureValue from the zoom content
     *
     * @param maxZoomPressureValue the max PressureValue
     */
    public void setMaxZoomPressureValue(float maxZoomPressureValue) {
        this.maxZoomPressureValue = maxZoomPressureValue;
    }

    /**
     * Method to get min PressureValue from the zoom content
     *
     * @return the min PressureValue
     */
    public float getMinZoomPressureValue() {
        return minZoomPressureValue;
    }

    /**
     * Method to set min PressureValue from the zoom content
     *
     * @param minZoomPressureValue the min PressureValue
     */
    public void setMinZoomPressureValue(float minZoomPressureValue) {
        this.minZoomPressureValue = minZoomPressureValue;
    }

    /**
     * Method to get the raw pressure value start time
     *
     * @return the time
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Method to set the raw pressure value start time
     *
     * @param startTime the time
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Method to get the raw pressure value end time
     *
     * @return the time
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Method to set the raw pressure value last reading time
     *
     * @param endTime the time
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Method to calculate count of value in the zoomInfo
     *
     * @return if the view is not zoomed, the method will return 0
     */
    public int getValueCount() {
        int result = 0;
        if (zoomActive) {
            // Both ends are inclusive, so first 10 and last 19 give 10 values. If last is below
            // first, the result is 0 or negative.
            result = (lastZoomIndex - firstZoomIndex) + 1;
        }
        return result;
    }

    /**
     * Method to calculate the Difference between the zoom min PressureValue and the zoom Max PressureValue
     *
     * @return if the view is not zoomed, the method will return 0
     */
    public float getDifferencePressureValue() {
        float result = 0;
        if (zoomActive) {
            // abs makes the result independent of order, so max 1200 and min 1000, or the other
            // way round, both give 200.
            result =Math.abs( (maxZoomPressureValue - minZoomPressureValue));
        }
        return result;
    }

    @Override
    public String toString() {
        return "MeasurementChartZoomInfo{" +
                "zoomActive=" + zoomActive +
                ", firstZoomIndex=" + firstZoomIndex +
                ", lastZoomIndex=" + lastZoomIndex +
                ", maxZoomPressureValue=" + maxZoomPressureValue +
                ", minZoomPressureValue=" + minZoomPressureValue +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    /**
     * Used only by CREATOR. Reads fields in exactly the order writeToParcel writes them.
     */
    private MeasurementChartZoomInfo(Parcel in) {

        boolean[] zoom = new boolean[1];
        // readBooleanArray throws if the array length differs from the written one, so it must
        // stay 1 on both sides.
        in.readBooleanArray(zoom);
        this.zoomActive = zoom[0];

        this.firstZoomIndex = in.readInt();
        this.lastZoomIndex = in.readInt();
        this.maxZoomPressureValue = in.readFloat();
        this.minZoomPressureValue = in.readFloat();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any change to the order or types here must be mirrored in the Parcel constructor.
        out.writeBooleanArray(new boolean[]{zoomActive});

        out.writeInt(firstZoomIndex);
        out.writeInt(lastZoomIndex);
        out.writeFloat(maxZoomPressureValue);
        out.writeFloat(minZoomPressureValue);
        out.writeLong(startTime);
        out.writeLong(endTime);

    }

    public static final Parcelable.Creator<MeasurementChartZoomInfo> CREATOR = new Parcelable.Creator<MeasurementChartZoomInfo>() {
        @Override
        public MeasurementChartZoomInfo createFromParcel(Parcel in) {
            return new MeasurementChartZoomInfo(in);
        }

        @Override
        public MeasurementChartZoomInfo[] newArray(int size) {
            return new MeasurementChartZoomInfo[size];
        }
    };
}
