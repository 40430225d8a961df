package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's {@code Entry} (v2 API; the library is not served by Maven
 * Central): one value at an x index, with an optional object attached by the caller.
 */
public class Entry {

    private final float val;
    private final int xIndex;
    private Object data;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
