// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// A series of (time, value) points on the bottom axis and a left or right axis. A series with a
// data source takes its points from that series (through its function, if any) when
// checkDataSource() is called.
package com.steema.teechart.styles;

import com.steema.teechart.Axis;
import com.steema.teechart.Chart;
import com.steema.teechart.DateTime;
import com.steema.teechart.drawing.ChartBrush;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.functions.Function;

public abstract class Series {

    private static final int[] PALETTE = {0xFFFF0000, 0xFF00A000, 0xFF0000FF, 0xFFFFA000, 0xFF800080, 0xFF008080};

    protected final Chart chart;
    private final ValueList xValues = new ValueList();
    private final ValueList yValues = new ValueList();
    private final Marks marks = new Marks();
    private final ChartBrush brush;
    private boolean active = true;
    private Function function;
    private Series dataSource;
    private VerticalAxis verticalAxis = VerticalAxis.LEFT;
    private int updating;

    protected Series(Chart chart) {
        this.chart = chart;
        brush = new ChartBrush(new Color(PALETTE[chart.getSeriesCount() % PALETTE.length]));
        chart.addSeries(this);
    }

    public ValueList getXValues() {
        return xValues;
    }

    public ValueList getYValues() {
        return yValues;
    }

    public Marks getMarks() {
        return marks;
    }

    public ChartBrush getBrush() {
        return brush;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        chart.invalidate();
    }

    public void setFunction(Function function) {
        this.function = function;
    }

    public void setDataSource(Object dataSource) {
        this.dataSource = (Series) dataSource;
    }

    public VerticalAxis getVerticalAxis() {
        return verticalAxis;
    }

    public void setVerticalAxis(VerticalAxis verticalAxis) {
        this.verticalAxis = verticalAxis;
    }

    public int getCount() {
        return xValues.count;
    }

    public int add(DateTime x, double y) {
        return add(x.toDouble(), y);
    }

    public int add(double x, double y) {
        synchronized (chart) {
            xValues.add(x);
            yValues.add(y);
        }
        if (updating == 0) {
            chart.invalidate();
        }
        return xValues.count - 1;
    }

    public void clear() {
        synchronized (chart) {
            xValues.clear();
            yValues.clear();
        }
        chart.invalidate();
    }

    public void beginUpdate() {
        updating++;
    }

    public void endUpdate() {
        if (updating > 0) {
            updating--;
        }
        if (updating == 0) {
            chart.invalidate();
        }
    }

    /** Recomputes the points from the data source, if there is one. */
    public void checkDataSource() {
        if (dataSource == null) {
            return;
        }
        synchronized (chart) {
            xValues.clear();
            yValues.clear();
            if (function != null) {
                function.calculate(dataSource, this);
            } else {
                for (int i = 0; i < dataSource.getCount(); i++) {
                    xValues.add(dataSource.xValues.getValue(i));
                    yValues.add(dataSource.yValues.getValue(i));
                }
            }
        }
        chart.invalidate();
    }

    /** Index of the first point inside the bottom axis range, -1 if none. */
    public int getFirstVisible() {
        synchronized (chart) {
            Axis bottom = chart.getAxes().getBottom();
            for (int i = 0; i < xValues.count; i++) {
                if (bottom.isInRange(xValues.getValue(i))) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** Index of the last point inside the bottom axis range, -1 if none. */
    public int getLastVisible() {
        synchronized (chart) {
            Axis bottom = chart.getAxes().getBottom();
            for (int i = xValues.count - 1; i >= 0; i--) {
                if (bottom.isInRange(xValues.getValue(i))) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** The labels drawn beside the points. */
    public static class Marks {

        private boolean visible;
        private boolean multiLine;
        private MarksStyle style = MarksStyle.VALUE;

        public boolean getVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean getMultiLine() {
            return multiLine;
        }

        public void setMultiLine(boolean multiLine) {
            this.multiLine = multiLine;
        }

        public MarksStyle getStyle() {
            return style;
        }

        public void setStyle(MarksStyle style) {
            this.style = style;
        }
    }
}
