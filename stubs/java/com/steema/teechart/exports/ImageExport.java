// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// Renders the chart into a new Bitmap of any size, on any thread, also when the chart view is
// not attached to a window.
package com.steema.teechart.exports;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.steema.teechart.Chart;
import com.steema.teechart.drawing.Image;

public class ImageExport {

    private final Chart chart;

    public ImageExport(Chart chart) {
        this.chart = chart;
    }

    public Image image(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        chart.paint(new Canvas(bitmap), width, height);
        return new Image(bitmap);
    }
}
