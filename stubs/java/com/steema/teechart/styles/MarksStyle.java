// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// What a point's mark shows: VALUE the y value, XY the time and the y value.
package com.steema.teechart.styles;

public enum MarksStyle {
    VALUE, XY
}
