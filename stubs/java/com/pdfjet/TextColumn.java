// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: paragraphs wrapped at word
// boundaries into a column of given width, from its top-left corner downwards. Only the members
// this app calls.
package com.pdfjet;

import java.util.ArrayList;
import java.util.List;

public class TextColumn {

    private final List<Paragraph> paragraphs = new ArrayList<>();
    private double x;
    private double y;
    private float width = 300f;
    private float spaceBetweenParagraphs;

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setSpaceBetweenParagraphs(float space) {
        this.spaceBetweenParagraphs = space;
    }

    public void addParagraph(Paragraph paragraph) {
        paragraphs.add(paragraph);
    }

    public void drawOn(Page page) throws Exception {
        layout(page);
    }

    /** The size the paragraphs take: the column width and the height down to the last line. */
    public Dimension getSize() throws Exception {
        return new Dimension(width, (float) (layout(null) - y));
    }

    /** Lays out (and with a page, draws) the paragraphs; gives the y below the last line. */
    private double layout(Page page) throws Exception {
        double top = y;
        for (int p = 0; p < paragraphs.size(); p++) {
            Paragraph paragraph = paragraphs.get(p);
            if (p > 0) {
                top += spaceBetweenParagraphs;
            }
            for (TextLine line : paragraph.lines) {
                Font font = line.font;
                float size = font.size;
                for (String row : wrap(font, size, line.text)) {
                    float rowWidth = font.width(row, size);
                    double left = x;
                    if (paragraph.alignment == Align.CENTER) {
                        left = x + (width - rowWidth) / 2f;
                    }
                    if (page != null) {
                        font.draw(page, row, size, left, top + font.ascent(size), 0);
                    }
                    top += font.height(size);
                }
            }
        }
        return top;
    }

    private List<String> wrap(Font font, float size, String text) throws Exception {
        List<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = row.length() == 0 ? word : row + " " + word;
            if (row.length() > 0 && font.width(candidate, size) > width) {
                rows.add(row.toString());
                row.setLength(0);
                row.append(word);
            } else {
                row.setLength(0);
                row.append(candidate);
            }
        }
        rows.add(row.toString());
        return rows;
    }
}
