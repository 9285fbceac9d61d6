// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: the A4 page sizes in points.
// Only the members this app calls.
package com.pdfjet;

public final class A4 {

    public static final float[] PORTRAIT = new float[] {595.0f, 842.0f};
    public static final float[] LANDSCAPE = new float[] {842.0f, 595.0f};

    private A4() {
    }
}
