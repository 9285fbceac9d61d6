package de.zalderen.fast_connections.model.ioDevices.bidi.summertime;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.R;
import de.zalderen.fast_connections.model.Utility;

import java.util.Calendar;
import java.util.Date;

/**
 * The summertime rules
 */

public class DayLightSavingTime implements Parcelable {

    /**
     * Zone ids are also sent to the device in bytes 11 and 12 of the switch-date array. They must
     * fit in 16 bits and keep their current numbers.
     */
    public static final int DAY_LIGHT_SAVING_TIME_ZONE_ID_NOT_SET = 0;
    public static final int DAY_LIGHT_SAVING_TIME_ZONE_ID_EUROPE = 1;
    public static final int DAY_LIGHT_SAVING_TIME_ZONE_ID_USA = 10;
    public static final int DAY_LIGHT_SAVING_TIME_ZONE_ID_BRAZIL = 30;

    public static final int RULE_FIXED_DATE = 0; // e.g. 23.03.
    public static final int RULE_FLEX_DATE = 1; // e.g. last, last-1, 1. date of the month

    private int dayLightSavingTimeZoneID;
    private int ruleForDate;
    private DayLightSavingTimeRule firstDateRule;
    private DayLightSavingTimeRule secondDateRule;
    private Date firstSwitchDate = null; // Used as start date, if rule is for fix daylight saving time switch dates
    private Date secondSitchDate = null;
    /**
     * This is a sentinel start time. Passing exactly this value makes getNextDates use the current
     * system time instead.
     */
    public static final long USE_SYSTEM_DATE_AS_START_DATE = -234;

    private static final String DB_OBJECT_VERSION_V1 = "DB_OBJECT_VERSION_V1";

    /**
     * One Calendar is shared by all instances. getDateFor and countSundaysInMonth replace it with
     * a fresh instance, so every use sets its time first.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * This is the flexible-rule instance. The rules may be null, as the factory passes for unknown
     * zones, and getNextFlexDates then returns null.
     */
    public DayLightSavingTime(DayLightSavingTimeRule firstDateRule, DayLightSavingTimeRule secondDateRule, int dayLightSavingTimeZoneID) {
        this.firstDateRule = firstDateRule;
        this.secondDateRule = secondDateRule;
        // This forces ruleForDate to RULE_FLEX_DATE and folds unknown zone ids to
        // DAY_LIGHT_SAVING_TIME_ZONE_ID_NOT_SET.
        this.setDayLightSavingTimeIDAndDescription(dayLightSavingTimeZoneID, RULE_FLEX_DATE);
    }

    /**
     * Creates an instance of daylight saving time with fix dates
     * @param firstSwitchDate The first switch date. The time of day is ignored
     * @param secondSwitchDate   The second switch date. The time of day is ignored
     */
    public DayLightSavingTime(@NonNull Date firstSwitchDate, @NonNull Date secondSwitchDate) {
        // Times are cut to midnight so that getNextFixDates compares whole days against its
        // midnight start date.
        calendar.setTime(firstSwitchDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.firstSwitchDate = calendar.getTime();

        calendar.setTime(secondSwitchDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.secondSitchDate = calendar.getTime();

        // Fixed dates need no flexible rules.
        firstDateRule = null;
        secondDateRule = null;
        // A fixed-date instance always carries zone id NOT_SET.
        this.setDayLightSavingTimeIDAndDescription(DAY_LIGHT_SAVING_TIME_ZONE_ID_NOT_SET, RULE_FIXED_DATE);
    }

    /**
     * The BIDIControl Daylight time zone id
     */
    public int getDayLightSavingTimeZoneID() {
        return this.dayLightSavingTimeZoneID;
    }

    /**
     * The rule for the date, fixed or flexible dates
     */
    public int getRuleForDate() {
        return this.ruleForDate;
    }

    /**
     * The first switch date, if the fix daylight saving times are used
     */
    public long getFirstSwitchDate() {
        // 0 means no fixed date is set; writeToParcel uses the same marker.
        if(this.firstSwitchDate != null) {
            return this.firstSwitchDate.getTime();
        }else {
            return 0;
        }
    }

    /**
     * The second switch date, if the fix daylight saving times are used
     */
    public long getSecondSitchDate() {
        if(this.secondSitchDate != null) {
            return this.secondSitchDate.getTime();
        }else {
            return 0;
        }
    }

    /**
     * Returns a fully translated string with the name of the daylight saving time time zone.
     * @param context The application context
     */
    public String getDescription(Context context) {
        return getDescription(context, this.dayLightSavingTimeZoneID, this.ruleForDate);
    }

    /**
     * Returns a fully translated string with the name of the daylight saving time time zone.
     * @param context The application context
     * @param dayLightSavingTimeZoneID The BIDIControl Daylight time zone id
     * @param ruleForDate The rule for the date, fixed or flexible dates
     */
    public static String getDescription(Context context, int dayLightSavingTimeZoneID, int ruleForDate) {
        String description;

        // A fixed rule wins over the zone id, whatever id is stored.
        if(ruleForDate == RULE_FIXED_DATE) {
            description = Utility.getStringValue(context, R.string.day_light_saving_time_fixed_date, "Fixed dates.");
        }else {
            switch(dayLightSavingTimeZoneID) {
                case DAY_LIGHT_SAVING_TIME_ZONE_ID_BRAZIL:
                    description = Utility.getStringValue(context, R.string.day_light_saving_time_brasil_sum_time, "Brasile - Summer Time");
                    break;
                case DAY_LIGHT_SAVING_TIME_ZONE_ID_USA:
                    description = Utility.getStringValue(context, R.string.day_light_saving_time_usa_sum_time, "USA - Daylight saving time");
                    break;
                case DAY_LIGHT_SAVING_TIME_ZONE_ID_EUROPE:
                    description = Utility.getStringValue(context, R.string.day_light_saving_time_cent_eurpean_sum_time, "Central European Summer Time");
                    break;
                case DAY_LIGHT_SAVING_TIME_ZONE_ID_NOT_SET:
                    description = Utility.getStringValue(context, R.string.day_light_saving_time_sum_time_not_selected, "NO Daylight saving time");
                    break;
                // Unknown ids share the not-selected text resource; only the fallback string
                // differs.
                default:
                    description = Utility.getStringValue(context, R.string.day_light_saving_time_sum_time_not_selected, "NO TIME ZONE SELECTED!");
            }
        }
        return description;
    }

    /**
     * Copies the given parameters to our internal variables. This call is to make sure, we are using only valid parameter combinations.
     * @param dayLightSavingTimeZoneID The BIDIControl Daylight time zone id
     * @param ruleForDate The rule for the date, fixed or flexible dates
     */
    private void setDayLightSavingTimeIDAndDescription(int dayLightSavingTimeZoneID, int ruleForDate) {

        // Apart from readFromParcel this is the only writer of both fields. So ruleForDate is
        // FIXED or FLEX, and a fixed rule carries zone NOT_SET.
        if(ruleForDate == RULE_FIXED_DATE) {
            this.dayLightSavingTimeZoneID = DAY_LIGHT_SAVING_TIME_ZONE_ID_NOT_SET;
            this.ruleForDate = RULE_FIXED_DATE;
        }else {
            this.ruleForDate = RULE_FLEX_DATE;
            switch(dayLightSavingTimeZoneID) {
                case DAY_LIGHT_SAVING_TIME_ZONE_ID_BRAZIL:
                    this.dayLightSavingTimeZoneID = DAY_LIGHT_SAVING_TIME_ZONE_ID_BRAZIL;
                    break;
                case DAY_LIGHT_SAVING_TIME_ZONE_ID_USA:
                    this.dayLightSavingTimeZoneID = DAY_LIGHT_SAVING_TIME_ZONE_ID_USA;
                    break;
                case DAY_LIGHT_SAVING_TIME_ZONE_ID_EUROPE:
                    this.dayLightSavingTimeZoneID = DAY_LIGHT_SAVING_TIME_ZONE_ID_EUROPE;
                    break;
                case DAY_LIGHT_SAVING_TIME_ZONE_ID_NOT_SET:
                default:
                    this.dayLightSavingTimeZoneID = DAY_LIGHT_SAVING_TIME_ZONE_ID_NOT_SET;
            }
        }
    }

    /**
     * Responsible for calculating the next switching times from the relative switching days and a given start day
     * @param startDateTime The calculation is starting from this date.
     * @return Returns an array with two switch times or null.
     * The first switch time is the next switch from winter to summer and
     * the second switch time is the next switch from summer to winter.
     */
    @Nullable
    private Date[] getNextDates(long startDateTime) {

        if(startDateTime == USE_SYSTEM_DATE_AS_START_DATE) { // Do we have to use the current system date as start date?
            startDateTime = System.currentTimeMillis();
        }

        // Any other ruleForDate gives null; only readFromParcel can store such a value.
        switch(this.ruleForDate) {
            case RULE_FIXED_DATE:
                return getNextFixDates(startDateTime);
            case RULE_FLEX_DATE:
                return getNextFlexDates(startDateTime);
            default:
                return null;
        }
    }

    /**
     * Responsible for calculating the next switching times form fix dates and a given start day
     * @param startDateTime The calculation is starting from this day.
     * @return Returns an array with two switch times or null.
     * The first switch time is the next switch from winter to summer and the second switch time is the next switch from summer to winter.
     */
    @Nullable
    private Date[] getNextFixDates(long startDateTime) {
        Date[] dates;

        if(this.firstSwitchDate != null && this.secondSitchDate != null) {
            dates = new Date[2];
        }else {
            return null;
        }

        // The start is cut to midnight, and after() is false for equal dates. So a switch on the
        // start day itself still counts as upcoming.
        calendar.setTimeInMillis(startDateTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startDateWithoutTime = calendar.getTime(); // The start date without any time values

        // Only one year is added. E.g. a switch on 23.03.2024 with start 10.04.2024 gives
        // 23.03.2025.
        calendar.setTime(this.firstSwitchDate);
        if(startDateWithoutTime.after(calendar.getTime())) {
            calendar.add(Calendar.YEAR, 1); // The date is before the start date, we add one year
        }
        dates[0] = calendar.getTime();

        calendar.setTime(this.secondSitchDate);
        if(startDateWithoutTime.after(calendar.getTime())) {
            calendar.add(Calendar.YEAR, 1); // The date is before the start date, we add one year
        }
        dates[1] = calendar.getTime();

        return dates;
    }

    /**
     * Responsible for calculating the next switching times form the relative switching days and a given start day
     * @param startDateTime The calculation is starting from this day.
     * @return Returns an array with two switch times or null.
     * The first switch time is the next switch from winter to summer and the second switch time is the next switch from summer to winter.
     */
    @Nullable
    private Date[] getNextFlexDates(long startDateTime) {
        Date[] dates;

        if(this.firstDateRule != null && this.secondDateRule != null) {
            dates = new Date[2];
        }else {
            return null;
        }

        // The year is read here, before getDateFor replaces the shared calendar.
        calendar.setTimeInMillis(startDateTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startDateWithoutTime = calendar.getTime(); // The start date without any time values
        int year = calendar.get(Calendar.YEAR);

        // THE_LAST is resolved by counting that weekday in the month and asking for that
        // occurrence. E.g. March 2024 has 5 Sundays, so the 5th, 31.03.2024, is used.
        if(this.firstDateRule.getRuleForDay() == DayLightSavingTimeRule.THE_LAST) {
            int sundays = countSundaysInMonth(year, this.firstDateRule.getMonth(), this.firstDateRule.getDay());
            Date date = getDateFor(year, this.firstDateRule.getMonth(), this.firstDateRule.getDay(), sundays);
            calendar.setTime(date);
            // The date from getDateFor carries the current time of day. On the start day itself it
            // is never before the midnight start, so this year's date is kept.
            if(startDateWithoutTime.after(calendar.getTime())) { // The last is before the start date, we are using next year
                int nextYear = year + 1;
                // The count is redone for the next year because it can change: March 2023 has 4
                // Sundays, March 2024 has 5.
                sundays = countSundaysInMonth(nextYear, this.firstDateRule.getMonth(), this.firstDateRule.getDay());
                date = getDateFor(nextYear, this.firstDateRule.getMonth(), this.firstDateRule.getDay(), sundays);
            }
            dates[0] = date;
        }else {
            Date date = getDateFor(year, this.firstDateRule.getMonth(), this.firstDateRule.getDay(), this.firstDateRule.getRuleForDay());
            calendar.setTime(date);
            if(startDateWithoutTime.after(calendar.getTime())) { // The date is before the start date, we are using next year
                date = getDateFor(year + 1, this.firstDateRule.getMonth(), this.firstDateRule.getDay(), this.firstDateRule.getRuleForDay());
            }
            dates[0] = date;
        }

        // Same steps as for the first rule, from the same start year. Both dates are found
        // independently, so the second can fall before the first. E.g. Europe with start
        // 01.06.2024 gives 30.03.2025 and 27.10.2024.
        if(this.secondDateRule.getRuleForDay() == DayLightSavingTimeRule.THE_LAST) {
            int sundays = countSundaysInMonth(year, this.secondDateRule.getMonth(), this.secondDateRule.getDay());
            Date date = getDateFor(year, this.secondDateRule.getMonth(), this.secondDateRule.getDay(), sundays);
            calendar.setTime(date);
            if(startDateWithoutTime.after(calendar.getTime())) { // The last is before the start date, we are using next year
                int nextYear = year + 1;
                sundays = countSundaysInMonth(nextYear, this.secondDateRule.getMonth(), this.secondDateRule.getDay());
                date = getDateFor(nextYear, this.secondDateRule.getMonth(), this.secondDateRule.getDay(), sundays);
            }
            dates[1] = date;
        }else {
            Date date = getDateFor(year, this.secondDateRule.getMonth(), this.secondDateRule.getDay(), this.secondDateRule.getRuleForDay());
            calendar.setTime(date);
            if(startDateWithoutTime.after(calendar.getTime())) { // The date is before the start date, we are using next year
                date = getDateFor(year + 1, this.secondDateRule.getMonth(), this.secondDateRule.getDay(), this.secondDateRule.getRuleForDay());
            }
            dates[1] = date;
        }

        return dates;
    }

    /**
     * The 1. to 5. day of a given day of the week in a month
     * @param year The year
     * @param month The month
     * @param day The day of the week
     * @param count Is the day for e.g. the exact first Sunday or the 2. Sunday, etc. pp.
     * @return Returns the calculated date or null, if the entered count was greater then the number of these days in the month
     */
    @Nullable
    private Date getDateFor(int year, int month, int day, int count) {
        // month is 0-based like Calendar.MONTH and day is a Calendar.DAY_OF_WEEK value. Returns
        // null when the month has fewer than count such days.
        Date date;
        int counter = 0;

        // This replaces the shared calendar, so callers must set its time again before reading it.
        // The returned date keeps the current time of day.
        calendar = Calendar.getInstance();
        // Day 1 is set first so getActualMaximum sees the target month, e.g. 29 for February 2024.
        calendar.set(year, month, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for(int i = 1; i <= max; i++) {
            calendar.set(year, month, i);
            if(calendar.get(Calendar.DAY_OF_WEEK) == day) {
                counter++;
                if(counter == count) {
                    date = calendar.getTime();
                    return date;

                }
            }
        }

        return null;
    }

    /**
     * @param year The year
     * @param month The month
     * @param day The day of the week to count in the month
     * @return The count of these days of the week in the month
     */
    private int countSundaysInMonth(int year, int month, int day) {

        // This also replaces the shared calendar; callers set its time again afterwards.
        calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int counter = 0;
        for(int i = 1; i <= max; i++) {
            calendar.set(year, month, i);
            if(calendar.get(Calendar.DAY_OF_WEEK) == day) {
                counter++;
            }
        }

        return counter;
    }

    /**
     * Responsible for calculating the next switching times form the relative switching days and a given start day and converts it to the daylight saving time array, which the BIDI control is waiting for
     * @param startDateTime The calculation is starting from this day.
     * @return Returns an array with two switch times or null.
     * The first switch time is the next switch from winter to summer and the second switch time is the next switch from summer to winter.
     */
    @Nullable
    public byte[] getDayLightSavingTimeAsByteArray(long startDateTime) {

        // Only the two known rules produce an array. It is 13 bytes because the writer fills
        // indexes 0 to 12.
        if(this.ruleForDate != RULE_FLEX_DATE && this.ruleForDate != RULE_FIXED_DATE) {
            return null;
        }

        byte[] pResult = new byte[13];

        this.getDayLightSavingTimeAsByteArray(startDateTime,pResult);

        return pResult;
    }

    /**
     * Responsible for calculating the next switching times form the relative switching days and a given start day and converts it to the daylight saving time array, which the BIDI control is waiting for
     * @param pResult This output parameter returns the calculated array.
     * @param startDateTime The calculation is starting from this day.
     */
    public void getDayLightSavingTimeAsByteArray(long startDateTime, @NonNull byte[] pResult) {

        // Layout: [0] is 1; [1..3] start yy, mm, dd; [4..6] end yy, mm, dd; [7] 60 and [8] -60;
        // [9] and [10] the day rule per date (1 last, 0 numbered, 2 fixed); [11..12] zone id high
        // and low.
        if(this.ruleForDate == RULE_FLEX_DATE) {

            // For zone NOT_SET only bytes 1 to 8 get fixed values; bytes 0 and 9 to 12 are left as
            // they are.
            if(this.getDayLightSavingTimeZoneID() == DayLightSavingTime.DAY_LIGHT_SAVING_TIME_ZONE_ID_NOT_SET) {
                pResult[1] = (byte)99;
                pResult[2] = (byte)1;
                pResult[3] = (byte)31;
                pResult[4] = (byte)99;
                pResult[5] = (byte)9;
                pResult[6] = (byte)1;
                pResult[7] = (byte)60;
                pResult[8] = (byte)60;
                return;
            }

            // This is set before dates are computed. A null from getNextDates leaves byte 0 at 1
            // with the date bytes unchanged.
            pResult[0] = (byte) 1;

            Date[] dates = this.getNextDates(startDateTime);

            if(dates == null) {
                return;
            }

            // Start date
            calendar.setTime(dates[0]);
            // The year is reduced to two digits, e.g. 2024 becomes 24;
            // getDayLightSavingTimeFromByteArray adds 2000 back.
            pResult[1] = (byte)(calendar.get(Calendar.YEAR) % 100); // Reduce to a one byte value
            pResult[2] = (byte)(calendar.get(Calendar.MONTH) + 1); // Byte values starting from 1 and not from 0
            pResult[3] = (byte)calendar.get(Calendar.DAY_OF_MONTH);

            // End date
            calendar.setTime(dates[1]);
            pResult[4] = (byte)(calendar.get(Calendar.YEAR) % 100); // Reduce to a one byte value
            pResult[5] = (byte)(calendar.get(Calendar.MONTH) + 1); // Byte values starting from 1 and not from 0
            pResult[6] = (byte)calendar.get(Calendar.DAY_OF_MONTH);

            pResult[7] = (byte)60;
            pResult[8] = (byte) - 60;

            // A value of 2 in both bytes would be read back as fixed dates, so flexible rules only
            // use 1 and 0 here.
            if(this.firstDateRule.getRuleForDay() == DayLightSavingTimeRule.THE_LAST) {// the last day of the period
                pResult[9] = (byte)1;
            }else {
                pResult[9] = (byte)0;
            }

            if(this.secondDateRule.getRuleForDay() == DayLightSavingTimeRule.THE_LAST) { // the last day of the period
                pResult[10]= (byte)1;
            }else {
                pResult[10]= (byte)0;
            }

            // The high byte is always 0 here; unknown ids send 0 in both bytes.
            switch(this.getDayLightSavingTimeZoneID()) {
                case DayLightSavingTime.DAY_LIGHT_SAVING_TIME_ZONE_ID_EUROPE:
                    pResult[11]= (byte)0;
                    pResult[12]= (byte)1;
                    break;
                case DayLightSavingTime.DAY_LIGHT_SAVING_TIME_ZONE_ID_USA:
                    pResult[11]= (byte)0;
                    pResult[12]= (byte)10;
                    break;
                case DayLightSavingTime.DAY_LIGHT_SAVING_TIME_ZONE_ID_BRAZIL:
                    pResult[11]= (byte)0;
                    pResult[12]= (byte)30;
                    break;
                default:
                    pResult[11]= (byte)0;
                    pResult[12]= (byte)0;
            }

        }else if(this.ruleForDate == RULE_FIXED_DATE) {

            Date[] dates = this.getNextDates(startDateTime);

            // Unlike the flexible branch, byte 0 is only set once dates exist. Without fixed dates
            // the array stays unchanged.
            if(dates == null) {
                return;
            }

            pResult[0] = (byte) 1;

            // Start date
            calendar.setTime(dates[0]);
            pResult[1] = (byte)(calendar.get(Calendar.YEAR) % 100); // Reduce to a one byte value
            pResult[2] = (byte)(calendar.get(Calendar.MONTH) + 1); // Byte values starting from 1 and not from 0
            pResult[3] = (byte)calendar.get(Calendar.DAY_OF_MONTH);

            // End date
            calendar.setTime(dates[1]);
            pResult[4] = (byte)(calendar.get(Calendar.YEAR) % 100); // Reduce to a one byte value
            pResult[5] = (byte)(calendar.get(Calendar.MONTH) + 1); // Byte values starting from 1 and not from 0
            pResult[6] = (byte)calendar.get(Calendar.DAY_OF_MONTH);

            pResult[7] = (byte)60;
            pResult[8] = (byte) - 60;

            // 2 in both bytes marks fixed dates; getDayLightSavingTimeFromByteArray keys on
            // exactly this pair.
            pResult[9]= (byte)2;
            pResult[10] = (byte)2;

            pResult[11]= (byte)0;
            pResult[12]= (byte)0;
        }
    }

    /**
     * Responsible for creating a DayLightSavingTime object from a byte array, which we got from the BIDI control.
     */
    public static DayLightSavingTime getDayLightSavingTimeFromByteArray(byte[] daylightSavingTimeBuffer) {
        // At least 13 bytes are needed because bytes 11 and 12 are read. Null or shorter input
        // gives a NOT_SET flexible instance.
        if(daylightSavingTimeBuffer == null || daylightSavingTimeBuffer.length <= 12) {
            return new DayLightSavingTime(null, null, DAY_LIGHT_SAVING_TIME_ZONE_ID_NOT_SET);
        }

        // A negative first byte also gives NOT_SET.
        if(daylightSavingTimeBuffer[0] < 0) {
            return new DayLightSavingTime(null, null, DAY_LIGHT_SAVING_TIME_ZONE_ID_NOT_SET);
        }

        if(daylightSavingTimeBuffer[9] == 2 && daylightSavingTimeBuffer[10] == 2) { // fix rules

            Calendar calendar = Calendar.getInstance();

            // The year is 2000 plus the byte, e.g. 24 gives 2024. getInstance keeps today's time
            // of day, which the fixed-date constructor strips.
            calendar.set(Calendar.YEAR, 2000);
            calendar.add(Calendar.YEAR, (int) daylightSavingTimeBuffer[1]);
            calendar.set(Calendar.MONTH, (int) daylightSavingTimeBuffer[2] - 1); // Java uses values starting from 0 for months
            calendar.set(Calendar.DAY_OF_MONTH, (int) daylightSavingTimeBuffer[3]);
            Date date1 = calendar.getTime();

            calendar.set(Calendar.YEAR, 2000);
            calendar.add(Calendar.YEAR, (int) daylightSavingTimeBuffer[4]);
            calendar.set(Calendar.MONTH, (int) daylightSavingTimeBuffer[5] - 1); // Java uses values starting from 0 for months
            calendar.set(Calendar.DAY_OF_MONTH, (int) daylightSavingTimeBuffer[6]);
            Date date2 = calendar.getTime();

            return new DayLightSavingTime(date1, date2);
        }else { // flexible rules

            // Byte 12 is masked so values above 127 are not sign-extended. E.g. bytes 0 and 30
            // give id 30, Brazil.
            int timeZoneID = daylightSavingTimeBuffer[11]; // The zone id is stored in bytes 11 (high) and 12 (low)
            timeZoneID = timeZoneID << 8;
            timeZoneID = timeZoneID | (daylightSavingTimeBuffer[12] & 0xFF);

            return createDayLightSavingTime(timeZoneID);
        }
    }

    /**
     * Creates an instance of the daylight saving time rules
     * @param dayLightSavingTimeZoneId The zone id of the daylight saving time
     */
    public static DayLightSavingTime createDayLightSavingTime(int dayLightSavingTimeZoneId) {

        DayLightSavingTimeRule firstDateRule, secondDateRule;
        DayLightSavingTime daylightSavingTime;

        // Months are 0-based Calendar constants, the switching hour is 1 and the weekday Sunday.
        // Europe, for example, switches on the last Sunday of March and October. Unknown ids give
        // a flexible instance with null rules, for which no dates are computed.
        switch (dayLightSavingTimeZoneId) {
            case DayLightSavingTime.DAY_LIGHT_SAVING_TIME_ZONE_ID_EUROPE:
                firstDateRule = new DayLightSavingTimeRule(Calendar.MARCH, 1, Calendar.SUNDAY, DayLightSavingTimeRule.THE_LAST);
                secondDateRule = new DayLightSavingTimeRule(Calendar.OCTOBER, 1, Calendar.SUNDAY, DayLightSavingTimeRule.THE_LAST);
                daylightSavingTime = new DayLightSavingTime( firstDateRule, secondDateRule, dayLightSavingTimeZoneId);
                break;

            case DayLightSavingTime.DAY_LIGHT_SAVING_TIME_ZONE_ID_USA:
                firstDateRule = new DayLightSavingTimeRule(Calendar.MARCH, 1, Calendar.SUNDAY, DayLightSavingTimeRule.THE_SECOND);
                secondDateRule = new DayLightSavingTimeRule(Calendar.NOVEMBER, 1, Calendar.SUNDAY, DayLightSavingTimeRule.THE_FIRST);
                daylightSavingTime = new DayLightSavingTime( firstDateRule, secondDateRule, dayLightSavingTimeZoneId);
                break;

            case DayLightSavingTime.DAY_LIGHT_SAVING_TIME_ZONE_ID_BRAZIL:
                firstDateRule = new DayLightSavingTimeRule(Calendar.FEBRUARY, 1, Calendar.SUNDAY, DayLightSavingTimeRule.THE_THIRD);
                secondDateRule = new DayLightSavingTimeRule(Calendar.OCTOBER, 1, Calendar.SUNDAY, DayLightSavingTimeRule.THE_THIRD);
                daylightSavingTime = new DayLightSavingTime( firstDateRule, secondDateRule, dayLightSavingTimeZoneId);
                break;

            default:
                daylightSavingTime = new DayLightSavingTime(null,null,DAY_LIGHT_SAVING_TIME_ZONE_ID_NOT_SET);
        }
        return daylightSavingTime;
    }

    public static final Parcelable.Creator<DayLightSavingTime> CREATOR = new Parcelable.Creator<DayLightSavingTime>() {
        @Override
        public DayLightSavingTime createFromParcel(Parcel in) {
            return new DayLightSavingTime(in);
        }

        @Override
        public DayLightSavingTime[] newArray(int size) {
            return new DayLightSavingTime[size];
        }
    };

    public DayLightSavingTime(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads must follow the order in writeToParcel; the version string is read and discarded.
     */
    private void readFromParcel(Parcel parcel) {
        parcel.readString(); // The object Version

        this.firstDateRule = (DayLightSavingTimeRule)parcel.readValue(DayLightSavingTimeRule.class.getClassLoader());
        this.secondDateRule = (DayLightSavingTimeRule)parcel.readValue(DayLightSavingTimeRule.class.getClassLoader());
        this.ruleForDate = parcel.readInt();
        this.dayLightSavingTimeZoneID = parcel.readInt();

        long date1 = parcel.readLong();
        // 0 marks a missing date, and only positive values are restored. A date at or before the
        // epoch therefore reads back as null.
        if(date1 > 0) {
            this.firstSwitchDate = new Date(date1);
        }
        long date2 = parcel.readLong();
        if(date2 > 0) {
            this.secondSitchDate = new Date(date2);
        }
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Any change to this order must be mirrored in readFromParcel.
        parcel.writeString(DB_OBJECT_VERSION_V1); // Add object version as first entry into the byte array

        parcel.writeValue(this.firstDateRule);
        parcel.writeValue(this.secondDateRule);
        parcel.writeInt(ruleForDate);
        parcel.writeInt(dayLightSavingTimeZoneID);

        if(this.firstSwitchDate != null) {
            parcel.writeLong(this.firstSwitchDate.getTime());
        }else {
            parcel.writeLong(0);
        }
        if(this.secondSitchDate != null) {
            parcel.writeLong(this.secondSitchDate.getTime());
        }else {
            parcel.writeLong(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
