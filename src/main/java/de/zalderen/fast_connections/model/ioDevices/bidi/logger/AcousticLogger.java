/*
 * Holds the state of one acoustic logger: identity numbers, receive and logger times, leak state,
 * amplification and level values, a map of dated level readings, GPS position, battery voltage and
 * wake-up mode. The constructor used decides whether the instance is bidirectional. Only a
 * bidirectional logger owns a BidirectionalSettings object, and every settings accessor here
 * forwards to it. When there is no settings object, writes are ignored and reads return a sentinel
 * (-1, false or null). Level readings are added through addLevel, and the stored leak state is
 * only recomputed when updateLeakstate is called.
 */
package de.zalderen.fast_connections.model.ioDevices.bidi.logger;

import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class AcousticLogger {
    public static final String ONE_DAY_VERSION = "ONE_DAY_VERSION";
    public static final String FOURTEEN_DAY_VERSION = "FOURTEEN_DAY_VERSION";
    public static final String TWENTY_ONE_DAY_VERSION = "TWENTY_ONE_DAY_VERSION";
    /**
     * Wake-up mode values; only LOGGER_IS_WAKEABLE makes isWakable true, and any other stored
     * value counts as not wakeable.
     */
    public static final int LOGGER_IS_NOT_WAKEABLE = 0;
    private static final int LOGGER_IS_WAKEABLE = 1;

    public static final int LEAK_STATE_NO_LEAK = 0;
    public static final int LEAK_STATE_POSSIBLE_LEAK = 1;
    public static final int LEAK_STATE_LEAK = 2;

    /**
     * The new and old amplification pairs use the same numbers with opposite meaning: 0 is NEW_LOW
     * but OLD_HIGH, and 1 is NEW_HIGH but OLD_LOW, so a raw value can only be read once the scheme
     * is known.
     */
    public static final int MEASUREMENT_AMPLIFICATION_NEW_LOW = 0;
    public static final int MEASUREMENT_AMPLIFICATION_NEW_HIGH = 1;
    public static final int MEASUREMENT_AMPLIFICATION_OLD_HIGH = 0;
    public static final int MEASUREMENT_AMPLIFICATION_OLD_LOW = 1;

    /**
     * Shared sentinel -999 for unset values; equals skips the network-number comparison when this
     * logger holds NO_NETWORK_NUMBER_AVAILABLE, and isBatteryCritical treats
     * BATTERY_VOLTAGE_NO_SET as not critical.
     */
    public static final long NO_NETWORK_NUMBER_AVAILABLE = -999;
    public static final int NO_GPS_COORDINATES_SET = -999;
    public static final int BATTERY_VOLTAGE_NO_SET = -999;
    /**
     * Inclusive upper bound for a battery voltage that isBatteryCritical reports as critical.
     */
    private static final int CRITICAL_BATTERY_VOLTAGE = 3000;

    private int serialNumber;
    private long networkNumber;
    private Date dateTimeReciver;
    private Date timeLogger;
    private int leakState;
    private int aplyfication;
    private int actualLow;
    private int actualHigh;
    private int baseLevel;
    private String infoText;
    private String dayVersion;                            // ONE_DAY_VERSION/FOURTEEN_DAY_VERSION/TWENTY_ONE_DAY_VERSION
    /**
     * Readings keyed by their LevelDate; addLevel keeps the first reading for a date, and the map
     * may be null, which every level accessor checks.
     */
    private HashMap<LevelDate, AzLoggerLevel> level;
    /**
     * Non-null only for bidirectional loggers; the settings accessors test this field, not
     * bidiLogger.
     */
    private BidirectionalSettings biSettings;
    private int batteryVoltage;
    private int wakeupMode;

    private boolean bidiLogger;
    private double latitude;
    private double longitude;
    private double altitude;


    /**
     * Creates a non-bidirectional logger: the network number is copied from the serial number,
     * there are no bidirectional settings, GPS is cleared, the battery voltage is unset and the
     * logger is not wakeable. Since setBatteryVoltage and setWakeupMode ignore writes on such a
     * logger, these last two stay fixed.
     */
    public AcousticLogger(int serialNumber, Date dateTimeReciver, Date timeLogger, int leakState, int aplyfication,
                          int actualLow, int actualHigh, int baseLevel, String infoText, String dayVersion,
                          HashMap<LevelDate, AzLoggerLevel> level) {
        this.serialNumber = serialNumber;
        this.networkNumber = serialNumber;
        this.dateTimeReciver = dateTimeReciver;
        this.timeLogger = timeLogger;
        this.leakState = leakState;
        this.aplyfication = aplyfication;
        this.actualLow = actualLow;
        this.actualHigh = actualHigh;
        this.baseLevel = baseLevel;
        this.infoText = infoText;
        this.dayVersion = dayVersion;
        this.level = level;

        setLoggerBidirectional(false);
        clearGpsCoordinates();
        this.batteryVoltage = AcousticLogger.BATTERY_VOLTAGE_NO_SET;
        this.wakeupMode = LOGGER_IS_NOT_WAKEABLE;
    }

    /**
     * Creates a bidirectional logger with its own fresh BidirectionalSettings and the given
     * network number, wake-up mode and battery voltage.
     */
    public AcousticLogger(int serialNumber, long networkNumber, Date dateTimeReciver, Date timeLogger, int leakState, int aplyfication,
                          int actualLow, int actualHigh, int baseLevel, String infoText, String dayVersion,
                          HashMap<LevelDate, AzLoggerLevel> level, int wakeupMode, int batteryVoltage) {
        this.serialNumber = serialNumber;
        this.networkNumber = networkNumber;
        this.dateTimeReciver = dateTimeReciver;
        this.timeLogger = timeLogger;
        this.leakState = leakState;
        this.aplyfication = aplyfication;
        this.actualLow = actualLow;
        this.actualHigh = actualHigh;
        this.baseLevel = baseLevel;
        this.infoText = infoText;
        this.dayVersion = dayVersion;
        this.level = level;

        setLoggerBidirectional(true);
        clearGpsCoordinates();

        this.batteryVoltage = batteryVoltage;
        this.wakeupMode = wakeupMode;
    }

    /**
     * Keeps bidiLogger and biSettings consistent: true pairs the flag with a new empty settings
     * object, and false drops any settings.
     */
    private void setLoggerBidirectional(boolean setFlag) {
        if (setFlag) {
            this.bidiLogger = true;
            this.biSettings = new BidirectionalSettings(); // create new settings object
        } else {
            this.bidiLogger = false;
            this.biSettings = null;
        }
    }

    public boolean isBidiLogger() {
        return this.bidiLogger;
    }

    /**
     * Maps the day-version constant to its day count as text, e.g. FOURTEEN_DAY_VERSION gives
     * "14". Any other value gives "-999" from BATTERY_VOLTAGE_NO_SET, and a null dayVersion throws
     * NullPointerException.
     */
    public String getDayVersionAsStringNumber() {
        if (this.dayVersion.equals(ONE_DAY_VERSION)) {
            return "1";
        } else if (this.dayVersion.equals(FOURTEEN_DAY_VERSION)) {
            return "14";
        } else if (this.dayVersion.equals(TWENTY_ONE_DAY_VERSION)) {
            return "21";
        }
        return "" + BATTERY_VOLTAGE_NO_SET;
    }

    /**
     * Numeric form of the same mapping; unknown versions return -999.
     */
    public int getDayVersionAsInteger() {
        if (this.dayVersion.equals(ONE_DAY_VERSION)) {
            return 1;
        } else if (this.dayVersion.equals(FOURTEEN_DAY_VERSION)) {
            return 14;
        } else if (this.dayVersion.equals(TWENTY_ONE_DAY_VERSION)) {
            return 21;
        }
        return BATTERY_VOLTAGE_NO_SET;
    }

    public int getSerialNumber() {
        return this.serialNumber;
    }

    public long getNetworkNumber() {
        return this.networkNumber;
    }

    public Date getDateTimeReciver() {
        return this.dateTimeReciver;
    }

    public Date getTimeLogger() {
        return this.timeLogger;
    }

    public int getLeakState() {
        return this.leakState;
    }

    public int getAplyfication() {
        return this.aplyfication;
    }

    public void setAplyfication(int aplyfication) {
        this.aplyfication = aplyfication;
    }

    public int getActualLow() {
        return this.actualLow;
    }

    public synchronized void setActualLow(int actualLow) {
        this.actualLow = actualLow;
    }

    public int getActualHigh() {
        return this.actualHigh;
    }

    public synchronized void setActualHigh(int actualHigh) {
        this.actualHigh = actualHigh;
    }

    public int getBaseLevel() {
        return this.baseLevel;
    }

    public synchronized void setBaseLevel(int baseLevel) {
        this.baseLevel = baseLevel;
    }

    public String getInfoText() {
        return this.infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public String getDayVersion() {
        return this.dayVersion;
    }

    /**
     * Returns the live map, so entries the caller puts in bypass the duplicate-date check in
     * addLevel.
     */
    public HashMap<LevelDate, AzLoggerLevel> getLevel() {
        return this.level;
    }

    /**
     * Stores the reading under its own LevelDate only if the map exists and has no entry for that
     * date. Returns false on a null map or a duplicate date, leaving the earlier reading in place.
     */
    public boolean addLevel(AzLoggerLevel levelNew) {
        boolean sucess = false;
        if (this.level != null) {
            LevelDate levelDate = levelNew.getLevelDate();
            if (!this.level.containsKey(levelDate)) {
                this.level.put(levelDate, levelNew);
                sucess = true;
            }
        }
        return sucess;
    }

    /**
     * Returns null when the map is null or empty, or when no reading exists for the key.
     */
    public AzLoggerLevel getLevelForDate(LevelDate key) {
        if ((this.level != null) && (this.level.size() > 0)) {
            return this.level.get(key);
        }
        return null;
    }

    /**
     * Iterates the live key set in HashMap order, which is not chronological; returns null rather
     * than an empty iterator when there is no map.
     */
    public Iterator<LevelDate> getLevelDates() {
        if (this.level != null) {
            return this.level.keySet().iterator();
        }
        return null;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * Sets all three coordinates to the -999 sentinel, stored as -999.0 in the double fields.
     */
    public void clearGpsCoordinates() {
        this.latitude = NO_GPS_COORDINATES_SET;
        this.longitude = NO_GPS_COORDINATES_SET;
        this.altitude = NO_GPS_COORDINATES_SET;
    }

    /**
     * Counts as set when latitude or longitude differs from the sentinel; altitude is not checked,
     * so a logger with only an altitude reports no coordinates.
     */
    public boolean isGpsCoordinatesSet() {
        return (this.latitude != NO_GPS_COORDINATES_SET) || (this.longitude != NO_GPS_COORDINATES_SET);
    }

    public int getBatteryVoltage() {
        return this.batteryVoltage;
    }

    public int getWakeupMode() {
        return this.wakeupMode;
    }

    /**
     * Writes only for bidirectional loggers; on others the call is ignored and the value stays
     * BATTERY_VOLTAGE_NO_SET from the constructor.
     */
    public void setBatteryVoltage(int batteryVoltage) {
        if (this.bidiLogger) { // rangecheck not implemented
            this.batteryVoltage = batteryVoltage;
        }
    }

    /**
     * Same rule as setBatteryVoltage: the write is ignored unless the logger is bidirectional.
     */
    public void setWakeupMode(int wakeupMode) {
        if (this.bidiLogger) { // rangecheck not yet implemented
            this.wakeupMode = wakeupMode;
        }
    }

    /**
     * True for any set voltage up to and including 3000, e.g. 2950 or 3000 give true and 3100
     * gives false. The unset value -999 gives false because the lower bound is exclusive.
     */
    public boolean isBatteryCritical() {
        if ((this.batteryVoltage > BATTERY_VOLTAGE_NO_SET) && (this.batteryVoltage <= CRITICAL_BATTERY_VOLTAGE)) {
            return true;
        }
        return false;
    }

    /**
     * Requires both the bidirectional flag and wake-up mode 1; any other mode value is not
     * wakeable.
     */
    public boolean isWakable() {
        return (this.bidiLogger && (this.wakeupMode == LOGGER_IS_WAKEABLE));
    }

    /**
     * Returns the settings' own array, so edits change the stored online times; returns null on a
     * non-bidirectional logger.
     */
    public AzDayTimes[] getOnlineTimes() {
        if (this.biSettings == null) {
            return null;
        }
        return this.biSettings.getOnlineTimes();
    }

    /**
     * Day runs from 1 to 7 (MONDAY to SUNDAY) and the settings index it as day - 1. On a
     * bidirectional logger, values outside that range throw, and an unfilled day returns null.
     */
    public AzDayTimes getOnlineTime(int day) {
        if (this.biSettings == null) {
            return null;
        }
        return this.biSettings.getOnlineTime(day);
    }

    /**
     * A null array is ignored, so the settings never lose their online-times array through this
     * method.
     */
    public void setOnlimeTimes(AzDayTimes[] onlineTimes) {
        if ((this.biSettings != null) && (onlineTimes != null)) {
            this.biSettings.setOnlineTimes(onlineTimes);
        }
    }

    /**
     * -1 means no bidirectional settings exist, not a stored start time.
     */
    public int getMeasurStartTime() {
        if (this.biSettings == null) {
            return -1;
        }
        return this.biSettings.getMeasurStartTime();
    }

    public void setMeasurStartTime(int measurStartTime) {
        if (this.biSettings != null) {
            this.biSettings.setMeasurStartTime(measurStartTime);
        }
    }

    public void setTransmisPower(short transmisPower) {
        if (this.biSettings != null) {
            this.biSettings.setTransmissionPower(transmisPower);
        }
    }

    /**
     * -1 signals a non-bidirectional logger.
     */
    public short getTransmisPower() {
        if (this.biSettings != null) {
            return this.biSettings.getTransmissionPower();
        }
        return -1;
    }

    public void setMeasuringEnabled(boolean measurturnedON) {
        if (this.biSettings != null) {
            this.biSettings.setMeasurementOn(measurturnedON);
        }
    }

    public boolean isMeasuringEnabled() {
        if (this.biSettings != null) {
            return this.biSettings.isMeasurementOn();
        }
        return false;
    }

    /**
     * Mixes the network number, truncated to its low 32 bits by the int cast, with the serial
     * number, e.g. network and serial 1234 give 31 * (31 + 1234) + 1234 = 40449.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (networkNumber); // seriellle und network number müssen ok sein.
        result = prime * result + serialNumber;
        return result;
    }

    /**
     * Two loggers match when their serial numbers are equal and, unless this logger's network
     * number is NO_NETWORK_NUMBER_AVAILABLE, their network numbers are equal too. The receiver's
     * network number alone decides whether that second check runs.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AcousticLogger other = (AcousticLogger) obj;

        if ((this.networkNumber != NO_NETWORK_NUMBER_AVAILABLE) && (this.networkNumber != other.networkNumber)) {
            return false;
        }

        if (this.serialNumber != other.serialNumber) {
            return false;
        }

        return true;
    }

    public void setTimeLogger(Date handyTimeAsUxt) {
        this.timeLogger = handyTimeAsUxt;
    }

    public void setDateTimeReciver(Date actualDate) {
        this.dateTimeReciver = actualDate;
    }

    public LoggerSystemInfo getSystemInfo() {
        if (this.biSettings != null) {
            return this.biSettings.getSystemInfo();
        }
        return null;
    }

    public void setSystemInfo(LoggerSystemInfo systemInfo) {
        if (this.biSettings != null) {
            this.biSettings.setSystemInfo(systemInfo);
        }
    }

    /**
     * Recomputes leakState from the level map, amplification and base level through
     * LeakStateCalculator.calculateLeakState14. With no map or an empty map, it resets to
     * LEAK_STATE_NO_LEAK without calling the calculator. Call it after adding levels or changing
     * amplification or base level, since nothing else refreshes leakState.
     */
    public void updateLeakstate() {
        if ((this.level != null) && (this.level.size() > 0)) {
            this.leakState = LeakStateCalculator.calculateLeakState14(this.level, this.aplyfication, this.baseLevel);
        } else {
            this.leakState = LEAK_STATE_NO_LEAK;
        }
    }

    public boolean isSaveSignalTransmission() {
        if (this.biSettings != null) {
            return this.biSettings.isSaveSignalTransmission();
        }
        return false;
    }

    public void setSaveSignalTransmission(boolean saveSignalTransmission) {
        if (this.biSettings != null) {
            this.biSettings.setSaveSignalTransmission(saveSignalTransmission);
        }
    }

    /**
     * -1 signals a non-bidirectional logger.
     */
    public int getSendingIntervall() {
        if (this.biSettings != null) {
            return this.biSettings.getSendingIntervall();
        }
        return -1;
    }

    public void setSendingIntervall(int sendingIntervall) {
        if (this.biSettings != null) {
            this.biSettings.setSendingIntervall(sendingIntervall);
        }
    }

    /**
     * Null when the logger is not bidirectional or no counter has been set.
     */
    public DayLightSavingTime getSummerTimeCounter() {
        if (this.biSettings != null) {
            return this.biSettings.getDayLightSavingTime();
        }
        return null;
    }

    public void setSummerTimeCounter(DayLightSavingTime counter) {
        if (this.biSettings != null) {
            this.biSettings.setDayLightSavingTime(counter);
        }
    }
}
