package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Stand-in for MPAndroidChart's {@code ComponentBase} (v2 API; the library is not served by Maven
 * Central): the on/off switch and text styling shared by legends and axes, kept as set.
 */
public abstract class ComponentBase {

    private boolean enabled = true;
    private Typeface typeface;
    private int textColor;
    private float textSize;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }
}
