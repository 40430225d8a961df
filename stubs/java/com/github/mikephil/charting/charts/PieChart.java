package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/**
 * Stand-in for MPAndroidChart's {@code PieChart} (v2 API; the library is not served by Maven
 * Central): keeps its slices and the hole and centre text settings the app makes; draws nothing.
 */
public class PieChart extends Chart<PieData> {

    private CharSequence centerText = "";
    private boolean drawHoleEnabled = true;
    private int holeColor;
    private float holeRadius;
    private float centerTextSize;
    private int centerTextColor;
    private Typeface centerTextTypeface;
    private boolean usePercentValues;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }
}
