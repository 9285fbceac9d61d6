// Stand-in for the IndependentSoft spreadsheet library (com.independentsoft.office.spreadsheet):
// a merged range of a worksheet given as a reference like "A1:F1". Only the members this app calls.
package com.independentsoft.office.spreadsheet;

public class MergedCell {

    final String reference;

    public MergedCell(String reference) {
        this.reference = reference;
    }
}
