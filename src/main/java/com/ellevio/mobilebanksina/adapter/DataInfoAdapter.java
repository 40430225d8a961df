/*
 * Shows DataInfoBean entries in a spinner-like widget by their key, in a SinaTextView with id
 * textView1 inside the given layout. The closed view and the drop-down rows inflate the same
 * layout and reuse recycled rows. Only the closed view forces black text; drop-down rows keep the
 * layout's color. The context must be an Activity, because both methods cast it to get an
 * inflater.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.DataInfoBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class DataInfoAdapter extends ArrayAdapter<DataInfoBean> {
    int layoutResId;
    Context context;
    List<DataInfoBean> items = null;

    public DataInfoAdapter(Context context, int textViewResourceId,
                           List<DataInfoBean> objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        this.context = context;

        this.items = objects;

    }


    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {

        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }


        // The key is rewritten on every call, so a recycled drop-down row shows the current entry.
        DataInfoBean info = items.get(position);


        SinaTextView textView = (SinaTextView) view
                .findViewById(R.id.textView1);
        textView.setText(info.getKey());
        textView.markInitialized();


        return view;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }


        DataInfoBean info = items.get(position);


        SinaTextView textView = (SinaTextView) view
                .findViewById(R.id.textView1);
        textView.setText(info.getKey());
        // Black is set only here, for the view shown while the list is closed.
        textView.setTextColor(context.getResources().getColor(android.R.color.black));
        textView.markInitialized();


        return view;
    }


}
