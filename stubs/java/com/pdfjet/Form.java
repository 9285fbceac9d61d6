// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: rows of labelled fields, each a
// small label above its value, with a thin line under the value. Only the members this app calls.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.util.ArrayList;
import java.util.List;

public class Form {

    private final List<Field> fields;
    private Font labelFont;
    private Font valueFont;
    private float labelFontSize = 8f;
    private float valueFontSize = 10f;
    private float x;
    private float y;
    private float rowLength = 500f;
    private float rowHeight = 12f;

    public Form(List<Field> fields) {
        this.fields = fields;
    }

    public void setLabelFont(Font font) {
        this.labelFont = font;
    }

    public void setLabelFontSize(float size) {
        this.labelFontSize = size;
    }

    public void setValueFont(Font font) {
        this.valueFont = font;
    }

    public void setValueFontSize(float size) {
        this.valueFontSize = size;
    }

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setRowLength(float rowLength) {
        this.rowLength = rowLength;
    }

    public void setRowHeight(float rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void drawOn(Page page) throws Exception {
        // group the fields into rows: a field at x 0 starts a new row
        List<List<Field>> rows = new ArrayList<>();
        for (Field field : fields) {
            if (rows.isEmpty() || field.x <= 0f) {
                rows.add(new ArrayList<Field>());
            }
            rows.get(rows.size() - 1).add(field);
        }
        float labelHeight = labelFont.height(labelFontSize);
        float rowPitch = labelHeight + rowHeight + 2f;
        PDPageContentStream content = page.content();
        for (int r = 0; r < rows.size(); r++) {
            List<Field> row = rows.get(r);
            double rowTop = y + r * rowPitch;
            for (int f = 0; f < row.size(); f++) {
                Field field = row.get(f);
                float left = x + field.x;
                float right = f + 1 < row.size() ? x + row.get(f + 1).x - 4f : x + rowLength;
                String label = field.values.length > 0 ? field.values[0] : "";
                String value = field.values.length > 1 ? field.values[1] : "";
                labelFont.draw(page, label, labelFontSize, left, rowTop + labelFont.ascent(labelFontSize), 0);
                double boxBottom = rowTop + labelHeight + rowHeight;
                valueFont.draw(page, value, valueFontSize, left + 1f,
                        boxBottom - (rowHeight - valueFont.height(valueFontSize)) / 2f - valueFont.descent(valueFontSize), 0);
                content.setStrokingColor(0.6f, 0.6f, 0.6f);
                content.setLineWidth(0.5f);
                content.moveTo(left, page.pdfY(boxBottom));
                content.lineTo(right, page.pdfY(boxBottom));
                content.stroke();
            }
        }
    }
}
