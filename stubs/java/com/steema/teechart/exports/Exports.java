// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// The chart's export formats; only the picture one.
package com.steema.teechart.exports;

import com.steema.teechart.Chart;

public class Exports {

    private final ImageExport image;

    public Exports(Chart chart) {
        image = new ImageExport(chart);
    }

    public ImageExport getImage() {
        return image;
    }
}
