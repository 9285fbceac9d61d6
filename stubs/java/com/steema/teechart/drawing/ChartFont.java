// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// Size (scaled by the screen density when drawn) and colour of a chart text.
package com.steema.teechart.drawing;

public class ChartFont {

    private int size;
    private Color color = Color.BLACK;

    public ChartFont(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
