package com.ellevio.mobilebanksina.widget.calendar.wheel;

import android.content.Context;

/**
 * Wheel items for the numbers from min to max, shown as plain digits so that they parse back.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter {

    private final int min;
    private final int max;

    public NumericWheelAdapter(Context context, int min, int max, int highlightIndex) {
        super(context, new String[0], highlightIndex);
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    protected String getLabel(int index) {
        return String.valueOf(min + index);
    }
}
