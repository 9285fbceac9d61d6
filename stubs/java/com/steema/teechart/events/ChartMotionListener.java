// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// Told when the user zooms (drags left to right), unzooms (drags right to left) or when the app
// calls TChart.doUnZoomed.
package com.steema.teechart.events;

public interface ChartMotionListener {

    void scrolled(ChartEvent event);

    void zoomed(ChartEvent event);

    void unzoomed(ChartEvent event);
}
