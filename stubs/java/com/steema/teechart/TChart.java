// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// TChart is the Android View showing a Chart. Dragging a rectangle from left to right zooms into
// it (ChartMotionListener.zoomed), dragging from right to left unzooms (unzoomed).
package com.steema.teechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.steema.teechart.drawing.Color;
import com.steema.teechart.events.ChartEvent;
import com.steema.teechart.events.ChartMotionListener;
import com.steema.teechart.exports.Exports;
import com.steema.teechart.styles.Series;

/**
 * Forwards its getters and setters to one Chart built with the screen density. onDraw paints that
 * chart and, while a drag has moved rightward, the rubber-band rectangle over it. When the finger
 * lifts, the horizontal distance from the touch-down point decides what happens: 10 density-scaled
 * pixels or more to the right zooms, as far to the left unzooms, and anything shorter runs
 * performClick.
 */
public class TChart extends View {

    private final Chart chart;
    private final Paint rubberBand = new Paint();
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    private boolean dragging;

    public TChart(Context context) {
        super(context);
        chart = new Chart(this, context.getResources().getDisplayMetrics().density);
        rubberBand.setStyle(Paint.Style.STROKE);
        rubberBand.setColor(0xFF606060);
    }

    public Chart getChart() {
        return chart;
    }

    public Chart.Zoom getZoom() {
        return chart.getZoom();
    }

    public Chart.Aspect getAspect() {
        return chart.getAspect();
    }

    public Chart.Walls getWalls() {
        return chart.getWalls();
    }

    public Chart.Legend getLegend() {
        return chart.getLegend();
    }

    public Chart.Title getHeader() {
        return chart.getHeader();
    }

    public Chart.Title getSubHeader() {
        return chart.getSubHeader();
    }

    public Chart.Axes getAxes() {
        return chart.getAxes();
    }

    public Chart.Panel getPanel() {
        return chart.getPanel();
    }

    public Exports getExport() {
        return chart.getExport();
    }

    public void setBackground(Color color) {
        chart.setBackground(color);
    }

    public Series getSeries(int index) {
        return chart.getSeries(index);
    }

    public int getSeriesCount() {
        return chart.getSeriesCount();
    }

    public void addChartMotionListener(ChartMotionListener listener) {
        chart.addChartMotionListener(listener);
    }

    public void doUnZoomed(ChartEvent event) {
        chart.doUnZoomed(event);
    }

    public void doInvalidate() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.paint(canvas, getWidth(), getHeight());
        if (dragging && moveX > downX) {
            canvas.drawRect(downX, Math.min(downY, moveY), moveX, Math.max(downY, moveY), rubberBand);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = moveX = event.getX();
                downY = moveY = event.getY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                float dx = event.getX() - downX;
                float minimum = 10 * getResources().getDisplayMetrics().density;
                if (dx >= minimum) {
                    chart.zoom(downX, downY, event.getX(), event.getY(), getWidth(), getHeight());
                } else if (dx <= -minimum) {
                    chart.doUnZoomed(new ChartEvent(this));
                } else {
                    performClick();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
