// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// What a ChartMotionListener is told about: the chart that zoomed, unzoomed or scrolled.
package com.steema.teechart.events;

public class ChartEvent {

    private final Object source;

    public ChartEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
