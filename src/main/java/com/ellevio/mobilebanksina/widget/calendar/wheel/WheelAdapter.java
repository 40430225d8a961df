package com.ellevio.mobilebanksina.widget.calendar.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {

    int getItemsCount();

    /**
     * The view of the item at index; convertView may be reused.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * The view shown where the wheel has no item, or null for none.
     */
    View getView(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
