/*
 * Builds one centred, black, size-18 TextView per index for WheelView, which asks for
 * getItemsCount() indexes. getLabel is the single source of each item's text, so a subclass can
 * replace the array by overriding it together with getItemsCount.
 */
package com.ellevio.mobilebanksina.widget.calendar.wheel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.mobilebanksina.utils.AppUtils;

/**
 * Wheel items from an array of labels. The item at highlightIndex (today's) is shown bold.
 */
public class ArrayWheelAdapter extends AbstractWheelAdapter {

    private final Context context;
    private final String[] items;
    private final int highlightIndex;

    public ArrayWheelAdapter(Context context, String[] items, int highlightIndex) {
        this.context = context;
        this.items = items;
        this.highlightIndex = highlightIndex;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A convertView that is not a TextView is dropped and a new view made; WheelView in this
        // package always passes null, so each call builds a fresh view.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTextSize(18);
        // Only an index equal to highlightIndex is bold, so a highlightIndex outside 0..count-1
        // (for example -1) leaves every item regular.
        view.setTypeface(index == highlightIndex ? AppUtils.getSansBoldTypeface(context) : AppUtils.getSansTypeface(context));
        view.setText(getLabel(index));
        return view;
    }

    protected String getLabel(int index) {
        return items[index];
    }
}
