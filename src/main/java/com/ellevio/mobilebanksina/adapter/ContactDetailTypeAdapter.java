/*
 * Feeds ContactDetailType values to a spinner-like widget, showing each value's toString() in a
 * SinaTextView. getDropDownView always fills the text. getView fills it only when the layout is
 * row_spinner; with any other layout the closed view is inflated but left as the layout defines
 * it. The context must be an Activity, because both methods cast it to get an inflater.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class ContactDetailTypeAdapter extends ArrayAdapter<ContactDetailRoom.ContactDetailType> {
    int layoutResId;
    Context context;
    List<ContactDetailRoom.ContactDetailType> types = null;

    public ContactDetailTypeAdapter(Context context, int textViewResourceId,
                                    List<ContactDetailRoom.ContactDetailType> objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        this.context = context;

        this.types = objects;

    }


    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {

        // The cast throws ClassCastException if the adapter was built with a context that is not
        // an Activity.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }


        ContactDetailRoom.ContactDetailType type = types.get(position);


        SinaTextView textView = (SinaTextView) view
                .findViewById(R.id.textView1);
        textView.setText(type.toString());
        textView.setTextColor(context.getResources().getColor(android.R.color.black));
        textView.markInitialized();


        return view;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }


        ContactDetailRoom.ContactDetailType type = types.get(position);


        // For example, when built with row_spinner the closed view shows the selected type's name;
        // when built with another layout, getView never touches textView1.
        if (layoutResId == R.layout.row_spinner) {
            SinaTextView textView = (SinaTextView) view
                    .findViewById(R.id.textView1);
            textView.setText(type.toString());
            textView.setTextColor(context.getResources().getColor(android.R.color.black));
            textView.markInitialized();
        }


        return view;
    }


}
