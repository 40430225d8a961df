/*
 * Draws a list of card services, each row showing a service title and an icon taken from a
 * drawable resource id. It uses a view holder so that a recycled row only has its text and image
 * replaced.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.CardServiceBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class CardServiceAdapter extends ArrayAdapter<CardServiceBean> {
    List<CardServiceBean> services = null;
    int layoutResId = 0;
    Activity activity = null;

    public CardServiceAdapter(Activity context, int layoutResId, List<CardServiceBean> objects) {
        super(context, layoutResId, objects);

        this.layoutResId = layoutResId;
        this.activity = context;
        this.services = objects;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        CardServiceHolder holder = null;
        // Read before the row is prepared, so the position must lie within the list given at
        // construction.
        CardServiceBean service = services.get(position);

        // A new row finds its title and icon views once and keeps them in its tag; a recycled row
        // gets them back from the tag, so every row passed back here must have been made by this
        // method.
        if (row == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            row = layoutInflater.inflate(layoutResId, parent, false);

            SinaTextView titleTextView = (SinaTextView) row.findViewById(R.id.nav_drawer_list_row_title);
            ImageView iconImageView = (ImageView) row.findViewById(R.id.nav_drawer_list_row_icon);

            holder = new CardServiceHolder(titleTextView, iconImageView);

            row.setTag(holder);
        } else {
            holder = (CardServiceHolder) row.getTag();
        }

        holder.titleView.setText(service.getTitle());
        // The bean supplies a resource id, which must name an existing drawable.
        holder.iconView.setImageResource(service.getRes_id());

        return row;
    }

    private static class CardServiceHolder {
        private SinaTextView titleView;
        private ImageView iconView;

        public CardServiceHolder(SinaTextView titleView, ImageView iconView) {
            this.titleView = titleView;
            this.iconView = iconView;
        }
    }
}
