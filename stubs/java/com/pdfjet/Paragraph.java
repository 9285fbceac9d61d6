// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: text lines that a TextColumn
// wraps and aligns together. Only the members this app calls.
package com.pdfjet;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {

    final List<TextLine> lines = new ArrayList<>();
    int alignment = Align.LEFT;

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void add(TextLine textLine) {
        lines.add(textLine);
    }
}
