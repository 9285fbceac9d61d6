// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// A series drawn as a line through its points.
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class FastLine extends Series {

    public FastLine(Chart chart) {
        super(chart);
    }
}
