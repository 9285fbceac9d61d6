// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// The x or y values of a series; count is the number held.
package com.steema.teechart.styles;

import java.util.Arrays;

public class ValueList {

    public int count;
    private double[] values = new double[64];
    private boolean dateTime;

    public void setDateTime(boolean dateTime) {
        this.dateTime = dateTime;
    }

    public boolean getDateTime() {
        return dateTime;
    }

    public double getValue(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("index " + index + ", count " + count);
        }
        return values[index];
    }

    /** The smallest value, 0 when empty. */
    public double getMinimum() {
        if (count == 0) {
            return 0;
        }
        double min = values[0];
        for (int i = 1; i < count; i++) {
            min = Math.min(min, values[i]);
        }
        return min;
    }

    /** The largest value, 0 when empty. */
    public double getMaximum() {
        if (count == 0) {
            return 0;
        }
        double max = values[0];
        for (int i = 1; i < count; i++) {
            max = Math.max(max, values[i]);
        }
        return max;
    }

    void add(double value) {
        if (count == values.length) {
            values = Arrays.copyOf(values, count * 2);
        }
        values[count++] = value;
    }

    void clear() {
        count = 0;
    }
}
