/*
 * Renders SoodDateBean titles in a spinner, both in the closed view and in the drop-down list.
 * Each method inflates the caller's layout only when no view is offered for reuse, then writes the
 * bean's title into textView1 in black.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.SoodDateBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class SoodDateSpinnerAdapter extends ArrayAdapter<SoodDateBean> {

    Context context = null;
    int layoutRes = 0;
    List<SoodDateBean> items = null;

    public SoodDateSpinnerAdapter(Context context, int layoutRes, List<SoodDateBean> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The context must be an Activity, since its inflater is reached through a cast; any
            // other Context throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);
        }
        SoodDateBean item = items.get(position);
        SinaTextView textView = (SinaTextView) convertView
                .findViewById(R.id.textView1);
        textView.setText(item.getTitle());
        textView.setTextColor(context.getResources().getColor(android.R.color.black));
        textView.markInitialized();
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);
        }
        SoodDateBean item = items.get(position);

        // The closed view is filled only for row_spinner. With any other layout, the inflated or
        // reused view comes back as the layout or an earlier bind left it, while getDropDownView
        // always binds textView1.
        if (layoutRes == R.layout.row_spinner) {
            SinaTextView textView = (SinaTextView) convertView
                    .findViewById(R.id.textView1);
            textView.setText(item.getTitle());
            textView.setTextColor(context.getResources().getColor(android.R.color.black));
            textView.markInitialized();
        }
        return convertView;
    }

}
