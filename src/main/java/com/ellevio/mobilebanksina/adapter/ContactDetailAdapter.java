/*
 * Lists the details of one contact, such as card, IBAN, deposit, loan and mobile entries. Each row
 * shows a title, value and description, with an icon chosen by type. Row views are cached in a
 * ViewHolder stored as the view's tag, so findViewById runs only when a row is first inflated.
 * Tapping the value copies it to the clipboard, while the delete and edit icons pass the contact
 * id and the detail id to a MessageDialogCallback.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.MessageDialogCallback;
import com.ellevio.mobilebanksina.model.ContactBeanRoom;
import com.ellevio.mobilebanksina.model.ContactDetailBeanRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.List;

public final class ContactDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ContactDetailBeanRoom> details = null;
    private Activity activity;
    private MessageDialogCallback listener;
    private ContactBeanRoom contact;

    /**
     * Caches the seven child views of one row_contact_detail row, so a recycled row skips repeated
     * lookups.
     */
    class ViewHolder {
        TextView titleView;
        TextView valueView;
        TextView descriptionView;
        TextView descTextView;
        ImageView typeIcon;
        ImageView deleteIcon;
        ImageView editIcon;
    }

    public ContactDetailAdapter(Activity activity, List<ContactDetailBeanRoom> details, MessageDialogCallback listener, ContactBeanRoom contact) {
        inflater = LayoutInflater.from(activity);
        this.details = details;
        this.activity = activity;
        this.listener = listener;
        this.contact = contact;
    }

    public ContactDetailBeanRoom getDetail(int position) {
        return details.get(position);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes and don't stay fixed
        // to one detail.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_contact_detail, parent, false);

            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.valueView = (TextView) convertView.findViewById(R.id.value);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.desc);
            holder.descTextView = (TextView) convertView.findViewById(R.id.desc_tv);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.imageView);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.edit);
            convertView.setTag(holder);

        } else {
            // Every view this adapter recycles came from the branch above, so its tag is always a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        final ContactDetailBeanRoom room = details.get(position);
        // All three texts are reset for each position, so a recycled row never keeps the previous
        // detail's text.
        holder.titleView.setText(room.title);
        holder.valueView.setText(room.value);
        holder.descriptionView.setText(room.description);
        holder.descTextView.setTextColor(activity.getResources().getColor(R.color.color30));

        // Tints the icon view through AppUtils before the type-specific drawable is set below.
        AppUtils.tintImage(activity, holder.typeIcon, R.color.iconColorWhite);

        switch (room.type) {
            case DEPOSIT:
                holder.typeIcon.setImageResource(R.drawable.deposit);
                break;
            case LOAN:
                holder.typeIcon.setImageResource(R.drawable.loan);
                break;
            case MOBILE:
                holder.typeIcon.setImageResource(R.drawable.phone);
                break;
            case IBAN:
                holder.typeIcon.setImageResource(R.drawable.shaba);
                break;
            case CARD:
                // Spaces are removed first, so spaceEvery4 always gets an unspaced value.
                holder.valueView.setText(AppUtils.spaceEvery4(room.value.replaceAll(" ", "")));
                holder.typeIcon.setImageResource(R.drawable.card);
                break;
        }

        // current is the same holder; the anonymous listeners below read valueView through it.
        final ViewHolder current = holder;

        holder.valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text as displayed, so for a CARD row this is the spaceEvery4 output
                // rather than the stored room.value.
                AppUtils.copyToClipboard(current.valueView.getText().toString());
                AppUtils.showMessageRes(activity, R.string.copied, Toast.LENGTH_SHORT);
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // room and contact are captured on each call, so a tap always names the detail
                // most recently bound to this row.
                listener.confirmDeleteContactDetail(contact.id, room.id);
            }
        });

        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact's name and family, joined by one space, are passed as a display name
                // alongside both ids.
                listener.editContactDetail(contact.name + " " + contact.family, contact.id, room.id);
            }
        });

        return convertView;
    }

}
