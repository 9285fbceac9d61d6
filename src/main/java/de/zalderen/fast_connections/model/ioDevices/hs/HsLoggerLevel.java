/*
 * Stores one snapshot of resistor readings: a LevelDate plus three int values and four flags, all
 * fixed at construction. compareTo orders snapshots by date alone using LevelDate.before. equals
 * and hashCode cover every field, so two snapshots with the same date but different values compare
 * as 0 yet are not equal. HsLogger keys these snapshots by their LevelDate.
 */
package de.zalderen.fast_connections.model.ioDevices.hs;

import android.support.annotation.NonNull;

import de.zalderen.fast_connections.model.ioDevices.bidi.logger.LevelDate;

@SuppressWarnings("WeakerAccess,unused")
public class HsLoggerLevel implements Comparable<HsLoggerLevel> {
    public static final int RESISTOR_ONE_MAX_VALUE = 255;
    public static final int RESISTOR_TWO_MAX_VALUE = 25500;
    public static final int RESISTOR_THREE_MAX_VALUE = 50000;
    private LevelDate levelDate;
    private int resistorValueOne;
    private int resistorValueTwo;
    private int resistorValueThree;
    private boolean alertResistorOne;
    private boolean alertResistorTwo;
    private boolean alertResistorThree;
    private boolean attationResistorThree;

    /**
     * levelDate must be non-null because equals and hashCode call methods on it directly; the
     * resistor values are stored as given, without checks against the MAX constants.
     */
    public HsLoggerLevel(@NonNull LevelDate levelDate, int resistorValueOne, int resistorValueTwo, int resistorValueThree, boolean alertResistorOne, boolean alertResistorTwo, boolean alertResistorThree, boolean attationResistorThree) {
        this.levelDate = levelDate;
        this.resistorValueOne = resistorValueOne;
        this.resistorValueTwo = resistorValueTwo;
        this.resistorValueThree = resistorValueThree;
        this.alertResistorOne = alertResistorOne;
        this.alertResistorTwo = alertResistorTwo;
        this.alertResistorThree = alertResistorThree;
        this.attationResistorThree = attationResistorThree;
    }

    public LevelDate getLevelDate() {
        return levelDate;
    }

    public int getResistorValueOne() {
        return resistorValueOne;
    }

    public int getResistorValueTwo() {
        return resistorValueTwo;
    }

    public int getResistorValueThree() {
        return resistorValueThree;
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

    /**
     * Returns 0 when either date is null, so such a level ties with every other. Otherwise it
     * returns -1 if this date is before the other's, 1 if the other's is before this one, and 0
     * when neither is before the other. Sorting a list therefore puts earlier-dated levels first.
     */
    @Override
    public int compareTo(@NonNull HsLoggerLevel hsLoggerLevel) {
        if (levelDate == null || hsLoggerLevel.getLevelDate() == null){
            return 0;
        }else if (levelDate.before(hsLoggerLevel.getLevelDate())){
            return -1;
        }else if (hsLoggerLevel.getLevelDate().before(levelDate)){
            return 1;
        }else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "HsLoggerLevel{" +
                "levelDate=" + levelDate +
                ", resistorValueOne=" + resistorValueOne +
                ", resistorValueTwo=" + resistorValueTwo +
                ", resistorValueThree=" + resistorValueThree +
                ", alertResistorOne=" + alertResistorOne +
                ", alertResistorTwo=" + alertResistorTwo +
                ", alertResistorThree=" + alertResistorThree +
                ", attationResistorThree=" + attationResistorThree +
                '}';
    }

    /**
     * The int and boolean fields are compared first and the date last, so mismatches in plain
     * values return before the date's equals is called.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HsLoggerLevel that = (HsLoggerLevel) o;

        if (resistorValueOne != that.resistorValueOne) return false;
        if (resistorValueTwo != that.resistorValueTwo) return false;
        if (resistorValueThree != that.resistorValueThree) return false;
        if (alertResistorOne != that.alertResistorOne) return false;
        if (alertResistorTwo != that.alertResistorTwo) return false;
        if (alertResistorThree != that.alertResistorThree) return false;
        if (attationResistorThree != that.attationResistorThree) return false;
        return levelDate.equals(that.levelDate);
    }

    /**
     * Folds the same fields that equals compares with the usual multiplier 31, so equal levels
     * always get equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = levelDate.hashCode();
        result = 31 * result + resistorValueOne;
        result = 31 * result + resistorValueTwo;
        result = 31 * result + resistorValueThree;
        result = 31 * result + (alertResistorOne ? 1 : 0);
        result = 31 * result + (alertResistorTwo ? 1 : 0);
        result = 31 * result + (alertResistorThree ? 1 : 0);
        result = 31 * result + (attationResistorThree ? 1 : 0);
        return result;
    }
}
