// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: one line of text in a font,
// placed by its baseline start. Only the members this app calls.
package com.pdfjet;

public class TextLine {

    final Font font;
    final String text;
    private double x;
    private double y;
    private int degrees;

    public TextLine(Font font, String text) {
        this.font = font;
        this.text = text == null ? "" : text;
    }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Direction in degrees, counter-clockwise; -90 runs the text downwards. */
    public void setTextDirection(int degrees) {
        this.degrees = degrees;
    }

    public float getWidth() throws Exception {
        return font.width(text, font.size);
    }

    public float getHeight() {
        return font.height(font.size);
    }

    public void drawOn(Page page) throws Exception {
        font.draw(page, text, font.size, x, y, degrees);
    }
}
