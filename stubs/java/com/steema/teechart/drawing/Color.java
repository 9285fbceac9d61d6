// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// A colour as Android ARGB int.
package com.steema.teechart.drawing;

public class Color {

    public static final Color BLACK = new Color(0xFF000000);

    private final int argb;

    public Color(int argb) {
        this.argb = argb;
    }

    public int getRGB() {
        return argb;
    }
}
