// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// A point in time; charts keep it as milliseconds since 1970 in their x values.
package com.steema.teechart;

public class DateTime {

    private final long millis;

    public DateTime(long millis) {
        this.millis = millis;
    }

    public double toDouble() {
        return millis;
    }
}
