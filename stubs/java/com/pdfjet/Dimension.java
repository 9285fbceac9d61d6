// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: a width and height in points.
// Only the members this app calls.
package com.pdfjet;

public class Dimension {

    private final float width;
    private final float height;

    public Dimension(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
