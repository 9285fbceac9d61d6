package de.zalderen.artprogressdialog.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.zalderen.fast_connections.model.Utility;

/**
 * Small helpers of the dialog library.
 */
public class SweetUtilities {

    /**
     * Returns the drawable resource; the same helper as Utility.getDrawable, so it hands on to it.
     */
    public static Drawable getDrawable(Context context, int drawableId) {
        return Utility.getDrawable(context, drawableId);
    }
}
