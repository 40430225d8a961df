package com.github.mikephil.charting.interfaces.datasets;

/**
 * Stand-in for MPAndroidChart's {@code ILineDataSet} (v2 API; the library is not served by
 * Maven Central): the type a line chart's data sets are listed under.
 */
public interface ILineDataSet {
}
