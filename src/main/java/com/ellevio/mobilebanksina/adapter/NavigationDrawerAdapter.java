/*
 * Fills the navigation drawer list with NavigationDrawerBean items, each shown as a title and an
 * icon. The icon drawable is wrapped and tinted to match the selection state. Selected items get
 * the color1 background, and unselected items get white, with the text and icon colors swapped
 * between the two states. A row's views are cached in a NavigationDrawerViewHolder kept in its
 * tag. Item ids are just positions.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.NavigationDrawerBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;

public final class NavigationDrawerAdapter extends BaseAdapter {

    private ArrayList<NavigationDrawerBean> items;
    private Activity activity;

    /**
     * Kept as a field but reassigned at the start of each getView, so it only means something
     * during the current call.
     */
    private NavigationDrawerViewHolder viewHolder;

    public NavigationDrawerAdapter(Activity activity, ArrayList<NavigationDrawerBean> items) {

        this.activity = activity;
        this.items = items;
    }

    public ArrayList<NavigationDrawerBean> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids change whenever items are inserted or removed before that
        // position.
        return i;
    }

    @Override
    public View getView(final int position, View listItemView, final ViewGroup viewGroup) {
        // Only new rows are inflated and tagged. A recycled row takes its holder from its tag.
        if (listItemView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItemView = layoutInflater.inflate(R.layout.row_nav_drawer, viewGroup, false);
            viewHolder = new NavigationDrawerViewHolder();
            viewHolder.titleView = (SinaTextView) listItemView.findViewById(R.id.nav_drawer_list_row_title);
            viewHolder.iconView = (ImageView) listItemView.findViewById(R.id.nav_drawer_list_row_icon);
            viewHolder.contentLayout = (RelativeLayout) listItemView.findViewById(R.id.nav_drawer_list_row_content);
            listItemView.setTag(viewHolder);
        } else {
            viewHolder = (NavigationDrawerViewHolder) listItemView.getTag();
        }

        NavigationDrawerBean navigationDrawerBean = items.get(position);
        viewHolder.titleView.setText(navigationDrawerBean.getTitle());

        Drawable icon = activity.getResources().getDrawable(navigationDrawerBean.getIcon());
        // Wrapping makes the setTint call below work on older API levels as well.
        icon = DrawableCompat.wrap(icon);

        int iconColor;
        // Selected rows use iconColorMain for the title and iconColorUnSelected for the icon.
        // Unselected rows use the reverse pair on a white background.
        if (navigationDrawerBean.isSelected()) {
            viewHolder.contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.color1));
            viewHolder.titleView.setTextColor(activity.getResources().getColor(R.color.iconColorMain));

            iconColor = activity.getResources().getColor(R.color.iconColorUnSelected);
        } else {
            viewHolder.contentLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
            viewHolder.titleView.setTextColor(activity.getResources().getColor(R.color.iconColorUnSelected));

            iconColor = activity.getResources().getColor(R.color.iconColorMain);
        }

        // The tint chosen in the branch above is applied before the icon is shown.
        DrawableCompat.setTint(icon, iconColor);


        viewHolder.iconView.setImageDrawable(icon);

        return listItemView;
    }

    /**
     * Holds the title, icon and content-layout views of one inflated drawer row.
     */
    private static class NavigationDrawerViewHolder {
        private SinaTextView titleView;
        private ImageView iconView;
        private RelativeLayout contentLayout;

    }
}
