/*
 * Lists IBAN owners in a ListView, one text line per IbanInfo made of the name and fname joined by
 * a space. New rows are inflated from the given layout and cache their name view in an
 * IbanViewHolder tag, so recycled rows reuse it.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.IbanInfo;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class IbanAdapter extends ArrayAdapter<IbanInfo> {

    Activity activity;
    int layoutId;
    List<IbanInfo> items = null;

    /**
     * Holds the single text view of a row, stored as the row's tag.
     */
    private static class IbanViewHolder {
        private SinaTextView nameView;

        public IbanViewHolder(SinaTextView nameView) {
            this.nameView = nameView;
        }
    }

    private ListView listView;

    public IbanAdapter(Activity activity, int layoutId, List<IbanInfo> items, ListView listView) {
        super(activity, layoutId, items);

        this.layoutId = layoutId;
        this.activity = activity;
        this.items = items;
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        IbanViewHolder holder;
        IbanInfo ibanInfo = items.get(position);

        // Inflation and tagging happen only for rows that are not recycled. A recycled row carries
        // its holder in its tag.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            SinaTextView nameView = (SinaTextView) row.findViewById(R.id.name);


            holder = new IbanViewHolder(nameView);

            row.setTag(holder);
        } else {
            holder = (IbanViewHolder) row.getTag();
        }

        // Plain string concatenation: for example, a name A and an fname B show as "A B". A null
        // part prints as the text null.
        holder.nameView.setText(ibanInfo.getName() + " " + ibanInfo.getFname());
        // The size is in sp and is set again on every bind along with the text.
        holder.nameView.setTextSize(14f);

        return row;
    }


}
