// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// An exported chart picture, held as an Android Bitmap.
package com.steema.teechart.drawing;

import android.graphics.Bitmap;

public class Image {

    public Bitmap bitmap;

    public Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
