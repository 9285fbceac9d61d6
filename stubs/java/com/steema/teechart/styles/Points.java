// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// A series drawn as a dot at each point.
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class Points extends Series {

    public Points(Chart chart) {
        super(chart);
    }
}
