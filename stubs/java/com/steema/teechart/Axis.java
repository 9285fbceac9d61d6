// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// One axis: automatic (fitted to its series) until setMinMax fixes its range; the offsets are
// pixel gaps kept free at its two ends.
package com.steema.teechart;

import com.steema.teechart.drawing.ChartFont;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;

public class Axis {

    private final Chart chart;
    private final Grid grid = new Grid();
    private final Labels labels = new Labels();
    private final ChartPen axisPen = new ChartPen(Color.BLACK);
    private boolean visible;
    private boolean automatic = true;
    private double minimum;
    private double maximum;
    private int minimumOffset;
    private int maximumOffset;

    Axis(Chart chart, boolean visible) {
        this.chart = chart;
        this.visible = visible;
    }

    public Grid getGrid() {
        return grid;
    }

    public Labels getLabels() {
        return labels;
    }

    public ChartPen getAxisPen() {
        return axisPen;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        chart.invalidate();
    }

    public void setMinMax(double minimum, double maximum) {
        synchronized (chart) {
            automatic = false;
            this.minimum = Math.min(minimum, maximum);
            this.maximum = Math.max(minimum, maximum);
        }
        chart.invalidate();
    }

    public boolean getAutomatic() {
        return automatic;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public int getMinimumOffset() {
        return minimumOffset;
    }

    public void setMinimumOffset(int offset) {
        this.minimumOffset = offset;
    }

    public int getMaximumOffset() {
        return maximumOffset;
    }

    public void setMaximumOffset(int offset) {
        this.maximumOffset = offset;
    }

    /** Whether a value lies in the range; an automatic axis shows every value. */
    public boolean isInRange(double value) {
        synchronized (chart) {
            return automatic || (value >= minimum && value <= maximum);
        }
    }

    void setAutomatic() {
        automatic = true;
    }

    /** Grid lines at the axis labels; drawEvery 3 draws every third. */
    public static class Grid {

        private boolean visible = true;
        private int drawEvery = 1;

        public boolean getVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public int getDrawEvery() {
            return drawEvery;
        }

        public void setDrawEvery(int drawEvery) {
            this.drawEvery = Math.max(1, drawEvery);
        }
    }

    /** The labels: their font, the date format of a time axis, and line breaks at blanks. */
    public static class Labels {

        private final ChartFont font = new ChartFont(10);
        private String dateTimeFormat = "dd.MM HH:mm";
        private boolean multiLine;

        public ChartFont getFont() {
            return font;
        }

        public String getDateTimeFormat() {
            return dateTimeFormat;
        }

        public void setDateTimeFormat(String format) {
            this.dateTimeFormat = format;
        }

        public boolean getMultiLine() {
            return multiLine;
        }

        public void setMultiLine(boolean multiLine) {
            this.multiLine = multiLine;
        }
    }
}
