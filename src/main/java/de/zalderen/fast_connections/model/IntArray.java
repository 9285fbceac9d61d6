/*
 * Collects ints in an array that doubles its capacity when full, and hands back a trimmed copy of
 * the added values, or null when none were added.
 */
package de.zalderen.fast_connections.model;

import android.support.annotation.Nullable;

public class IntArray {

    private int[] data;
    private int used;

    private void grow() {
        // Doubling needs a positive starting capacity, because a zero-length array stays zero
        // after doubling.
        int[] newArray = new int[data.length * 2];
        System.arraycopy(data, 0, newArray, 0, data.length);
        data = null;
        data = newArray;
    }

    public IntArray(int pMaxLength) {
        data = new int[pMaxLength];
        used = 0;
    }

    public void add(int pInt) {
        if (used >= data.length) {
            grow();
        }
        data[used++] = pInt;
    }

    public void add(int[] pInts) {
        for (int value : pInts) {
            add(value);
        }
    }

    @Nullable
    public int[] getValueArray() {
        int[] result;
        if (used > 0) {
            result = new int[used];
            System.arraycopy(data, 0, result, 0, result.length);
        } else {
            result = null;
        }
        return result;
    }

}
