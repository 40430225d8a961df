/*
 * Lists ContactBeanRoom entries; each row shows the full name, the email, a first-letter header
 * and a nested list of the contact's details. getView binds a row through a cached view holder and
 * builds a fresh ContactDetailAdapter for the nested list. It wires the delete, add and edit icons
 * to the MessageDialogCallback, which is also handed to the nested adapter. Whether a header shows
 * depends on the neighbouring entry, so the header grouping follows the list order as given.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.MessageDialogCallback;
import com.ellevio.mobilebanksina.model.ContactBeanRoom;
import com.linearlistview.LinearListView;

import java.util.List;

public final class ContactListAdapter extends BaseAdapter {

    private List<ContactBeanRoom> contacts = null;
    private LayoutInflater inflater = null;
    private Activity activity;

    private MessageDialogCallback listener;

    /**
     * The listener is not checked for null here or in the click handlers, so a null listener
     * throws on the first icon tap.
     */
    public ContactListAdapter(Activity activity, List<ContactBeanRoom> contacts, MessageDialogCallback listener) {

        this.inflater = LayoutInflater.from(activity);
        this.contacts = contacts;
        this.activity = activity;
        this.listener = listener;
    }


    public ContactBeanRoom getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {

        return getContact(position);
    }

    /**
     * Ids are just positions, so they change whenever the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ContactViewHolder holder;

        // The holder is built once per inflated row and stored as its tag, so recycled rows skip
        // the findViewById lookups.
        if (view == null) {
            holder = new ContactViewHolder();

            view = inflater.inflate(R.layout.row_contact, parent, false);

            holder.title = (TextView) view.findViewById(R.id.title);
            holder.email = (TextView) view.findViewById(R.id.email);
            holder.deleteButton = (ImageView) view.findViewById(R.id.delete);
            holder.addButton = (ImageView) view.findViewById(R.id.add);
            holder.editButton = (ImageView) view.findViewById(R.id.edit);
            holder.listView = (LinearListView) view.findViewById(R.id.listview);
            holder.header = (TextView) view.findViewById(R.id.header);
            holder.headerView = (RelativeLayout) view.findViewById(R.id.headerView);


            view.setTag(holder);
        } else
            holder = (ContactViewHolder) view.getTag();

        // SET VALUES
        final ContactBeanRoom contact = contacts.get(position);


        holder.title.setText(contact.name + " " + contact.family);
        holder.email.setText(contact.email);

        String letter = "";

        // An empty name gives a single space as its letter; a null name throws.
        if (contact.name.length() > 0)
            letter += contact.name.charAt(0);
        else
            letter = " ";
        holder.header.setText(letter);
        holder.header.setTextColor(activity.getResources().getColor(android.R.color.white));

        // Show the letter header only where the first letter changes
        if (position > 0) {
            // The earlier row's letter is worked out the same way. Names starting A, A, B show
            // headers at rows 0 and 2 only. The comparison is case-sensitive, so names starting
            // "a" and "A" each get a header, and two empty names in a row share one.
            String previousLetter = "";
            if (contacts.get(position - 1).name.length() > 0)
                previousLetter += contacts.get(position - 1).name.charAt(0);
            else
                previousLetter = " ";
            if (previousLetter.equals(letter))
                holder.headerView.setVisibility(View.GONE);
            else
                holder.headerView.setVisibility(View.VISIBLE);
        } else
            holder.headerView.setVisibility(View.VISIBLE);


        // A new nested adapter is made on every bind, so the detail rows always match this
        // contact, even on a recycled row.
        ContactDetailAdapter adapter = new ContactDetailAdapter(activity, contact.contactDetails, listener, contact);
        holder.listView.setAdapter(adapter);


        // Each handler captures this row's contact, so a tap sends the id of the contact shown
        // now; rebinding replaces the handlers.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirmDeleteContact(contact.id);

            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addContactDetail(contact.name + " " + contact.family, contact.id);

            }
        });


        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.editContact(contact.id);

            }
        });


        return view;
    }


    class ContactViewHolder {
        TextView title;
        TextView email;
        TextView header;
        ImageView deleteButton, addButton, editButton;
        LinearListView listView;
        RelativeLayout headerView;
    }
}
