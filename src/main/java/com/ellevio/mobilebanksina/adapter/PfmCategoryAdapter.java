/*
 * Displays PFM categories either as spinner entries (row_spinner) or as manageable rows with a
 * color swatch, title, type and remove button (row_pfm_category); the layout id passed in decides
 * which. The remove button reports the category through the TransactionCallback set by
 * setListener. If setDialog received a dialog, the button then closes it. Both getView and
 * getDropDownView cast the context to Activity to inflate, so the adapter must be built with an
 * Activity.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.TransactionCallback;
import com.ellevio.mobilebanksina.model.room.PFMCategoryRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class PfmCategoryAdapter extends ArrayAdapter<PFMCategoryRoom> {

    int resource;
    Context context;
    Dialog dialog;
    TransactionCallback listener;
    List<PFMCategoryRoom> items = null;

    public PfmCategoryAdapter(Context context, int resource, List<PFMCategoryRoom> items) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.items = items;
    }

    /**
     * Used only as a flag: when it is non-null, a removal also dismisses through
     * AppUtils.dismissDialog.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Must be called before any remove button is tapped, since the click handler calls the
     * listener without a null check.
     */
    public void setListener(TransactionCallback listener) {
        this.listener = listener;
    }

    /**
     * Spinners call this for their opened list. It binds only row_spinner layouts, the same way as
     * that branch of getView.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(resource, parent, false);
        }
        PFMCategoryRoom pfm = items.get(position);

        if (resource == R.layout.row_spinner) {
            SinaTextView text = (SinaTextView) view.findViewById(R.id.textView1);
            text.setText(pfm.getTitle());
            text.setTextColor(context.getResources().getColor(android.R.color.black));
            text.markInitialized();
        }
        return view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(resource, parent, false);
        }
        final PFMCategoryRoom pfm = items.get(position);

        if (resource == R.layout.row_pfm_category) {

            ImageView color = (ImageView) view.findViewById(R.id.category_color);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // every stored color must be in a form such as "#RRGGBB".
            ColorDrawable d = new ColorDrawable(Color.parseColor(pfm.getColor()));
            color.setImageDrawable(d);

            TextView item = (TextView) view.findViewById(R.id.category);
            item.setTextColor(context.getResources().getColor(android.R.color.black));
            item.setText(pfm.getTitle() + " (" + pfm.getType().toString() + ")");

            ImageView remove = (ImageView) view.findViewById(R.id.removeButton);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is notified before the dialog is dismissed.
                    listener.onCategorySelected(pfm);
                    if (dialog != null) {
                        AppUtils.dismissDialog(context);
                    }
                }
            });
        } else if (resource == R.layout.row_spinner) {
            SinaTextView text = (SinaTextView) view.findViewById(R.id.textView1);
            text.setText(pfm.getTitle());
            text.setTextColor(context.getResources().getColor(android.R.color.black));
            text.markInitialized();
        }
        return view;
    }
}
