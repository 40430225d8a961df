package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's {@code AxisBase} (v2 API; the library is not served by Maven
 * Central): the grid and axis line styling shared by both axes, kept as set.
 */
public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private int axisLineColor;
    private int gridColor;
    private float gridLineWidth;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }
}
