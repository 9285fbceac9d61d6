package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

/**
 * Database object for measurements with a Drulo I/O device
 */
public abstract class DruloMeasurement implements Parcelable {

    /**
     * Written first by writeToParcel and skipped by the Parcel constructor. Subclasses add their
     * own version entry after this class's fields.
     */
    private static final String DB_OBJECT_VERSION_V1 ="DB_OBJECT_VERSION_V1";
    public static final String FILE_VERSION_ID_ANDROID_V1 ="FILE_VERSION_ID_ANDROID_V1";


    /**
     * Values for chartScaleModePressure. They are stored as given, with no range check.
     */
    public static final int CHART_SCALE_PRESSURE_BAR = 100;
    public static final int CHART_SCALE_PRESSURE_MILLI_BAR = 110;
    public static final int CHART_SCALE_PRESSURE_PSI = 120;
    public static final int CHART_SCALE_METERS = 150;
    /**
     * Values for chartScaleModeTemperature. They are stored as given, with no range check.
     */
    public static final int TEMPERATURE_SCALE_CELSIUS = 20;
    public static final int TEMPERATURE_SCALE_FAHRENHEIT = 30;
    public static final int LIQUID_TIGHT_WATER = 1000;
    /**
     * Marks longitude and latitude as not set. The constructor starts both at this value until a
     * position is stored.
     */
    public static final int NO_GPS_VALE_SET = -999;
    /**
     * acceleration of gravity
     */
    public static final double ACCELERATION_OF_GRAVITY = 9.8066;
    /**
     * value used to save (and load again) a date from Parcelable class
     */
    private static final int NO_PARCELABLE_VALUE_SET = -9999;

    /**
     * unique SQLite database object ID
     */
    private String measurementDatabaseID;
    /**
     * name of the measurement as set from user
     */
    private String measurementName;
    /**
     * the name of the used Drulo device
     */
    private String druloDeviceName;
    private int pressureSensor;
    private int measuredValuesCount;
    private int deviceStartAddress;
    private int deviceEndAddress;
    private int batteryVoltage;
    private float pressureStart;
    private float pressureEnd;
    /**
     * Kept as the absolute difference of pressureEnd and pressureStart by both pressure setters.
     * It is assigned directly only when restored from a parcel.
     */
    private float pressureDelta;
    private double liquidTight;
    private int chartScaleModePressure;
    private int chartScaleModeTemperature;
    /**
     * time of the GPS sensor for taking the GPS point
     */
    private Date gpsTime;
    /**
     * type of used GPS sensor
     */
    private String gpsSensor;
    private double longitude;
    private double latitude;
    private double altitude;
    private String infoCustomerName;
    private String infoMeasurementArea;
    private String infoMeasuringPoint;
    private String infoPipeMaterial;
    private String infoMemo;
    private Date infoDate;
    private String infoJobNumber;
    private String infoPressureTestNumber;
    private String infoNominalWidth;
    /**
     * should the pressure curve be shown?
     */
    private boolean showPressureCurve;
    /*
     * should the temperatur curve be shown?
     */
    private boolean showTemperatureCurve;

    /**
     * Constructor to set all needed vales to create a new measurement
     *
     * @param measurementDatabaseID unique SQLite database object ID
     *@param measurementName name of the measurement
     *@param druloDeviceName name of the Drulo device
     *@param pressureSensor value of the attached pressure sensor
     *@param measuredValuesCount number of measured values
     *@param deviceStartAddress first address on the used device to get the data from
     *@param deviceEndAddress last address on the used device to get the data from
     *@param batteryVoltage battery voltage
     */
    DruloMeasurement(@NonNull String measurementDatabaseID, @NonNull String measurementName, @NonNull String druloDeviceName, int pressureSensor, int measuredValuesCount, int deviceStartAddress, int deviceEndAddress, int batteryVoltage) {
        // The @NonNull strings are stored without a null check.
        this.measurementDatabaseID = measurementDatabaseID;
        this.measurementName = measurementName;
        this.druloDeviceName = druloDeviceName;
        this.pressureSensor = pressureSensor;
        this.measuredValuesCount = measuredValuesCount;
        this.deviceStartAddress = deviceStartAddress;
        this.deviceEndAddress = deviceEndAddress;
        this.batteryVoltage = batteryVoltage;
        //init string var to not be null
        this.gpsSensor = "";
        // Longitude and latitude start at the no-GPS marker and altitude at 0, so an unset
        // position can be told apart from a real one at 0/0.
        this.longitude = DruloMeasurement.NO_GPS_VALE_SET;
        this.latitude = DruloMeasurement.NO_GPS_VALE_SET;
        this.altitude = 0;
        this.showPressureCurve = false;
        this.showTemperatureCurve = false;
    }


    /**
     * set the pressure value at start of measurement, the pressure delta is calculated from this variable
     * @param pressure pressure value of first measured value
     */
    public void setPressureStart(float pressure){
        this.pressureStart = pressure;
        // Recomputed on every call, so either setter may run first; until the other value is set,
        // it counts as 0. Example: start 5.0 and end 4.2 give a delta of about 0.8, and start 4.2
        // with end 5.0 gives the same.
        this.pressureDelta = Math.abs(this.pressureEnd - this.pressureStart);
    }

    /**
     * set the pressure value at end of measurement, the pressure delta is calculated from this variable
     * @param pressure pressure value of last measured value
     */
    public void setPressureEnd(float pressure){
        this.pressureEnd = pressure;
        this.pressureDelta = Math.abs(this.pressureEnd - this.pressureStart);
    }

    /**
     * set the liquid tight value
     * @param liquidTightValue the liquid tight value
     */
    public void setLiquidTight( double liquidTightValue){
        this.liquidTight = liquidTightValue;
    }


    /**
     * set the chart scale mode for pressure
     * @param chartScaleModePressure chart scale mode for pressure
     */
    public void setChartScaleModePressure(int chartScaleModePressure){
        this.chartScaleModePressure = chartScaleModePressure;
    }

    /**
     * set the GPS time read from GPS sensor
     * @param gpsTime time read from GPS sensor
     */
    public void setGpsTime(Date gpsTime){
        this.gpsTime = gpsTime;
    }

    /**
     * set the name of the GPS sensor used to get the GPS position
     * @param gpsSensor name of the GPS sensor used to get the GPS position
     */
    public void setGpsSensor(String gpsSensor){
        // Null is mapped to "", so getGpsSensor keeps returning a non-null string, matching the
        // constructor's default.
        if(gpsSensor == null){
            this.gpsSensor = "";
        }else {
            this.gpsSensor = gpsSensor;
        }
    }

    /**
     * set the GPS location (longitude)
     * @param longitude GPS location (longitude)
     */
    public void setLongitude(double longitude){
        this.longitude = longitude;
    }

    /**
     * set the GPS location (latitude)
     * @param latitude GPS location (latitude)
     */
    public void setLatitude(double latitude){
        this.latitude = latitude;
    }

    /**
     * set the GPS location (altitude)
     * @param altitude GPS location (altitude)
     */
    public void setAltitude(double altitude){
        // Negative altitudes are stored as 0, so -12.5 becomes 0. Values restored from a parcel
        // bypass this clamp.
        if(altitude < 0){
            altitude = 0;
        }
        this.altitude = altitude;
    }
    /**
     * set the chart scale mode for temperature
     * @param chartScaleModeTemperature chart scale mode for temperature
     */
    public void setChartScaleModeTemperature(int chartScaleModeTemperature){
        this.chartScaleModeTemperature = chartScaleModeTemperature;
    }
    /**
     * set the info variable for Customer name
     * @param infoCustomerName variable for Customer name
     */
    public void setInfoCustomerName(String infoCustomerName){
        this.infoCustomerName = infoCustomerName;
    }

    /**
     * set the info variable for Measurement area
     * @param infoMeasurementArea variable for Measurement area
     */
    public void setInfoMeasurementArea(String infoMeasurementArea){
        this.infoMeasurementArea = infoMeasurementArea;
    }

    /**
     * set the info variable for measuring point
     * @param infoMeasuringPoint info variable for measuring point
     */
    public void setInfoMeasuringPoint(String infoMeasuringPoint){
        this.infoMeasuringPoint = infoMeasuringPoint;
    }

    /**
     * set the info variable for pipe material
     * @param infoPipeMaterial info variable for pipe material
     */
    public void setInfoPipeMaterial(String infoPipeMaterial){
        this.infoPipeMaterial = infoPipeMaterial;
    }

    /**
     * set the info variable for memo
     * @param infoMemo info variable for memo
     */
    public void setInfoMemo(String infoMemo){
        this.infoMemo = infoMemo;
    }

    /**
     * set the info variable for the date
     * @param infoDate info variable for date
     */
    public void setInfoDate(Date infoDate){
        this.infoDate = infoDate;
    }

    /**
     * set the info variable for job number
     * @param infoJobNumber info variable for job number
     */
    public void setInfoJobNumber(String infoJobNumber){
        this.infoJobNumber = infoJobNumber;
    }

    /**
     * set the info variable for pressure test number
     * @param infoPressureTestNumber info variable for pressure test number
     */
    public void setInfoPressureTestNumber(String infoPressureTestNumber){
        this.infoPressureTestNumber = infoPressureTestNumber;
    }

    /**
     * set the info variable for Nominal width
     * @param infoNominalWidth info variable for Nominal width
     */
    public void setInfoNominalWidth(String infoNominalWidth){
        this.infoNominalWidth = infoNominalWidth;
    }

    /**
     * give the measurement a new name
     * @param measurementName new name for the measurement
     */
    public void setMeasurementName(String measurementName){
        this.measurementName = measurementName;
    }

    /**
     * get the unique SQLite database object ID
     *
     * @return unique SQLite database object ID
     */
    public String getMeasurementDatabaseID() {
        return measurementDatabaseID;
    }

    /**
     * get name of the measurement
     * @return name of the measurement
     */
    public String getMeasurementName() {
        return measurementName;
    }

    /**
     * get name of the drulo device
     * @return name of the drulo device
     */
    public String getDruloDeviceName() {
        return druloDeviceName;
    }

    /**
     * get the value of the attached pressure sensor
     *
     * @return value of the attached pressure sensor
     */
    public int getPressureSensor() {
        return pressureSensor;
    }

    /**
     * get the measurement count
     *
     * @return measurement count
     */
    public int getMeasuredValuesCount() {
        return measuredValuesCount;
    }

    public int getDeviceStartAddress() {
        return deviceStartAddress;
    }

    public int getDeviceEndAddress() {
        return deviceEndAddress;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    /**
     * get the pressure of the first measure point
     *
     * @return the first measure point
     */
    public float getPressureStart() {
        return pressureStart;
    }

    /**
     * get the pressure of the last measure point
     *
     * @return the last measure point
     */
    public float getPressureEnd() {
        return pressureEnd;
    }

    /**
     * get the delta between the pressure of first and last measure point
     *
     * @return the delta between the pressure of first and last measure point
     */
    public float getPressureDelta() {
        return pressureDelta;
    }

    /**
     * get the liquid tight value of the measurement
     *
     * @return the liquid tight value
     */
    public double getLiquidTight() {
        return liquidTight;
    }

    /**
     * get the scale mode (bar, millibar, psi, meters) for the pressure
     *
     * @return the scale mode (bar, millibar, psi, meters) for the pressure
     */
    public int getChartScaleModePressure() {
        return chartScaleModePressure;
    }

    /**
     * get the scale mode (Celsius or Fahrenheit) for the temperature
     *
     * @return mode for temperature scale mode
     */
    public int getChartScaleModeTemperature() {
        return chartScaleModeTemperature;
    }

    /**
     * get the time of the device GPS sensor at taking the position
     *
     * @return time
     */
    @Nullable
    public Date getGpsTime() {
        return gpsTime;
    }

    /**
     * get the used GPS sensor type
     *
     * @return type of used sensor
     */
    public String getGpsSensor(){
        return gpsSensor;
    }

    /**
     * get the GPS location (longitude)
     *
     * @return longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * get the GPS location (latitude)
     *
     * @return latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * get the GPS location (altitude)
     *
     * @return altitude
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * get the info variable for Customer name
     *
     * @return Customer name
     */
    @Nullable
    public String getInfoCustomerName() {
        return infoCustomerName;
    }

    /**
     * get the info variable for Measurement area
     *
     * @return Measurement area
     */
    @Nullable
    public String getInfoMeasurementArea() {
        return infoMeasurementArea;
    }

    /**
     * get the info variable for Measuring point
     *
     * @return Measuring point
     */
    @Nullable
    public String getInfoMeasuringPoint() {
        return infoMeasuringPoint;
    }

    /**
     * get the info variable for pipe material
     *
     * @return pipe material
     */
    @Nullable
    public String getInfoPipeMaterial() {
        return infoPipeMaterial;
    }

    /**
     * get the info variable for memo
     * @return memo
     */
    @Nullable
    public String getInfoMemo() {
        return infoMemo;
    }

    /**
     * get the info variable for date
     *
     * @return date
     */
    @Nullable
    public Date getInfoDate() {
        return infoDate;
    }

    /**
     * get the info variable for job number
     *
     * @return job number
     */
    @Nullable
    public String getInfoJobNumber() {
        return infoJobNumber;
    }

    /**
     * get the info variable for pressure test number
     *
     * @return pressure test number
     */
    @Nullable
    public String getInfoPressureTestNumber() {
        return infoPressureTestNumber;
    }

    /**
     * get the info variable for Nominal width
     *
     * @return Nominal width
     */
    @Nullable
    public String getInfoNominalWidth() {
        return infoNominalWidth;
    }

    public boolean isShowPressureCurve() {
        return showPressureCurve;
    }

    public void setShowPressureCurve(boolean showPressureCurve) {
        this.showPressureCurve = showPressureCurve;
    }

    public boolean isShowTemperatureCurve() {
        return showTemperatureCurve;
    }

    public void setShowTemperatureCurve(boolean showTemperatureCurve) {
        this.showTemperatureCurve = showTemperatureCurve;
    }

    /**
     * creates an instance of this class from Parcelable
     *
     * @param in instance from Parcelable class
     */
    DruloMeasurement(Parcel in)
    {
        // Discards the version string that writeToParcel puts first. Every read below must follow
        // writeToParcel's order and types exactly. A mismatch shifts all later fields, including
        // those a subclass reads after this constructor returns.
        in.readString(); //version entry

        this.measurementDatabaseID = in.readString();
        this.measurementName = in.readString();
        this.druloDeviceName = in.readString();
        this.pressureSensor = in.readInt();
        this.measuredValuesCount = in.readInt();
        this.deviceStartAddress = in.readInt();
        this.deviceEndAddress = in.readInt();
        this.batteryVoltage = in.readInt();
        this.pressureStart = in.readFloat();
        this.pressureEnd = in.readFloat();
        this.pressureDelta = in.readFloat();
        this.liquidTight = in.readDouble();
        this.chartScaleModePressure = in.readInt();
        this.chartScaleModeTemperature = in.readInt();

        // Dates travel as epoch milliseconds, with -9999 standing for null. A Date whose time is
        // exactly -9999 ms therefore comes back as null.
        long gpsTimeValue = in.readLong();
        if(gpsTimeValue != NO_PARCELABLE_VALUE_SET) {
            this.gpsTime = new Date(gpsTimeValue);
        }
        this.gpsSensor = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.altitude = in.readDouble();

        this.infoCustomerName = in.readString();
        this.infoMeasurementArea = in.readString();
        this.infoMeasuringPoint = in.readString();
        this.infoPipeMaterial = in.readString();
        this.infoMemo = in.readString();
        long infoDateValue = in.readLong();
        if(infoDateValue != NO_PARCELABLE_VALUE_SET) {
            this.infoDate = new Date(infoDateValue);
        }
        this.infoJobNumber = in.readString();
        this.infoPressureTestNumber = in.readString();
        this.infoNominalWidth = in.readString();

        // curve visibility flags: [0] pressure curve, [1] temperature curve
        boolean[] curveValues = new boolean[2];
        // The array must have length 2 to match the array writeToParcel writes.
        // Parcel.readBooleanArray throws if the lengths differ.
        in.readBooleanArray(curveValues);
        this.showPressureCurve = curveValues[0];
        this.showTemperatureCurve = curveValues[1];
    }

    /**
     * implementation of Android Parcelable functionality
     *
     * @param out object to write data in
     * @param flags additional flags
     */
    public void writeToParcel(Parcel out, int flags)
    {
        // The layout starts with the version string and this class's fields. Subclasses append
        // theirs after calling this method, so the call must stay first in their writeToParcel.
        out.writeString(DB_OBJECT_VERSION_V1);
        out.writeString(this.measurementDatabaseID);
        out.writeString(this.measurementName);
        out.writeString(this.druloDeviceName);
        out.writeInt(this.pressureSensor);
        out.writeInt(this.measuredValuesCount);
        out.writeInt(this.deviceStartAddress);
        out.writeInt(this.deviceEndAddress);
        out.writeInt(this.batteryVoltage);
        out.writeFloat(this.pressureStart);
        out.writeFloat(this.pressureEnd);
        out.writeFloat(this.pressureDelta);
        out.writeDouble(this.liquidTight);
        out.writeInt(this.chartScaleModePressure);
        out.writeInt(this.chartScaleModeTemperature);

        // A null date is written as the -9999 marker, so the reader always finds a long at this
        // position.
        if(this.gpsTime == null){
            out.writeLong(NO_PARCELABLE_VALUE_SET);
        }else {
            out.writeLong(this.gpsTime.getTime());
        }
        out.writeString(this.gpsSensor);
        out.writeDouble(this.longitude);
        out.writeDouble(this.latitude);
        out.writeDouble(this.altitude);

        out.writeString(this.infoCustomerName);
        out.writeString(this.infoMeasurementArea);
        out.writeString(this.infoMeasuringPoint);
        out.writeString(this.infoPipeMaterial);
        out.writeString(this.infoMemo);
        if(this.infoDate == null){
            out.writeLong(NO_PARCELABLE_VALUE_SET);
        }else {
            out.writeLong(this.infoDate.getTime());
        }
        out.writeString(this.infoJobNumber);
        out.writeString(this.infoPressureTestNumber);
        out.writeString(this.infoNominalWidth);

        // curve visibility flags: [0] pressure curve, [1] temperature curve
        boolean[] curveValues = new boolean[2];
        curveValues[0] = this.showPressureCurve;
        curveValues[1] = this.showTemperatureCurve;
        out.writeBooleanArray(curveValues);
    }

    public int describeContents(){
        return 0;
    }

}
