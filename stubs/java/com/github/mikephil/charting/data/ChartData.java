package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's {@code ChartData} (v2 API; the library is not served by Maven
 * Central): the x labels and data sets of a chart, with the value styling the app sets. It keeps
 * what it is given; nothing draws it.
 */
public abstract class ChartData<T> {

    private final List<String> xVals;
    private final List<T> dataSets;
    private boolean drawValues = true;
    private Typeface valueTypeface;
    private ValueFormatter valueFormatter;
    private int valueTextColor;
    private float valueTextSize;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
