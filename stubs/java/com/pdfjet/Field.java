// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: one form field, values[0] is the
// label and values[1] the value; x is its offset in the form row, and x 0 starts a new row.
// Only the members this app calls.
package com.pdfjet;

public class Field {

    final float x;
    final String[] values;

    public Field(float x, String[] values) {
        this.x = x;
        this.values = values;
    }
}
