/*
 * Shows each DashboardSettingRoom as a row, with its number in black text and a checkbox that is
 * ticked when the room is selected, using the layout id passed in. The context must be an
 * Activity, since getView casts it to get an inflater.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.room.DashboardSettingRoom;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class DashboardSettingAdapter extends ArrayAdapter<DashboardSettingRoom> {
    int layoutResId;
    Context context;
    List<DashboardSettingRoom> rooms = null;

    public DashboardSettingAdapter(Context context, int textViewResourceId,
                                   List<DashboardSettingRoom> objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        this.context = context;
        this.rooms = objects;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {


        // The row's text and checkbox are set on every call, so a recycled row never keeps an old
        // value.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }


        DashboardSettingRoom room = rooms.get(position);


        SinaTextView textView = (SinaTextView) view
                .findViewById(R.id.textView1);
        textView.setText(room.getNumber());
        textView.setTextColor(context.getResources().getColor(android.R.color.black));

        // The checkbox only reflects isSelected(); nothing here listens for a change, so ticking
        // it does not update the room.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        checkBox.setChecked(room.isSelected());

        return view;
    }


}
