// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// Reduces the visible points of the source series (the bottom axis range) to at most the
// displayed point count: up to that count every point is kept, above it the points are split into
// count / 4 groups and each group keeps its first, minimum, maximum and last point in x order.
package com.steema.teechart.functions;

import com.steema.teechart.Chart;
import com.steema.teechart.styles.Series;
import com.steema.teechart.styles.ValueList;

public class DownSampling extends Function {

    private int displayedPointCount = 1000;
    private DownSamplingMethod method = DownSamplingMethod.MINMAXFIRSTLAST;

    public DownSampling(Chart chart) {
        super(chart);
    }

    public void setDisplayedPointCount(int count) {
        this.displayedPointCount = count;
    }

    public void setMethod(DownSamplingMethod method) {
        this.method = method;
    }

    @Override
    public void calculate(Series source, Series target) {
        int first = source.getFirstVisible();
        int last = source.getLastVisible();
        if (first < 0 || last < first) {
            return;
        }
        ValueList x = source.getXValues();
        ValueList y = source.getYValues();
        int n = last - first + 1;
        if (n <= displayedPointCount || displayedPointCount < 4) {
            for (int i = first; i <= last; i++) {
                target.add(x.getValue(i), y.getValue(i));
            }
            return;
        }
        int groups = displayedPointCount / 4;
        for (int g = 0; g < groups; g++) {
            int lo = first + (int) ((long) g * n / groups);
            int hi = first + (int) ((long) (g + 1) * n / groups) - 1;
            int min = lo;
            int max = lo;
            for (int i = lo; i <= hi; i++) {
                if (y.getValue(i) < y.getValue(min)) {
                    min = i;
                }
                if (y.getValue(i) > y.getValue(max)) {
                    max = i;
                }
            }
            int[] keep = {lo, Math.min(min, max), Math.max(min, max), hi};
            int previous = -1;
            for (int i : keep) {
                if (i != previous) {
                    target.add(x.getValue(i), y.getValue(i));
                    previous = i;
                }
            }
        }
    }
}
