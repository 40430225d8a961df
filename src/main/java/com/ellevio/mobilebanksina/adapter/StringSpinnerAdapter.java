/*
 * Shows plain strings in a spinner through the caller's layout, which must contain a SinaTextView
 * with id textView1. Both views reuse convertView when given one and otherwise inflate the layout
 * with the Activity's inflater.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class StringSpinnerAdapter extends ArrayAdapter<String> {

    Activity activity;
    int layoutRes = 0;
    List<String> items = null;

    public StringSpinnerAdapter(Activity activity, int layoutRes, List<String> items) {
        super(activity, layoutRes, items);
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);
        }
        // items is the list given to the constructor, so a position past its end throws
        // IndexOutOfBoundsException.
        String item = items.get(position);
        SinaTextView textView = (SinaTextView) convertView
                .findViewById(R.id.textView1);
        // Concatenating with an empty string turns a null entry into the text "null" instead of
        // passing null to setText.
        textView.setText(item + "");
        textView.markInitialized();
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);
        }
        String item = items.get(position);
        SinaTextView textView = (SinaTextView) convertView
                .findViewById(R.id.textView1);
        textView.setText(item + "");
        // Only the closed view forces black text; drop-down rows keep the colour set by the
        // layout.
        textView.setTextColor(activity.getResources().getColor(android.R.color.black));
        textView.markInitialized();
        return convertView;
    }

}
