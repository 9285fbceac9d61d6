// Stand-in for the IndependentSoft spreadsheet library (com.independentsoft.office.spreadsheet):
// a named worksheet holding cells and merged ranges. Only the members this app calls.
package com.independentsoft.office.spreadsheet;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Worksheet {

    final String name;
    /** row -> (column -> cell), both 1-based and sorted as SpreadsheetML wants them. */
    final TreeMap<Integer, TreeMap<Integer, Cell>> rows = new TreeMap<>();
    private final List<MergedCell> mergedCells = new ArrayList<>();

    public Worksheet(String name) {
        this.name = name;
    }

    /**
     * Puts a cell at a 1-based column and row, as the app calls it: set(1, 3, c) is A3,
     * set(2, 3, c) is B3. A cell already there is replaced.
     */
    public void set(int column, int row, Cell cell) {
        if (column < 1 || row < 1) {
            throw new IllegalArgumentException("column and row start at 1");
        }
        TreeMap<Integer, Cell> line = rows.get(row);
        if (line == null) {
            line = new TreeMap<>();
            rows.put(row, line);
        }
        line.put(column, cell);
    }

    public List<MergedCell> getMergedCells() {
        return mergedCells;
    }
}
