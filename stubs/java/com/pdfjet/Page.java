// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: a page; coordinates run from
// the top-left corner downwards as in PDFjet. Only the members this app calls.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.IOException;

public class Page {

    final PDF pdf;
    final PDPage page;
    private PDPageContentStream content;

    public Page(PDF pdf, float[] size) {
        this.pdf = pdf;
        this.page = new PDPage(new PDRectangle(size[0], size[1]));
        pdf.document.addPage(page);
        pdf.pages.add(this);
    }

    public float getWidth() {
        return page.getMediaBox().getWidth();
    }

    public float getHeight() {
        return page.getMediaBox().getHeight();
    }

    /** PDF y (from the bottom) of a PDFjet y (from the top). */
    float pdfY(double y) {
        return (float) (getHeight() - y);
    }

    PDPageContentStream content() throws IOException {
        if (content == null) {
            content = new PDPageContentStream(pdf.document, page, PDPageContentStream.AppendMode.APPEND, true);
        }
        return content;
    }

    void finish() throws IOException {
        if (content != null) {
            content.close();
            content = null;
        }
    }
}
