/*
 * Shows a list of ContactRoom entries as one text line each, with the name and family joined by a
 * single space and drawn in black, in whatever row layout the caller passes.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.ActionCallback;
import com.ellevio.mobilebanksina.model.room.ContactRoom;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class ContactAdapter extends ArrayAdapter<ContactRoom> {
    int layoutResId;
    Activity activity;
    List<ContactRoom> contacts = null;
    private ActionCallback listener = null;

    /**
     * The resource id is both the row layout to inflate and the one ArrayAdapter holds; that
     * layout must contain a SinaTextView with id textView1.
     */
    public ContactAdapter(Activity activity, int textViewResourceId,
                          List<ContactRoom> objects) {
        super(activity, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        this.activity = activity;
        this.contacts = objects;

    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated only when none is recycled, and the text is rewritten on every
        // call, so a reused row never shows a stale name.
        if (view == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }


        final ContactRoom contact = contacts.get(position);


        SinaTextView textView = (SinaTextView) view
                .findViewById(R.id.textView1);
        textView.setText(contact.getName() + " " + contact.getFamily());
        textView.setTextColor(activity.getResources().getColor(android.R.color.black));
        textView.markInitialized();

        return view;
    }


}
