/*
 * Supplies province names to a drop-down, binding the same way for the selected view and for each
 * drop-down row. Text is filled in only when the layout is row_spinner, and the first position is
 * disabled.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.ProvinceBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class ProvinceAdapter extends ArrayAdapter<ProvinceBean> {

    List<ProvinceBean> items = null;
    int layoutResId;
    Context context;

    public ProvinceAdapter(Context context, int layoutResourceId,
                           List<ProvinceBean> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            // The context must be an Activity for this cast to succeed. A recycled convertView
            // skips inflation.
            v = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        }
        ProvinceBean bean = items.get(position);
        if (layoutResId == R.layout.row_spinner) {
            SinaTextView title = (SinaTextView) v.findViewById(R.id.textView1);
            title.setText(bean.getName());
            title.setTextColor(context.getResources().getColor(android.R.color.black));
            title.markInitialized();
        }
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        }
        ProvinceBean bean = items.get(position);
        if (layoutResId == R.layout.row_spinner) {
            SinaTextView title = (SinaTextView) v.findViewById(R.id.textView1);
            title.setText(bean.getName());
            title.setTextColor(context.getResources().getColor(android.R.color.black));
            title.markInitialized();
        }


        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 reports itself as disabled, so list views treat it as not clickable, and
        // every later position is enabled. With a one-item list, nothing can be picked.
        return position != 0;
    }

}
