package de.zalderen.fast_connections.model.ioDevices.bidi.summertime;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The summertime rules
 */

public class DayLightSavingTimeRule implements Parcelable {

    /**
     * THE_LAST equals 4, and DayLightSavingTime checks for THE_LAST before a numbered occurrence.
     * So 4 always means the last occurrence, never the fourth.
     */
    public static final int THE_FIRST = 1;
    public static final int THE_SECOND = 2;
    public static final int THE_THIRD = 3;
    public static final int THE_LAST = 4;

    private int month; // java.util.Calendar.MONTH
    private int switchingTime; // The hour of the switching time
    private int day; // java.util.Calendar.DAY_OF_WEEK e.g. java.util.Calendar.SUNDAY
    private int ruleForDay; // The switching day is the first, second, ... the last day of this type in the month. 1 for e.g. means the first Sunday of the month, 3 means the third Sunday, THE_LAST means the last Sunday of the month.

    private static final String DB_OBJECT_VERSION_V1 = "DB_OBJECT_VERSION_V1";

    /**
     * month is 0-based like Calendar.MONTH, day is a Calendar.DAY_OF_WEEK value, and ruleForDay is
     * one of the constants above.
     */
    public DayLightSavingTimeRule(int month, int switchingTime, int day, int ruleForDay) {
        this.month = month;
        this.switchingTime = switchingTime;
        this.day = day;
        this.ruleForDay = ruleForDay;
    }

    public int getMonth() {
        return month;
    }
    public int getSwitchingTime() {
        return switchingTime;
    }

    public int getDay() {
        return day;
    }

    public int getRuleForDay() {
        return ruleForDay;
    }


    public static final Parcelable.Creator<DayLightSavingTimeRule> CREATOR = new Parcelable.Creator<DayLightSavingTimeRule>() {
        @Override
        public DayLightSavingTimeRule createFromParcel(Parcel in) {
            return new DayLightSavingTimeRule(in);
        }

        @Override
        public DayLightSavingTimeRule[] newArray(int size) {
            return new DayLightSavingTimeRule[size];
        }
    };

    public DayLightSavingTimeRule(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Field order must match writeToParcel; the version string is read and discarded.
     */
    private void readFromParcel(Parcel parcel) {
        parcel.readString(); // The object version

        this.month = parcel.readInt();
        this.switchingTime = parcel.readInt();
        this.day = parcel.readInt();
        this.ruleForDay = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(DB_OBJECT_VERSION_V1); // Add object version as first entry into the byte array

        parcel.writeInt(month);
        parcel.writeInt(switchingTime);
        parcel.writeInt(day);
        parcel.writeInt(ruleForDay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
