/*
 * Holds one received level event as an immutable value: the constructor stores every argument
 * unchecked and only getters follow. HsLogger.addLoggerLevel(HsLevelEventItem) turns it into an
 * HsLoggerLevel keyed by a LevelDate built from the receiving time. That conversion copies the
 * three resistor readings and four flags and leaves the mode, serial number, battery voltage and
 * wakeup mode behind.
 */
package de.zalderen.fast_connections.model.ioDevices.hs;

@SuppressWarnings("WeakerAccess")
public class HsLevelEventItem {
    /**
     * Values meant for levelEventMode; the constructor accepts any int, so nothing here makes the
     * field hold one of them.
     */
    public static final int LEVEL_EVENT_MODE_ERROR = 0;
    public static final int LEVEL_EVENT_MODE_DAY_VALUE = 1;
    /**
     * Same value 1 that HsLogger.isWakable compares its own wakeupMode against.
     */
    public static final int LOGGER_IS_WACKABLE = 1;
    private int levelEventMode;
    private int serialNumber;
    /**
     * Passed to new LevelDate(...) to form the key under which HsLogger stores the converted
     * level.
     */
    private long receivingTime;
    private int batteryVoltage;
    private int wakeupMode;
    private int resistorOne;
    private int resistorTwo;
    private int resistorThree;
    private boolean alertResistorOne;
    private boolean alertResistorTwo;
    private boolean alertResistorThree;
    private boolean attationResistorThree;

    public HsLevelEventItem(int levelEventMode, int serialNumber, long receivingTime, int batteryVoltage, int wakeupMode, int resistorOne, int resistorTwo, int resistorThree, boolean alertResistorOne, boolean alertResistorTwo, boolean alertResistorThree, boolean attationResistorThree) {
        this.levelEventMode = levelEventMode;
        this.serialNumber = serialNumber;
        this.receivingTime = receivingTime;
        this.batteryVoltage = batteryVoltage;
        this.wakeupMode = wakeupMode;
        this.resistorOne = resistorOne;
        this.resistorTwo = resistorTwo;
        this.resistorThree = resistorThree;
        this.alertResistorOne = alertResistorOne;
        this.alertResistorTwo = alertResistorTwo;
        this.alertResistorThree = alertResistorThree;
        this.attationResistorThree = attationResistorThree;
    }

    public int getLevelEventMode() {
        return levelEventMode;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public long getReceivingTime() {
        return receivingTime;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public int getWakeupMode() {
        return wakeupMode;
    }

    public int getResistorOne() {
        return resistorOne;
    }

    public int getResistorTwo() {
        return resistorTwo;
    }

    public int getResistorThree() {
        return resistorThree;
    }

    public boolean isAlertResistorOne() {
        return alertResistorOne;
    }

    public boolean isAlertResistorTwo() {
        return alertResistorTwo;
    }

    public boolean isAlertResistorThree() {
        return alertResistorThree;
    }

    public boolean isAttationResistorThree() {
        return attationResistorThree;
    }
}
