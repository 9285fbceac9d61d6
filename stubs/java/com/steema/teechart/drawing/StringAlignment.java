// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// Where a title sits: NEAR is left, FAR is right.
package com.steema.teechart.drawing;

public enum StringAlignment {
    NEAR, CENTER, FAR
}
