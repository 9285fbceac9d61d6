package de.zalderen.artprogressdialog.model;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/**
 * The bar of a progress type SweetAlertDialog. Progress is a fraction from 0 to 1. Values set
 * before the dialog has its views are kept and applied when the bar is attached.
 */
public class ProgressHelper {

    /**
     * Steps of the ProgressBar for the fraction 1.
     */
    private static final int BAR_STEPS = 1000;

    private ProgressBar progressBar;
    private float progress;
    private boolean linear;
    private int barColor;
    private boolean barColorSet;

    /**
     * Attaches the dialog's bar (null detaches it) and shows the stored values on it.
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (progressBar != null) {
            progressBar.setMax(BAR_STEPS);
            setLinear(linear);
            if (barColorSet) {
                setBarColor(barColor);
            }
            setInstantProgress(progress);
        }
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        barColorSet = true;
        if (progressBar != null) {
            progressBar.setProgressTintList(ColorStateList.valueOf(barColor));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(barColor));
        }
    }

    /**
     * true: the bar shows the progress value; false: it runs without a value.
     */
    public void setLinear(boolean linear) {
        this.linear = linear;
        if (progressBar != null) {
            progressBar.setIndeterminate(!linear);
        }
    }

    /**
     * Sets the fraction at once, without animating the bar.
     */
    public void setInstantProgress(float progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(Math.round(this.progress * BAR_STEPS));
        }
    }

    public float getProgress() {
        return progress;
    }
}
