/*
 * Feeds a ListView with help entries, showing each one's title, description, icon resource and a
 * screenshot image. Each new row caches its four views in a HelpViewHolder stored as the row's
 * tag, so recycled rows skip the lookups. Picasso loads the screenshot at a fixed size given in
 * dp, and any exception while the load is set up is logged instead of ending getView. The ListView
 * passed in is only handed back by getListView.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.Help;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class HelpAdapter extends ArrayAdapter<Help> {

    /**
     * Caches the four views of one inflated row. It is attached to the row with setTag.
     */
    private static class HelpViewHolder {
        private SinaTextView titleView, descView;
        private ImageView iconView, bigImageView;

        public HelpViewHolder(SinaTextView titleView, SinaTextView descView, ImageView iconView, ImageView bigImageView) {
            this.titleView = titleView;
            this.descView = descView;
            this.iconView = iconView;
            this.bigImageView = bigImageView;
        }
    }

    Activity activity;
    int layoutId;
    /**
     * The same list is given to ArrayAdapter's constructor, and getView indexes this field
     * directly.
     */
    List<Help> items = null;
    private ListView listView;

    public HelpAdapter(Activity activity, int layoutId, List<Help> items, ListView listView) {
        super(activity, layoutId, items);
        this.layoutId = layoutId;
        this.activity = activity;
        this.items = items;
        this.listView = listView;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HelpViewHolder holder;
        Help help = items.get(position);

        // A null convertView means no row is being recycled, so only then is the layout inflated
        // and the holder created and tagged.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            SinaTextView titleView = (SinaTextView) row.findViewById(R.id.title);
            SinaTextView descView = (SinaTextView) row.findViewById(R.id.desc);
            ImageView iconView = (ImageView) row.findViewById(R.id.image);
            ImageView bigImageView = (ImageView) row.findViewById(R.id.imagebig);

            holder = new HelpViewHolder(titleView, descView, iconView, bigImageView);

            row.setTag(holder);
        } else {
            // A recycled row always carries the holder set when it was inflated here.
            holder = (HelpViewHolder) row.getTag();
        }

        holder.descView.setText(help.getDesc());
        holder.titleView.setText(help.getTitle());

        // getIcon supplies a drawable resource id, not an image path.
        holder.iconView.setImageResource(help.getIcon());


        try {
            // Picasso's resize takes pixels, so the 270 by 480 dp target is converted first to
            // keep the same physical size on every screen density.
            int width = AppUtils.dpToPx(activity, 270f);
            int height = AppUtils.dpToPx(activity, 480f);
            Picasso.get().load(help.getScreenshot()).resize(width, height).into(holder.bigImageView);

        } catch (Exception e) {
            // When setup fails, the row is still returned, with its text set and its screenshot
            // left as it was.
            AppUtils.logException(e);

        }

        return row;
    }
}
