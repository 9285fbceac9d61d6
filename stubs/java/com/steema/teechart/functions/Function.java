// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// Base of the functions that compute a series' points from its data source series.
package com.steema.teechart.functions;

import com.steema.teechart.Chart;
import com.steema.teechart.styles.Series;

public abstract class Function {

    protected final Chart chart;

    protected Function(Chart chart) {
        this.chart = chart;
    }

    /** Fills target (already cleared) from source. */
    public abstract void calculate(Series source, Series target);
}
