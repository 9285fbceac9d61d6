// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// The colour a line (here an axis line) is drawn with.
package com.steema.teechart.drawing;

public class ChartPen {

    private Color color;

    public ChartPen(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
