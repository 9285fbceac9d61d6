// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// The vertical axis a series is scaled on.
package com.steema.teechart.styles;

public enum VerticalAxis {
    LEFT, RIGHT
}
