// Stand-in for the IndependentSoft spreadsheet library (com.independentsoft.office.spreadsheet):
// a cell font (name, size, bold, italic). Only the members this app calls.
package com.independentsoft.office.spreadsheet;

public class Font {

    String name;
    double size;
    boolean bold;
    boolean italic;

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }
}
