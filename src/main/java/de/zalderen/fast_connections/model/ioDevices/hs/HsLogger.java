/*
 * Models one logger, identified by its serial number, with an ID, a pending new serial number,
 * info text, a GPS position, battery and wakeup state, and a date-keyed map of resistor readings.
 * Readings enter through addLoggerLevel, either directly or converted from an HsLevelEventItem,
 * and are kept in insertion order, which getLastHsLoggerLevel relies on. The setters for serial
 * number, ID and new serial number silently drop values outside 1 to 65535, while the other
 * setters store whatever they get. Equality and hash code depend only on serialNumber.
 */
package de.zalderen.fast_connections.model.ioDevices.hs;

import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.ioDevices.bidi.logger.LevelDate;

import java.util.LinkedHashMap;
import java.util.Random;

@SuppressWarnings("WeakerAccess,unused")
public class HsLogger {
    public static final int MIN_SERIAL_NUMBER = 1;
    public static final int MAX_SERIAL_NUMBER = 65535;
    /**
     * Marker -1 that the new serial number and the ID start with; setNewSerialNumber accepts it as
     * a reset but setHsLoggerID does not, so a set ID cannot return to -1 through its setter.
     */
    public static final int NO_NEW_SERIALNUMBER_AVALIBAL = -1;
    /**
     * Inclusive threshold for isBatteryCritical: 300 counts as critical, 301 does not.
     */
    private static final int CRITICAL_BATTERY_VOLTAGE = 300;
    private static final int LOGGER_IS_WAKABLE = 1;

    private int hsLoggerID;
    private int serialNumber;
    private int newSerialNumber;
    private String infoText;
    public static final int NO_GPS_COORDINATES_SET = -999;
    private double longitude;
    private double latitude;
    private double altitude;
    /**
     * Insertion-ordered, so iteration follows the order entries were added, not the order of their
     * dates.
     */
    private LinkedHashMap<LevelDate, HsLoggerLevel> resistorValueList;
    private long receivingTime;
    private int batteryVoltage;
    private int wakeupMode;

    public HsLogger(int serialNumber) {
        hsLoggerID = NO_NEW_SERIALNUMBER_AVALIBAL;
        this.serialNumber = serialNumber;
        this.newSerialNumber = NO_NEW_SERIALNUMBER_AVALIBAL;
        this.infoText = "";
        clearGpsCoordinates();
        resistorValueList = new LinkedHashMap<>();
        receivingTime = 0;
        batteryVoltage = 0;
        wakeupMode = 0;
    }

    /**
     * With create true, fills in random readings: battery 100 to 450 and one level at new
     * LevelDate() whose third value lies in 600 to 50000. Alerts one and two are each true when
     * nextInt(70) is at most 50, which is 51 of 70 outcomes. Alert three is set below 800, and the
     * attention flag strictly between 900 and 2000. With false it matches the one-argument
     * constructor.
     */
    public HsLogger(int serialNumber, boolean create) {
        if (create) {
            Random random = new Random();
            hsLoggerID = NO_NEW_SERIALNUMBER_AVALIBAL;
            this.serialNumber = serialNumber;
            this.newSerialNumber = NO_NEW_SERIALNUMBER_AVALIBAL;
            this.infoText = "Infotext";
            clearGpsCoordinates();
            resistorValueList = new LinkedHashMap<>();
            receivingTime = System.currentTimeMillis();
            batteryVoltage = random.nextInt(351) + 100;
            wakeupMode = random.nextInt(1);
            LevelDate levelDate = new LevelDate();
            int resistorValueThree = random.nextInt(49401) + 600;
            boolean alertResistorOne = (50 >= random.nextInt(70));
            boolean alertResistorTwo = (50 >= random.nextInt(70));
            boolean attationResistorThree = (resistorValueThree > 900 && resistorValueThree < 2000);
            addLoggerLevel(new HsLoggerLevel(levelDate, 0, 0, resistorValueThree, alertResistorOne, alertResistorTwo, (resistorValueThree < 800), attationResistorThree));
        } else {
            hsLoggerID = NO_NEW_SERIALNUMBER_AVALIBAL;
            this.serialNumber = serialNumber;
            this.newSerialNumber = NO_NEW_SERIALNUMBER_AVALIBAL;
            this.infoText = "";
            clearGpsCoordinates();
            resistorValueList = new LinkedHashMap<>();
            receivingTime = 0;
            batteryVoltage = 0;
            wakeupMode = 0;
        }
    }

    /**
     * Keeps the given map object itself rather than a copy, so changes through either reference
     * show in both; values passed here skip the setters' range checks.
     */
    public HsLogger(int serialNumber, int hsLoggerID, int newSerialNumber, String infoText, double longitude, double latitude, double altitude, LinkedHashMap<LevelDate, HsLoggerLevel> resistorValueList, long receivingTime, int batteryVoltage, int wakeupMode) {
        this.hsLoggerID = hsLoggerID;
        this.serialNumber = serialNumber;
        this.newSerialNumber = newSerialNumber;
        this.infoText = infoText;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.resistorValueList = resistorValueList;
        this.receivingTime = receivingTime;
        this.batteryVoltage = batteryVoltage;
        this.wakeupMode = wakeupMode;
    }

    /**
     * Wraps the event in an HsLoggerLevel dated new LevelDate(receivingTime) and hands it to the
     * overload below, returning that result.
     */
    @Nullable
    public HsLoggerLevel addLoggerLevel(HsLevelEventItem hsLevelEventItem) {
        LevelDate levelDate = new LevelDate(hsLevelEventItem.getReceivingTime());
        HsLoggerLevel hsLoggerLevel = new HsLoggerLevel(levelDate, hsLevelEventItem.getResistorOne(), hsLevelEventItem.getResistorTwo(), hsLevelEventItem.getResistorThree(), hsLevelEventItem.isAlertResistorOne(), hsLevelEventItem.isAlertResistorTwo(), hsLevelEventItem.isAlertResistorThree(), hsLevelEventItem.isAttationResistorThree());
        return addLoggerLevel(hsLoggerLevel);
    }

    /**
     * Stores only when the date key is absent, so the first level for a date is kept and later
     * ones are ignored; put runs only on a missing key, so its return value and this method's
     * result are null.
     */
    @Nullable
    public HsLoggerLevel addLoggerLevel(HsLoggerLevel hsLoggerLevel) {
        HsLoggerLevel formerHsLoggerLevel = null;
        if (!resistorValueList.containsKey(hsLoggerLevel.getLevelDate())) {
            formerHsLoggerLevel = resistorValueList.put(hsLoggerLevel.getLevelDate(), hsLoggerLevel);
        }
        return formerHsLoggerLevel;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        // Out-of-range input is dropped without notice: setSerialNumber(0) or
        // setSerialNumber(65536) keeps the old number. A new number changes equals and hashCode,
        // so change it only while the logger is not a HashSet member or HashMap key.
        if (serialNumber >= MIN_SERIAL_NUMBER && serialNumber <= MAX_SERIAL_NUMBER) {
            this.serialNumber = serialNumber;
        }
    }

    public int getHsLoggerID() {
        return hsLoggerID;
    }

    public void setHsLoggerID(int hsLoggerID) {
        if (hsLoggerID >= MIN_SERIAL_NUMBER && hsLoggerID <= MAX_SERIAL_NUMBER) {
            this.hsLoggerID = hsLoggerID;
        }
    }

    public int getNewSerialNumber() {
        return newSerialNumber;
    }

    public void setNewSerialNumber(int newSerialNumber) {
        if (newSerialNumber >= MIN_SERIAL_NUMBER && newSerialNumber <= MAX_SERIAL_NUMBER) {
            this.newSerialNumber = newSerialNumber;
        } else if (newSerialNumber == NO_NEW_SERIALNUMBER_AVALIBAL) {
            this.newSerialNumber = NO_NEW_SERIALNUMBER_AVALIBAL;
        }
    }

    /**
     * The range test also rejects values that arrived through the full constructor, which performs
     * no checks.
     */
    public boolean isNewSerialNumberAvalibal() {
        return (newSerialNumber != NO_NEW_SERIALNUMBER_AVALIBAL && newSerialNumber >= MIN_SERIAL_NUMBER && newSerialNumber <= MAX_SERIAL_NUMBER);
    }

    public void setReceivingTime(long receivingTime) {
        this.receivingTime = receivingTime;
    }

    public long getReceivingTime() {
        return receivingTime;
    }

    public void setWakeupMode(int wakeupMode) {
        this.wakeupMode = wakeupMode;
    }

    public int getWakeupMode() {
        return wakeupMode;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void clearGpsCoordinates() {
        latitude = NO_GPS_COORDINATES_SET;
        longitude = NO_GPS_COORDINATES_SET;
        altitude = NO_GPS_COORDINATES_SET;
    }

    /**
     * Altitude is not tested: a logger with only altitude set reports false, one with only
     * latitude set reports true.
     */
    public boolean isGpsCoordinatesSet() {
        return (latitude != NO_GPS_COORDINATES_SET || longitude != NO_GPS_COORDINATES_SET);
    }

    /**
     * Walks every value and keeps the last, yielding the most recently inserted level rather than
     * the one with the latest date; null for an empty map.
     */
    @Nullable
    public HsLoggerLevel getLastHsLoggerLevel() {
        HsLoggerLevel hsLoggerLastLevel = null;
        if (!resistorValueList.isEmpty()) {
            for (HsLoggerLevel currentHsLoggerLevel : resistorValueList.values()) {
                hsLoggerLastLevel = currentHsLoggerLevel;
            }
        }
        return hsLoggerLastLevel;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(int batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public boolean isBatteryCritical() {
        return (batteryVoltage <= CRITICAL_BATTERY_VOLTAGE);
    }

    /**
     * True only when wakeupMode is exactly 1; the default 0 and every other value give false.
     */
    public boolean isWakable() {
        return (wakeupMode == LOGGER_IS_WAKABLE);
    }

    /**
     * Returns the live map, so direct changes bypass the first-entry-wins rule of addLoggerLevel.
     */
    public LinkedHashMap<LevelDate, HsLoggerLevel> getResistorValueList() {
        return resistorValueList;
    }

    /**
     * Null for a null or empty map or a date with no entry; the lookup relies on LevelDate's
     * equals and hashCode.
     */
    @Nullable
    public HsLoggerLevel getLevelForDate(LevelDate levelDate) {
        if (resistorValueList != null && resistorValueList.size() > 0) {
            return resistorValueList.get(levelDate);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HsLogger hsLogger = (HsLogger) o;

        return serialNumber == hsLogger.serialNumber;
    }

    @Override
    public int hashCode() {
        return serialNumber;
    }
}
