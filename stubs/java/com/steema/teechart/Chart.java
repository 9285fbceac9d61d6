// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// The chart itself: its series, axes, titles and listeners, and the drawing onto any Canvas (the
// view's or an export Bitmap's). Series are drawn in creation order, FastLine as a line and Points
// as dots; time x values are milliseconds. Legend, walls, 3D and bevel options are only kept.
package com.steema.teechart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.steema.teechart.drawing.ChartFont;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.StringAlignment;
import com.steema.teechart.events.ChartEvent;
import com.steema.teechart.events.ChartMotionListener;
import com.steema.teechart.exports.Exports;
import com.steema.teechart.styles.FastLine;
import com.steema.teechart.styles.MarksStyle;
import com.steema.teechart.styles.Series;
import com.steema.teechart.styles.ValueList;
import com.steema.teechart.styles.VerticalAxis;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lays out and draws the chart on demand. Each paint, and each drag zoom, builds a fresh Frame
 * that places the titles, measures the axis labels, fits the plot rectangle and picks tick steps.
 * The Frame then maps values to pixels and back. Methods that read or change the series list or
 * the axis ranges lock on the chart, so a Frame works from one consistent state. Zoom and unzoom
 * listeners are called after that lock is released. A fixed range set by zoom or setMinMax lasts
 * until doUnZoomed makes the axes automatic again.
 */
public class Chart {

    private static final long[] TIME_STEPS = {1000L, 2000L, 5000L, 10000L, 15000L, 30000L, 60000L, 120000L, 300000L,
            600000L, 900000L, 1800000L, 3600000L, 7200000L, 10800000L, 21600000L, 43200000L, 86400000L, 172800000L,
            604800000L, 2592000000L, 31536000000L};
    private static final int MAX_MARKS = 100;

    private final TChart view;
    private final float density;
    private final List<Series> series = new ArrayList<>();
    private final List<ChartMotionListener> listeners = new CopyOnWriteArrayList<>();
    private final Axes axes = new Axes(this);
    private final Title header = new Title(true);
    private final Title subHeader = new Title(false);
    private final Zoom zoom = new Zoom();
    private final Aspect aspect = new Aspect();
    private final Walls walls = new Walls();
    private final Legend legend = new Legend();
    private final Panel panel = new Panel();
    private final Exports export;
    private Color background = new Color(0xFFFFFFFF);

    Chart(TChart view, float density) {
        this.view = view;
        this.density = density > 0 ? density : 1f;
        export = new Exports(this);
    }

    public Axes getAxes() {
        return axes;
    }

    public Title getHeader() {
        return header;
    }

    public Title getSubHeader() {
        return subHeader;
    }

    public Zoom getZoom() {
        return zoom;
    }

    public Aspect getAspect() {
        return aspect;
    }

    public Walls getWalls() {
        return walls;
    }

    public Legend getLegend() {
        return legend;
    }

    public Panel getPanel() {
        return panel;
    }

    public Exports getExport() {
        return export;
    }

    public void setBackground(Color background) {
        this.background = background;
        invalidate();
    }

    public synchronized void addSeries(Series s) {
        series.add(s);
    }

    /** The series at an index in creation order, null if there is none. */
    public synchronized Series getSeries(int index) {
        return index >= 0 && index < series.size() ? series.get(index) : null;
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public void addChartMotionListener(ChartMotionListener listener) {
        listeners.add(listener);
    }

    /** Redraws the view soon; safe from any thread. */
    public void invalidate() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * Sets all axes back to automatic, tells the listeners, then recomputes the series fed from a
     * data source for the whole range the axes show now.
     */
    public void doUnZoomed(ChartEvent event) {
        synchronized (this) {
            axes.left.setAutomatic();
            axes.right.setAutomatic();
            axes.bottom.setAutomatic();
        }
        ChartEvent e = event != null ? event : new ChartEvent(view);
        for (ChartMotionListener listener : listeners) {
            listener.unzoomed(e);
        }
        for (int i = 0; i < getSeriesCount(); i++) {
            getSeries(i).checkDataSource();
        }
        invalidate();
    }

    /**
     * Zooms to a rectangle given in pixels of a chart of size w x h: the bottom axis always, the
     * vertical axes only when the rectangle is at least 10 dp high. Then tells the listeners.
     */
    void zoom(float x0, float y0, float x1, float y1, int w, int h) {
        synchronized (this) {
            Frame f = new Frame(w, h, new Paint());
            axes.bottom.setMinMax(f.xValue(Math.min(x0, x1)), f.xValue(Math.max(x0, x1)));
            if (Math.abs(y1 - y0) >= 10 * density) {
                float top = Math.min(y0, y1);
                float bottom = Math.max(y0, y1);
                axes.left.setMinMax(f.yValue(bottom, false), f.yValue(top, false));
                if (f.showRight) {
                    axes.right.setMinMax(f.yValue(bottom, true), f.yValue(top, true));
                }
            }
        }
        ChartEvent e = new ChartEvent(view);
        for (ChartMotionListener listener : listeners) {
            listener.zoomed(e);
        }
        invalidate();
    }

    /** Draws the whole chart onto a canvas of the given size. */
    public synchronized void paint(Canvas canvas, int w, int h) {
        canvas.drawColor(background.getRGB());
        if (w <= 0 || h <= 0) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        Frame f = new Frame(w, h, p);
        RectF plot = f.plot;
        float tick = 4 * density;
        float gap = 2 * density;

        // titles
        drawTitle(canvas, p, header, f.headerBase, plot);
        drawTitle(canvas, p, subHeader, f.subHeaderBase, plot);

        // grid
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(Math.max(1f, density / 2f));
        p.setColor(0xFFD0D0D0);
        if (f.showLeft && axes.left.getGrid().getVisible()) {
            for (int i = 0; i < f.leftTicks.length; i += axes.left.getGrid().getDrawEvery()) {
                float y = f.y(f.leftTicks[i], false);
                canvas.drawLine(plot.left, y, plot.right, y, p);
            }
        }
        if (f.showRight && axes.right.getGrid().getVisible()) {
            for (int i = 0; i < f.rightTicks.length; i += axes.right.getGrid().getDrawEvery()) {
                float y = f.y(f.rightTicks[i], true);
                canvas.drawLine(plot.left, y, plot.right, y, p);
            }
        }
        if (f.showBottom && axes.bottom.getGrid().getVisible()) {
            for (int i = 0; i < f.bottomTicks.length; i += axes.bottom.getGrid().getDrawEvery()) {
                float x = f.x(f.bottomTicks[i]);
                canvas.drawLine(x, plot.top, x, plot.bottom, p);
            }
        }

        // axis lines, ticks and labels
        p.setStrokeWidth(density);
        if (f.showLeft) {
            p.setStyle(Paint.Style.STROKE);
            p.setColor(axes.left.getAxisPen().getColor().getRGB());
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, p);
            font(p, axes.left.getLabels().getFont());
            p.setTextAlign(Paint.Align.RIGHT);
            for (double t : f.leftTicks) {
                float y = f.y(t, false);
                canvas.drawLine(plot.left - tick, y, plot.left, y, p);
                canvas.drawText(number(t, f.leftStep), plot.left - tick - gap, y - (p.ascent() + p.descent()) / 2, p);
            }
        }
        if (f.showRight) {
            p.setStyle(Paint.Style.STROKE);
            p.setColor(axes.right.getAxisPen().getColor().getRGB());
            canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, p);
            font(p, axes.right.getLabels().getFont());
            p.setTextAlign(Paint.Align.LEFT);
            for (double t : f.rightTicks) {
                float y = f.y(t, true);
                canvas.drawLine(plot.right, y, plot.right + tick, y, p);
                canvas.drawText(number(t, f.rightStep), plot.right + tick + gap, y - (p.ascent() + p.descent()) / 2, p);
            }
        }
        if (f.showBottom) {
            p.setStyle(Paint.Style.STROKE);
            p.setColor(axes.bottom.getAxisPen().getColor().getRGB());
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, p);
            font(p, axes.bottom.getLabels().getFont());
            p.setTextAlign(Paint.Align.CENTER);
            float line = lineHeight(p);
            for (double t : f.bottomTicks) {
                float x = f.x(t);
                canvas.drawLine(x, plot.bottom, x, plot.bottom + tick, p);
                float base = plot.bottom + tick + gap - p.ascent();
                for (String text : f.bottomLabelLines(t)) {
                    canvas.drawText(text, x, base, p);
                    base += line;
                }
            }
        }

        // series
        canvas.save();
        canvas.clipRect(plot);
        for (Series s : series) {
            if (!s.getActive() || s.getCount() == 0) {
                continue;
            }
            boolean right = s.getVerticalAxis() == VerticalAxis.RIGHT;
            ValueList xs = s.getXValues();
            ValueList ys = s.getYValues();
            p.setColor(s.getBrush().getColor().getRGB());
            if (s instanceof FastLine) {
                Path path = new Path();
                for (int i = 0; i < xs.count; i++) {
                    float x = f.x(xs.getValue(i));
                    float y = f.y(ys.getValue(i), right);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(1.5f * density);
                canvas.drawPath(path, p);
                if (xs.count == 1) {
                    p.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(f.x(xs.getValue(0)), f.y(ys.getValue(0), right), 1.5f * density, p);
                }
            } else {
                p.setStyle(Paint.Style.FILL);
                for (int i = 0; i < xs.count; i++) {
                    canvas.drawCircle(f.x(xs.getValue(i)), f.y(ys.getValue(i), right), 2.5f * density, p);
                }
            }
        }
        canvas.restore();

        // marks
        p.setTextSize(9 * density);
        p.setTextAlign(Paint.Align.LEFT);
        float markLine = lineHeight(p);
        DecimalFormat valueFormat = new DecimalFormat("0.###");
        for (Series s : series) {
            if (!s.getActive() || !s.getMarks().getVisible()) {
                continue;
            }
            boolean right = s.getVerticalAxis() == VerticalAxis.RIGHT;
            ValueList xs = s.getXValues();
            ValueList ys = s.getYValues();
            int drawn = 0;
            for (int i = 0; i < xs.count && drawn < MAX_MARKS; i++) {
                float x = f.x(xs.getValue(i));
                float y = f.y(ys.getValue(i), right);
                if (x < plot.left - 1 || x > plot.right + 1 || y < plot.top - 1 || y > plot.bottom + 1) {
                    continue;
                }
                drawn++;
                List<String> lines = new ArrayList<>();
                String value = valueFormat.format(ys.getValue(i));
                if (s.getMarks().getStyle() == MarksStyle.XY) {
                    String time = xs.getDateTime() ? f.dateFormat.format(new Date((long) xs.getValue(i))) : valueFormat.format(xs.getValue(i));
                    if (s.getMarks().getMultiLine()) {
                        lines.add(time);
                        lines.add(value);
                    } else {
                        lines.add(time + " " + value);
                    }
                } else {
                    lines.add(value);
                }
                float width = 0;
                for (String text : lines) {
                    width = Math.max(width, p.measureText(text));
                }
                float pad = 2 * density;
                RectF box = new RectF(x - width / 2 - pad, y - 6 * density - lines.size() * markLine - 2 * pad,
                        x + width / 2 + pad, y - 6 * density);
                p.setStyle(Paint.Style.FILL);
                p.setColor(0xFFFFFFE0);
                canvas.drawRect(box, p);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(1f);
                p.setColor(0xFF808080);
                canvas.drawRect(box, p);
                canvas.drawLine(x, box.bottom, x, y, p);
                p.setStyle(Paint.Style.FILL);
                p.setColor(0xFF000000);
                float base = box.top + pad - p.ascent();
                for (String text : lines) {
                    canvas.drawText(text, box.left + pad, base, p);
                    base += markLine;
                }
            }
        }
    }

    private void drawTitle(Canvas canvas, Paint p, Title title, float base, RectF plot) {
        if (base < 0) {
            return;
        }
        font(p, title.font);
        p.setStyle(Paint.Style.FILL);
        float x;
        if (title.alignment == StringAlignment.NEAR) {
            p.setTextAlign(Paint.Align.LEFT);
            x = plot.left;
        } else if (title.alignment == StringAlignment.FAR) {
            p.setTextAlign(Paint.Align.RIGHT);
            x = plot.right;
        } else {
            p.setTextAlign(Paint.Align.CENTER);
            x = plot.centerX();
        }
        canvas.drawText(title.text, x, base, p);
    }

    private void font(Paint p, ChartFont font) {
        p.setTextSize(Math.max(1, font.getSize()) * density);
        p.setColor(font.getColor().getRGB());
    }

    private static float lineHeight(Paint p) {
        return Math.max(1f, p.descent() - p.ascent());
    }

    private static String number(double value, double step) {
        int decimals = step >= 1 ? 0 : Math.min(6, (int) Math.ceil(-Math.log10(step) - 1e-9));
        if (Math.abs(value) < step * 1e-6) {
            value = 0;
        }
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }

    private static double niceStep(double range, int maxTicks) {
        if (!(range > 0)) {
            return 1;
        }
        double raw = range / Math.max(1, maxTicks);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        return (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude;
    }

    private static double timeStep(double range, int maxTicks) {
        double raw = range / Math.max(1, maxTicks);
        if (raw < 1000) {
            return niceStep(range, maxTicks);
        }
        for (long step : TIME_STEPS) {
            if (step >= raw) {
                return step;
            }
        }
        return niceStep(range, maxTicks);
    }

    /** Multiples of step in [min, max]; time steps of an hour and more fall on local full hours. */
    private static double[] ticks(double min, double max, double step, boolean localTime) {
        double shift = localTime && step >= 3600000 ? TimeZone.getDefault().getOffset((long) min) : 0;
        double first = Math.ceil((min + shift) / step - 1e-9) * step - shift;
        List<Double> list = new ArrayList<>();
        for (int n = 0; n < 500; n++) {
            double v = first + n * step;
            if (v > max + step * 1e-9) {
                break;
            }
            list.add(v);
        }
        double[] ticks = new double[list.size()];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = list.get(i);
        }
        return ticks;
    }

    private boolean hasSeriesOn(VerticalAxis side) {
        for (Series s : series) {
            if (s.getActive() && s.getVerticalAxis() == side) {
                return true;
            }
        }
        return false;
    }

    /** min and max of an axis: its fixed range or, when automatic, that of its active series. */
    private double[] range(Axis axis, VerticalAxis side) {
        if (!axis.getAutomatic()) {
            double min = axis.getMinimum();
            double max = axis.getMaximum();
            return new double[] {min, max > min ? max : min + 1};
        }
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Series s : series) {
            if (!s.getActive() || s.getCount() == 0 || (side != null && s.getVerticalAxis() != side)) {
                continue;
            }
            ValueList values = side == null ? s.getXValues() : s.getYValues();
            min = Math.min(min, values.getMinimum());
            max = Math.max(max, values.getMaximum());
        }
        if (min > max) {
            return new double[] {0, 1};
        }
        if (min == max) {
            return new double[] {min - 1, max + 1};
        }
        return new double[] {min, max};
    }

    /** The layout of one drawing: plot rectangle, axis ranges and label positions. */
    private final class Frame {

        final RectF plot = new RectF();
        final boolean showLeft;
        final boolean showRight;
        final boolean showBottom;
        final boolean bottomDateTime;
        final SimpleDateFormat dateFormat;
        final double[] bottomRange;
        final double[] leftRange;
        final double[] rightRange;
        final double leftStep;
        final double rightStep;
        final double[] leftTicks;
        final double[] rightTicks;
        final double[] bottomTicks;
        float headerBase = -1;
        float subHeaderBase = -1;

        Frame(int w, int h, Paint p) {
            float marginLeft = (float) (w * panel.marginLeft / 100.0);
            float marginRight = (float) (w * panel.marginRight / 100.0);
            float marginTop = (float) (h * panel.marginTop / 100.0);
            float marginBottom = (float) (h * panel.marginBottom / 100.0);
            float tick = 4 * density;
            float gap = 2 * density;

            float top = marginTop;
            boolean headerShown = header.shows();
            if (headerShown) {
                font(p, header.font);
                headerBase = top - p.ascent();
                top += lineHeight(p);
            }
            if (subHeader.shows()) {
                font(p, subHeader.font);
                if (headerShown && subHeader.alignment != header.alignment) {
                    subHeaderBase = headerBase;
                    top = Math.max(top, marginTop + lineHeight(p));
                } else {
                    subHeaderBase = top - p.ascent();
                    top += lineHeight(p);
                }
            }

            showLeft = axes.left.getVisible();
            showRight = axes.right.getVisible() && hasSeriesOn(VerticalAxis.RIGHT);
            showBottom = axes.bottom.getVisible();
            bottomRange = range(axes.bottom, null);
            leftRange = range(axes.left, VerticalAxis.LEFT);
            rightRange = range(axes.right, VerticalAxis.RIGHT);
            boolean dateTime = false;
            for (Series s : series) {
                dateTime |= s.getXValues().getDateTime();
            }
            bottomDateTime = dateTime;
            dateFormat = new SimpleDateFormat(axes.bottom.getLabels().getDateTimeFormat(), Locale.getDefault());

            font(p, axes.bottom.getLabels().getFont());
            float sampleWidth = 0;
            List<String> sample = bottomLabelLines(bottomRange[0]);
            for (String text : sample) {
                sampleWidth = Math.max(sampleWidth, p.measureText(text));
            }
            float bottomHeight = showBottom ? sample.size() * lineHeight(p) + tick + gap : 0;

            font(p, axes.left.getLabels().getFont());
            float plotTop = top + lineHeight(p) / 2;
            float plotBottom = Math.max(plotTop + 1, h - marginBottom - bottomHeight);
            int verticalTicks = Math.max(2, (int) ((plotBottom - plotTop) / (lineHeight(p) * 2.5f)));
            leftStep = niceStep(leftRange[1] - leftRange[0], verticalTicks);
            leftTicks = ticks(leftRange[0], leftRange[1], leftStep, false);
            float leftWidth = 0;
            if (showLeft) {
                for (double t : leftTicks) {
                    leftWidth = Math.max(leftWidth, p.measureText(number(t, leftStep)));
                }
                leftWidth += tick + gap;
            }
            font(p, axes.right.getLabels().getFont());
            rightStep = niceStep(rightRange[1] - rightRange[0], verticalTicks);
            rightTicks = showRight ? ticks(rightRange[0], rightRange[1], rightStep, false) : new double[0];
            float rightWidth = 0;
            for (double t : rightTicks) {
                rightWidth = Math.max(rightWidth, p.measureText(number(t, rightStep)));
            }
            if (showRight) {
                rightWidth += tick + gap;
            }
            leftWidth = Math.max(leftWidth, sampleWidth / 2);
            rightWidth = Math.max(rightWidth, sampleWidth / 2);
            plot.set(marginLeft + leftWidth, plotTop, Math.max(marginLeft + leftWidth + 1, w - marginRight - rightWidth), plotBottom);

            int horizontalTicks = Math.max(2, (int) (plot.width() / (sampleWidth * 1.4f + 1)));
            double bottomStep = bottomDateTime ? timeStep(bottomRange[1] - bottomRange[0], horizontalTicks)
                    : niceStep(bottomRange[1] - bottomRange[0], horizontalTicks);
            bottomTicks = ticks(bottomRange[0], bottomRange[1], bottomStep, bottomDateTime);
        }

        List<String> bottomLabelLines(double value) {
            String text = bottomDateTime ? dateFormat.format(new Date((long) value)) : new DecimalFormat("0.###").format(value);
            List<String> lines = new ArrayList<>();
            if (axes.bottom.getLabels().getMultiLine()) {
                for (String part : text.split(" ")) {
                    if (!part.isEmpty()) {
                        lines.add(part);
                    }
                }
            }
            if (lines.isEmpty()) {
                lines.add(text);
            }
            return lines;
        }

        private float length(float size, Axis axis) {
            return Math.max(1f, size - axis.getMinimumOffset() - axis.getMaximumOffset());
        }

        float x(double value) {
            return plot.left + axes.bottom.getMinimumOffset()
                    + (float) ((value - bottomRange[0]) / (bottomRange[1] - bottomRange[0]) * length(plot.width(), axes.bottom));
        }

        float y(double value, boolean right) {
            Axis axis = right ? axes.right : axes.left;
            double[] r = right ? rightRange : leftRange;
            return plot.bottom - axis.getMinimumOffset() - (float) ((value - r[0]) / (r[1] - r[0]) * length(plot.height(), axis));
        }

        double xValue(float x) {
            return bottomRange[0] + (x - plot.left - axes.bottom.getMinimumOffset()) / length(plot.width(), axes.bottom)
                    * (bottomRange[1] - bottomRange[0]);
        }

        double yValue(float y, boolean right) {
            Axis axis = right ? axes.right : axes.left;
            double[] r = right ? rightRange : leftRange;
            return r[0] + (plot.bottom - axis.getMinimumOffset() - y) / length(plot.height(), axis) * (r[1] - r[0]);
        }
    }

    /** The left, right and bottom axes; the right one is drawn when visible and a series uses it. */
    public static class Axes {

        final Axis left;
        final Axis right;
        final Axis bottom;

        Axes(Chart chart) {
            left = new Axis(chart, true);
            right = new Axis(chart, false);
            bottom = new Axis(chart, true);
            right.getGrid().setVisible(false);
        }

        public Axis getLeft() {
            return left;
        }

        public Axis getRight() {
            return right;
        }

        public Axis getBottom() {
            return bottom;
        }
    }

    /** A title line above the plot; header and subheader share the line when aligned apart. */
    public static class Title {

        final ChartFont font = new ChartFont(12);
        private boolean visible;
        StringAlignment alignment = StringAlignment.CENTER;
        String text = "";

        Title(boolean visible) {
            this.visible = visible;
        }

        public ChartFont getFont() {
            return font;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setAlignment(StringAlignment alignment) {
            this.alignment = alignment;
        }

        public void setText(String text) {
            this.text = text == null ? "" : text;
        }

        public String getText() {
            return text;
        }

        boolean shows() {
            return visible && !text.isEmpty();
        }
    }

    /** Zoom options; zooming is done by dragging on the view (see TChart). */
    public static class Zoom {

        /**
         * Both flags are stored and never read in this stub. A zoom here jumps straight to its new
         * range, and unzooming always restores the full range. TeeChart itself can animate zooming
         * and keep a history of zoom steps.
         */
        private boolean history;
        private boolean animated;

        public void setHistory(boolean history) {
            this.history = history;
        }

        public void setAnimated(boolean animated) {
            this.animated = animated;
        }
    }

    /** 3D options, kept only: the chart is always drawn flat. */
    public static class Aspect {

        private boolean view3D;
        private boolean orthogonal;

        public void setView3D(boolean view3D) {
            this.view3D = view3D;
        }

        public void setOrthogonal(boolean orthogonal) {
            this.orthogonal = orthogonal;
        }
    }

    /** Chart walls, kept only. */
    public static class Walls {

        private boolean visible;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /** Legend, kept only (not drawn). */
    public static class Legend {

        private boolean visible;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /** The panel margins in percent of the chart size. */
    public static class Panel {

        private final Bevel bevel = new Bevel();
        double marginLeft = 3;
        double marginRight = 3;
        double marginTop = 4;
        double marginBottom = 4;

        public void setMarginBottom(double percent) {
            this.marginBottom = percent;
        }

        public Bevel getBevel() {
            return bevel;
        }
    }

    /** Panel bevel, kept only. */
    public static class Bevel {

        private boolean visible;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
