// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: paragraph alignments.
// Only the members this app calls.
package com.pdfjet;

public final class Align {

    public static final int LEFT = 0x00000000;
    public static final int CENTER = 0x00100000;

    private Align() {
    }
}
