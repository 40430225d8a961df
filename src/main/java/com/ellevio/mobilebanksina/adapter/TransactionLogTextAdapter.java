/*
 * Displays transaction log entries as plain label and value pairs. Each bind inflates the given
 * layout through the context, cast to Activity, when no recycled view is supplied. It writes the
 * entry type's text plus a colon into the view with id text2 and the value in black into text1. No
 * highlighting, click handling or icons are applied.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class TransactionLogTextAdapter extends ArrayAdapter<TransactionLogBean> {
    private int layoutResource;
    private List<TransactionLogBean> items = null;

    private Context context;

    public TransactionLogTextAdapter(Context c, int layoutResource, List<TransactionLogBean> objects) {
        super(c, layoutResource, objects);
        this.layoutResource = layoutResource;
        context = c;
        this.items = objects;
    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {
        if (conView == null) {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            conView = layoutInflater.inflate(layoutResource, parent, false);
        }

        final TransactionLogBean item = items.get(position);

        // The ids are crossed, label into text2 and value into text1, the same pairing
        // TransactionLogBeanAdapter uses.
        SinaTextView text1Tv = (SinaTextView) conView.findViewById(R.id.text2);
        SinaTextView text2Tv = (SinaTextView) conView.findViewById(R.id.text1);

        ListView data = (ListView) conView.findViewById(R.id.list_data);

        text1Tv.setText(item.type.toString() + ":");
        text2Tv.setText(item.value);
        text2Tv.setTextColor(context.getResources().getColor(android.R.color.black));

        return conView;
    }
}
