package de.zalderen.drulo.model;

import android.content.Context;
import android.support.annotation.NonNull;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.gps.LocationConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers that turn measurement values into display strings; never instantiated.
 */
public abstract class DruloMeasurementValueFormater {


    /**
     * Method to format the pressureValue to a String
     *
     * @param context       the context
     * @param languageLocal the languageLocal for the number format
     * @param pressureValue the pressureValue to format
     * @param pressureUnit  the pressureUnit to display
     * @return the formatted pressure value with its unit
     */
    public static String formatPreassureValue(@NonNull Context context, @NonNull Locale languageLocal, float pressureValue, int pressureUnit) {
        // 100 = bar, 120 = psi, 150 = meter, anything else = millibar
        switch (pressureUnit) {
            // pressureValue is in millibar. For example, 1500 gives "1.500 bar", or "1,500 bar"
            // with a German locale.
            case 100:
                return String.format(languageLocal, "%.3f", pressureValue / 1000) + " " + Utility.getStringValue(context, R.string.unit_bar);
            case 120:
                return String.format(languageLocal, "%.3f", Utility.getPoundForcePerSquareInch(pressureValue)) + " " + Utility.getStringValue(context, R.string.unit_psi);
            case 150:
                return String.format(languageLocal, "%.3f", Utility.getMeter(pressureValue, 1000, 9.8066)) + " " + Utility.getStringValue(context, R.string.unit_meter_short);
            default:
                // Any unknown unit code falls back to showing the raw value in millibar.
                return String.format(languageLocal, "%.3f", pressureValue) + " " + Utility.getStringValue(context, R.string.unit_mbar);
        }
    }

    /**
     * Method to format the measurement duration to a string
     *
     * @param context             the context
     * @param timeStampStart      the measurement start time stamp
     * @param timeStampMeasureEnd the measurement end time stamp
     * @return the duration as "days - hours:minutes:seconds", or the error text if formatting fails
     */
    public static String formatMeasureDuration(@NonNull Context context, long timeStampStart, long timeStampMeasureEnd) {

        String result = "";

        try {
            // The difference is in milliseconds. If end is before start, every part comes out
            // negative.
            long diff = timeStampMeasureEnd - timeStampStart;

            // An int holds about 68 years of seconds, so longer spans overflow.
            int sekunden = (int) (diff / 1000);

            // Days wrap every 365 days, so 366 days shows as 1. For example, 90061 s gives "1 -
            // 1:1:1"; fields are not zero-padded.
            int tage = sekunden % 31536000 / 86400;
            int stunden = sekunden % 86400 / 3600;
            int minuten = sekunden % 3600 / 60;
            int seconds = sekunden % 60 * 1;

            result = tage + " - " + stunden + ":" + minuten + ":" + seconds;

        } catch (Exception e) {
            result = Utility.getStringValue(context, R.string.pc_dialog_titel_error);
        }

        return result;
    }

    /**
     * Method to format the measurement time interval to a string
     *
     * @param date the time of the value
     * @return if the formater gets a null or insufficient Data, the String will be empty
     */
    public static String formatMeasurementIntervalTime(@NonNull Locale languageLocal, Date date) {
        String result = "";
        try {
            // Uses the default time zone. A null date throws inside format and yields "".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", languageLocal);
            result = simpleDateFormat.format(date);
        } catch (Exception e) {
            result = "";
        }

        return result;
    }


    /**
     * Method to format the measurement latitude to a string
     *
     * @param context  the context
     * @param latitude the latitude
     * @return if the latitude is unset (-999), the String will be empty
     */
    public static String formatLatitude(@NonNull Context context, double latitude) {
        String result = "";
        // -999.0 is the unset marker and is compared exactly. A negative value is shown as
        // positive DMS with the south label, so -48.1 shows 48.1 south.
        if (latitude != -999.0) {
            if (latitude < 0) {
                result = LocationConverter.decimalToDMS(latitude * -1) + " " + Utility.getStringValue(context, R.string.dialog_gps_info_south_lable);
            } else {
                result = LocationConverter.decimalToDMS(latitude) + " " + Utility.getStringValue(context, R.string.dialog_gps_info_north_lable);
            }
        }


        return result;
    }

    /**
     * Method to format the measurement longitude to a string
     *
     * @param context   the context
     * @param longitude the longitude
     * @return if the longitude is unset (-999), the String will be empty
     */
    public static String formatLongitude(@NonNull Context context, double longitude) {
        String result = "";

        if (longitude != -999.0) {
            // Same scheme as latitude: -999.0 means unset, and negative values are shown as
            // positive with the west label.
            if (longitude < 0) {
                result = LocationConverter.decimalToDMS(longitude * -1) + " " + Utility.getStringValue(context, R.string.dialog_gps_info_west_lable);
            } else {
                result = LocationConverter.decimalToDMS(longitude) + " " + Utility.getStringValue(context, R.string.dialog_gps_info_east_lable);
            }
        }

        return result;
    }

    /**
     * Method to format the measurement altitude to a string
     *
     * @param context       the context
     * @param languageLocal the languageLocal for the number format
     * @param altitude      the altitude
     * @return the formatted altitude with its unit
     */
    public static String formatAltitude(@NonNull Context context, @NonNull Locale languageLocal, double altitude) {
        // Two decimals with the locale's decimal separator, for example "512.30 m".
        return String.format(languageLocal, "%.2f", altitude) + " " + Utility.getStringValue(context, R.string.unit_meter_short);
    }

    /**
     * Method to trim a String
     *
     * @param text the String to trim
     * @return returns the String trimmed or if the String is null returns a empty String
     */
    public static String getFormatedString(String text) {
        String result = "";
        try {
            // A null text throws here, and the catch turns it into "".
            result = text.trim();
        } catch (Exception e) {
        }

        return result;
    }
}
