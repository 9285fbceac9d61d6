// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: a TrueType font read from a
// stream and embedded (as a subset) in the document, with a current size. Only the members this
// app calls.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Font {

    final PDType0Font font;
    private final float ascent;
    private final float descent;
    private final Map<Integer, Boolean> glyphs = new HashMap<>();
    float size = 12f;

    /**
     * Reads a TrueType font. codePage -1 (Unicode) is the only one the app uses; the font is always
     * embedded, as a subset of the glyphs drawn.
     */
    public Font(PDF pdf, InputStream inputStream, int codePage, boolean embed) throws Exception {
        try {
            font = PDType0Font.load(pdf.document, inputStream, true);
        } finally {
            inputStream.close();
        }
        PDFontDescriptor descriptor = font.getFontDescriptor();
        float a = descriptor != null ? descriptor.getAscent() : 0f;
        float d = descriptor != null ? descriptor.getDescent() : 0f;
        ascent = a > 0 ? a : 800f;
        descent = d < 0 ? -d : 200f;
    }

    public void setSize(float size) {
        this.size = size;
    }

    float ascent(float size) {
        return ascent * size / 1000f;
    }

    float descent(float size) {
        return descent * size / 1000f;
    }

    /** Line height: ascent plus descent. */
    float height(float size) {
        return (ascent + descent) * size / 1000f;
    }

    float width(String text, float size) throws IOException {
        return font.getStringWidth(printable(text)) * size / 1000f;
    }

    /** The text with line breaks as blanks and characters the font lacks as '?'. */
    String printable(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isISOControl(cp)) {
                sb.append(' ');
                continue;
            }
            Boolean has = glyphs.get(cp);
            if (has == null) {
                try {
                    font.encode(new String(Character.toChars(cp)));
                    has = true;
                } catch (Exception e) {
                    has = false;
                }
                glyphs.put(cp, has);
            }
            if (has) {
                sb.appendCodePoint(cp);
            } else {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    /** Draws text with its baseline starting at (x, y) in PDFjet coordinates, turned by degrees. */
    void draw(Page page, String text, float size, double x, double y, int degrees) throws IOException {
        String shown = printable(text);
        if (shown.isEmpty()) {
            return;
        }
        PDPageContentStream content = page.content();
        content.beginText();
        content.setFont(font, size);
        if (degrees == 0) {
            content.newLineAtOffset((float) x, page.pdfY(y));
        } else {
            content.setTextMatrix(org.apache.pdfbox.util.Matrix.getRotateInstance(Math.toRadians(degrees), (float) x, page.pdfY(y)));
        }
        content.showText(shown);
        content.endText();
    }
}
