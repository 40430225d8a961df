/*
 * Shows the titles of RtgsAndAchReasonBean entries in a drop-down, using textView1 of the given
 * layout for both the selected view and each drop-down row.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.RtgsAndAchReasonBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class ReasonAdapter extends ArrayAdapter<RtgsAndAchReasonBean> {

    List<RtgsAndAchReasonBean> items = null;
    int layoutResId;
    Context context;

    public ReasonAdapter(Context context, int layoutResourceId,
                         List<RtgsAndAchReasonBean> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The drop-down row sets only the title and leaves the text color to the layout, whereas
        // getView also forces black text.
        View v = convertView;

        if (v == null) {
            // Needs an Activity context for the inflater cast. A recycled convertView skips
            // inflation.
            v = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        }
        RtgsAndAchReasonBean bean = items.get(position);
        SinaTextView name = (SinaTextView) v.findViewById(R.id.textView1);
        name.setText(bean.getTitle());
        name.markInitialized();
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        }
        RtgsAndAchReasonBean bean = items.get(position);
        SinaTextView name = (SinaTextView) v.findViewById(R.id.textView1);
        name.setText(bean.getTitle());
        name.setTextColor(context.getResources().getColor(android.R.color.black));
        name.markInitialized();
        return v;
    }


}
