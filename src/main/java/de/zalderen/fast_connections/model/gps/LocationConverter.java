/*
 * Formats a decimal degree value as a degrees, minutes and seconds string, with seconds shown to
 * at most two decimals.
 */
package de.zalderen.fast_connections.model.gps;

import java.text.DecimalFormat;

public class LocationConverter {
    public static final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /**
     * Example: 52.5208 gives 52 degrees, then 0.5208 × 60 = 31.248 gives 31 minutes, then 0.248 ×
     * 60 gives 14.88 seconds, so the result is 52° 31' 14.88".
     */
    public static String decimalToDMS(double d_latitude) {
        double degree = d_latitude;

        double remainder = degree % 1;
        int degrees_int = (int) degree;

        double minutes = remainder * 60;
        int minutes_int = (int) minutes;

        remainder = minutes % 1;
        double seconds = remainder * 60;

        String value = degrees_int + "\u00b0 " + minutes_int + "' " + decimalFormat.format(seconds) + "\"";

        return value;
    }

}
