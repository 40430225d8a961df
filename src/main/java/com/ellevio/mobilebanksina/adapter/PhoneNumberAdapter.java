/*
 * Shows a plain list of strings, one per row, in textView1 in black; the branch adapter uses it
 * for the numbers split from a branch's phone field.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class PhoneNumberAdapter extends ArrayAdapter<String> {
    List<String> phoneNumbers = null;
    Context context = null;
    int layoutResId = 0;

    public PhoneNumberAdapter(Context context, int layoutResId, List<String> objects) {
        super(context, layoutResId, objects);

        this.layoutResId = layoutResId;
        this.context = context;
        this.phoneNumbers = objects;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // The context must be an Activity because it is cast to one to get the inflater; a
            // recycled row is reused as it is, with only its text rewritten.
            row = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        }

        SinaTextView textView = (SinaTextView) row.findViewById(R.id.textView1);
        textView.setText(phoneNumbers.get(position));
        textView.setTextColor(context.getResources().getColor(
                android.R.color.black));
        return row;
    }

}
