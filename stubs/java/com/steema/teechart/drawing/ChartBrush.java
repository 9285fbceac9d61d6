// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// The colour a series is drawn with.
package com.steema.teechart.drawing;

public class ChartBrush {

    private Color color;

    public ChartBrush(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
