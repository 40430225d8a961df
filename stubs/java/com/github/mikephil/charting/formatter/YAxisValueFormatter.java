package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Stand-in for MPAndroidChart's {@code YAxisValueFormatter} (v2 API; the library is not served
 * by Maven Central): turns a y axis value into its label.
 */
public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
