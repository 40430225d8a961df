package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's {@code ViewPortHandler} (v2 API; the library is not served by
 * Maven Central): only named in a formatter's signature; the stand-in charts draw nothing, so it
 * holds nothing.
 */
public class ViewPortHandler {
}
