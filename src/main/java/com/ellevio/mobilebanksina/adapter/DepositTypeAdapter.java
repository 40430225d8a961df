/*
 * Shows each DepositRoom as a two-line row. The first line holds its number; the second holds a
 * fixed prefix followed by the deposit's type and group joined by " | ". Rows are inflated through
 * the Context, which must be an Activity.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class DepositTypeAdapter extends ArrayAdapter<DepositRoom> {

    List<DepositRoom> rooms = null;
    Context context;
    int layoutResource;

    public DepositTypeAdapter(Context context, int layoutResource, List<DepositRoom> rooms) {

        super(context, layoutResource, rooms);

        this.layoutResource = layoutResource;
        this.context = context;
        this.rooms = rooms;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(layoutResource, parent, false);
        }

        // With no list, the freshly inflated or recycled view is returned without any binding.
        if (rooms == null) {
            return view;
        }

        DepositRoom room = rooms.get(position);

        final SinaTextView textView1 = (SinaTextView) view.findViewById(R.id.text1);
        textView1.setText(room.getNumber());
        textView1.setTextColor(context.getResources().getColor(android.R.color.black));
        textView1.markInitialized();

        final SinaTextView textView2 = (SinaTextView) view.findViewById(R.id.text2);
        // getType() and getGroup() must both be non-null here, since toString is called on each.
        textView2.setText("سپرده " + room.getType().toString() + " | " + room.getGroup().toString());
        textView2.setTextColor(context.getResources().getColor(android.R.color.black));
        textView2.markInitialized();

        return view;
    }
}
