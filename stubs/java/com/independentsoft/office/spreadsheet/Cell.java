// Stand-in for the IndependentSoft spreadsheet library (com.independentsoft.office.spreadsheet):
// one worksheet cell with a text or number value and an optional format. Only the members this app calls.
package com.independentsoft.office.spreadsheet;

import com.independentsoft.office.spreadsheet.styles.CellFormat;

public class Cell {

    final String text;
    final double number;
    final boolean isNumber;
    CellFormat format;

    /** A text cell; null gives a cell without a value. */
    public Cell(String value) {
        this.text = value;
        this.number = 0;
        this.isNumber = false;
    }

    /** A number cell. */
    public Cell(double value) {
        this.text = null;
        this.number = value;
        this.isNumber = true;
    }

    public void setFormat(CellFormat format) {
        this.format = format;
    }

    public CellFormat getFormat() {
        return format;
    }
}
