package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's {@code XAxis} (v2 API; the library is not served by Maven
 * Central): the x axis settings the app makes, kept as set.
 */
public class XAxis extends AxisBase {

    /** Where the x labels go. */
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;
    private float labelRotationAngle;
    private int labelsToSkip;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }
}
