package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's {@code Highlight} (v2 API; the library is not served by Maven
 * Central): only named in the selection listener's signature; the stand-in charts take no taps,
 * so none is made.
 */
public class Highlight {
}
