package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's {@code YAxis} (v2 API; the library is not served by Maven
 * Central): the y axis settings the app makes, kept as set.
 */
public class YAxis extends AxisBase {

    /** Where the y labels go. */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition position;
    private int zeroLineColor;
    private YAxisValueFormatter valueFormatter;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setZeroLineColor(int color) {
        zeroLineColor = color;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
