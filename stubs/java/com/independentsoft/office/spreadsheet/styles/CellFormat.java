// Stand-in for the IndependentSoft spreadsheet library (com.independentsoft.office.spreadsheet.styles):
// the format of a cell, here only its font. Only the members this app calls.
package com.independentsoft.office.spreadsheet.styles;

import com.independentsoft.office.spreadsheet.Font;

public class CellFormat {

    private Font font;

    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }
}
