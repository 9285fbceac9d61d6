package de.zalderen.fast_connections.model;

import android.content.Context;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The DateUtils class is a helper class for manage the creation of SimpleDateFormat instances.
 *
 */
public class DateUtils {
    /** Separator between date and time. */
    public static final String DATE_TIME_SEPARATOR = " - ";
    // --- Fields ---------------------------------------------------------------- //
    /** Singleton instance. */
    private static DateUtils instance;

    /** SimpleDateFormat to convert dates. */
    private DateFormat dateFormat;
    /** SimpleDateFormat to convert time. */
    private DateFormat timeFormat;
    /** Calendar for parsing {@link #dateFormat}. */
    private Calendar dateCalendar;
    /** Calendar for parsing {@link #timeFormat}. */
    private Calendar timeCalendar;

    /** SimpleDateFormat pattern to convert time including seconds. */
    private String timePatternMedium;

    /**
     * Private so that getInstance is the only way to obtain the instance.
     */
    private DateUtils() {
    }

    // --- Properties ------------------------------------------------------------ //

    /**
     * Access to singleton instance.
     */
    public static DateUtils getInstance() {
        // Created lazily on first call without locking.
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }

    // --- Methods --------------------------------------------------------------- //

    /**
     * Set a new context. A {@code null} context clears all formats.
     *
     * @param pContext  The contex ({@link android.app.Activity}).
     */
    public void setContext(final Context pContext) {
        // The formats capture the locale and 12/24-hour setting at call time. A later settings
        // change takes effect only after setContext is called again.
        if (pContext != null) {
            dateFormat = android.text.format.DateFormat.getDateFormat(pContext);
            timeFormat = android.text.format.DateFormat.getTimeFormat(pContext);
            dateCalendar = new GregorianCalendar();
            timeCalendar = new GregorianCalendar();
            if (Build.VERSION.SDK_INT >= 18) {
                // Works only from API level 18
                String timeFormatString;
                if (android.text.format.DateFormat.is24HourFormat(pContext)) {
                    timeFormatString = "Hms";
                } else {
                    timeFormatString = "hmsa";
                }
                // The skeleton names only the fields wanted. The platform chooses their order and
                // separators for the locale.
                timePatternMedium = android.text.format.DateFormat.getBestDateTimePattern(Utility.getCurrentLocale(pContext),
                        timeFormatString);
            } else {
                if (android.text.format.DateFormat.is24HourFormat(pContext)) {
                    timePatternMedium = "HH:mm:ss";
                } else {
                    timePatternMedium = "hh:mm:ss a";
                }
            }
        } else {
            // All fields are reset together so that isContextSet, which checks only dateFormat,
            // matches the real state.
            timePatternMedium = "";
            dateFormat = null;
            timeFormat = null;
            dateCalendar = null;
            timeCalendar = null;
        }
    }

    /**
     * Check if the context is set.
     * @return  {@code true }if the context is set, {@code false} otherwise.
     * @see {@link #setContext(Context)}
     */
    public boolean isContextSet() {
        // dateFormat stands for all fields because setContext assigns or clears them together.
        return (dateFormat != null);
    }

    /**
     * Create a string including date and time in format "dd.MM.yyyy - HH:mm:ss" or "MM/dd/yyy - hh:mm:ss a".
     * @param pDate The time of epoche in milliseconds.
     * @return  The date and time string in current format (Date - Time).
     */
    public synchronized String formatDateTime(final long pDate) {
        // If setContext has not been called with a non-null context, dateFormat is null and this
        // throws NullPointerException. The same applies to the other format and parse methods that
        // use the format fields.
        final Date date = new Date(pDate);
        return getInstance().dateFormat.format(date)
                + DATE_TIME_SEPARATOR
                + getInstance().timeFormat.format(date);
    }

    /**
     * Create a string including time in format "HH:mm:ss" or "hh:mm:ss a".
     * @param pTime The time or epoche in milliseconds.
     * @return  The medium time string in current format (Time).
     */
    public synchronized String formatTimeMedium(final long pTime) {
        // Uses the pattern chosen in setContext, which includes seconds, unlike timeFormat.
        return android.text.format.DateFormat.format(timePatternMedium, pTime).toString();
    }

    /**
     * Create a string including time in the current time format.
     * @param pTime The time or epoche in milliseconds.
     * @return  The time string in current format (Time).
     */
    public synchronized String formatTime(final long pTime) {
        final Date date = new Date(pTime);
        return getInstance().timeFormat.format(date);
    }

    /**
     * Create a string including date in format "dd.MM.yyyy" or "MM/dd/yyyy".
     * @param pDate The time of epoche in milliseconds.
     * @return  The date string in current format (Date).
     */
    public synchronized String formatDate(final long pDate) {
        final Date date = new Date(pDate);
        return getInstance().dateFormat.format(date);
    }

    /**
     * Create a date string with the given pattern.
     * @param pPattern The {@link SimpleDateFormat} pattern.
     * @param pDate The time of epoche in milliseconds.
     * @return  The date string in the given pattern.
     */
    public synchronized String formatDate(final String pPattern, final long pDate) {
        // A new instance per call keeps pPattern out of shared state. Symbols such as month names
        // still follow the default locale.
        final SimpleDateFormat simpleDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        simpleDateFormat.applyPattern(pPattern);
        return simpleDateFormat.format(new Date(pDate));
    }

    /**
     * Create new epoche time from a date and time string in current format "dd.MM.yyyy - HH:mm:ss" or "MM/dd/yy - HH:mm:ss a".
     * @param pDate The date string.
     * @param pTime The time string.
     * @return  The time of epoche in milliseconds.
     */
    public synchronized long parseDateTime(final String pDate, final String pTime) {
        try {
            // Both strings are parsed before either calendar is touched, so a parse failure leaves
            // the calendars unchanged.
            final Date time = getInstance().timeFormat.parse(pTime);
            final Date date = getInstance().dateFormat.parse(pDate);
            getInstance().dateCalendar.setTime(date);
            getInstance().timeCalendar.setTime(time);
            // Only the time-of-day fields are copied from the parsed time. Year, month and day
            // come from pDate.
            getInstance().dateCalendar.set(Calendar.HOUR_OF_DAY, getInstance().timeCalendar.get(Calendar.HOUR_OF_DAY));
            getInstance().dateCalendar.set(Calendar.MINUTE, getInstance().timeCalendar.get(Calendar.MINUTE));
            getInstance().dateCalendar.set(Calendar.SECOND, getInstance().timeCalendar.get(Calendar.SECOND));
            getInstance().dateCalendar.set(Calendar.MILLISECOND, getInstance().timeCalendar.get(Calendar.MILLISECOND));
            return getInstance().dateCalendar.getTimeInMillis();
        } catch (Exception e) {
            // Any exception, including an unset context or a null string, ends up as -1.
            return -1;
        }
    }

    /**
     * Create the time of day in milliseconds from a time string in current format "HH:mm:ss" or "hh:mm:ss AM".
     * @param pTime The time string.
     * @return  The time of day in milliseconds.
     */
    public synchronized long parseTime(final String pTime) {
        try {
            final Date time = getInstance().timeFormat.parse(pTime);
            getInstance().timeCalendar.setTime(time);
            // Milliseconds since midnight, e.g. 13:45:07 gives 13*3600000 + 45*60000 + 7*1000 =
            // 49507000. The maximum stays below 86400000, so int arithmetic does not overflow.
            final long millis = (getInstance().timeCalendar.get(Calendar.HOUR_OF_DAY) * (60 * 60 * 1000)) +
                    (getInstance().timeCalendar.get(Calendar.MINUTE) * (60 * 1000)) +
                    (getInstance().timeCalendar.get(Calendar.SECOND) * (1000)) +
                    getInstance().timeCalendar.get(Calendar.MILLISECOND);
            return millis;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Create new epoche time from a date string in current format "dd.MM.yyyy" or "MM/dd/yyyy".
     * @param pDate The date string.
     * @return  The time of epoche in milliseconds.
     */
    public synchronized long parseDate(final String pDate) {
        try {
            final Date date = getInstance().dateFormat.parse(pDate);
            // The date format has no time fields, so this is the start of the parsed day.
            return date.getTime();
        } catch (Exception e) {
            return -1;
        }
    }
}
