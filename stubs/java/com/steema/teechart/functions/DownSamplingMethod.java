// Stand-in for TeeChart for Android (com.steema.teechart): a plain chart view with only the members this app calls.
// How DownSampling reduces a group of points: MINMAXFIRSTLAST keeps each group's first, minimum,
// maximum and last point.
package com.steema.teechart.functions;

public enum DownSamplingMethod {
    MINMAXFIRSTLAST
}
