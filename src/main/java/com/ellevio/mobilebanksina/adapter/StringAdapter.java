/*
 * Fills each row's textView1 with the string at that position, in black. Rows are inflated only
 * when no recycled view is offered. The context must be an Activity because its layout inflater is
 * used, and the layout must contain a SinaTextView with that id.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class StringAdapter extends ArrayAdapter<String> {

    private int resource;
    private Context context;
    private List<String> items = null;

    public StringAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled row already holds the layout, so only its text and color are reset.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(resource, parent, false);
        }

        String s = items.get(position);

        SinaTextView text = (SinaTextView) view.findViewById(R.id.textView1);
        text.setText(s);
        text.setTextColor(context.getResources().getColor(android.R.color.black));

        return view;
    }
}
