/*
 * Base for wheel adapters that keeps a lazily created list of DataSetObserver instances and
 * supplies a getView returning null, which subclasses can override to build item views.
 */
package com.ellevio.mobilebanksina.widget.calendar.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractWheelAdapter implements WheelAdapter {

    // Observers
    private List<DataSetObserver> dataSetObservers;

    @Override
    public View getView(View convertView, ViewGroup parent){
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created on first registration; duplicates are kept, unregister removes one
        // occurrence, and unregistering does nothing if nothing was ever registered.
        if (dataSetObservers == null) {
            dataSetObservers = new LinkedList<DataSetObserver>();
        }
        dataSetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (dataSetObservers != null) {
            dataSetObservers.remove(observer);
        }
    }

}
