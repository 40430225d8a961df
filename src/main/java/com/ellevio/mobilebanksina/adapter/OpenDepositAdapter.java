/*
 * Shows deposit products that can be opened, one row each, with title, minimum amount, stamp price
 * and profit rate. getView inflates a row only when none is recycled and caches its child views in
 * a ViewHolder stored as the row's tag. Later binds skip the lookups and only set text from the
 * bean at that position.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.OpenDepositBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class OpenDepositAdapter extends ArrayAdapter<OpenDepositBean> {

    int resource;
    Activity activity;
    List<OpenDepositBean> items = null;

    public OpenDepositAdapter(Activity context, int resource, List<OpenDepositBean> items) {
        super(context, resource, items);
        this.resource = resource;
        activity = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OpenDepositBean OpenDepositBean = items.get(position);

        View view = convertView;
        ViewHolder holder; // to reference the child views for later actions

        // if it's not recycled, inflate a new layout
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(resource, parent, false);

            // sets up the ViewHolder
            SinaTextView title = (SinaTextView) view.findViewById(R.id.nav_drawer_list_row_title);
            SinaTextView amount = (SinaTextView) view.findViewById(R.id.nav_drawer_list_row_amount);
            SinaTextView stamp = (SinaTextView) view.findViewById(R.id.stamp);
            SinaTextView profit = (SinaTextView) view.findViewById(R.id.profit);
            ImageView icon = (ImageView) view.findViewById(R.id.nav_drawer_list_row_icon);

            // Title color is the same for every row, so it is set once when the row is created
            // rather than on each bind.
            title.setTextColor(activity.getResources().getColor(android.R.color.black));
            // store the holder with the view.
            holder = new ViewHolder(title, amount, icon, stamp, profit);

            // The tag is the only link between a row and its holder; the else branch casts it back
            // without checking.
            view.setTag(holder);
        } else {
            // view is recycled, so reuse its holder instead of looking up the child views again
            holder = (ViewHolder) view.getTag();
        }

        holder.title.setText(OpenDepositBean.getTitle());
        // Each number is turned into a string and passed through AppUtils.formatAmount, then
        // wrapped with its label and the rial string.
        holder.amount.setText(activity.getString(R.string.minimum_amount) + " " + AppUtils.formatAmount("" + OpenDepositBean.getMinimumAmount()) + " " + activity.getString(R.string.rial));
        holder.stamp.setText(activity.getString(R.string.stamp_price) + " " + AppUtils.formatAmount("" + OpenDepositBean.getStampPrice()) + " " + activity.getString(R.string.rial));
        // Profit is shown as returned, with a percent sign appended and no amount formatting.
        holder.profit.setText(activity.getString(R.string.profit) + " " + OpenDepositBean.getProfit() + "%");

        return view;
    }

    /**
     * Holds one row's child views so that recycled rows need no findViewById; it is valid only for
     * views inflated from this adapter's layout.
     */
    private static class ViewHolder {
        private SinaTextView title;
        private SinaTextView amount;
        private SinaTextView stamp;
        private SinaTextView profit;
        private ImageView icon;

        /**
         * Parameter order (title, amount, icon, stamp, profit) differs from field order, so
         * callers must match arguments by position.
         */
        public ViewHolder(SinaTextView title, SinaTextView amount, ImageView icon, SinaTextView stamp, SinaTextView profit) {
            this.title = title;
            this.amount = amount;
            this.icon = icon;
            this.stamp = stamp;
            this.profit = profit;
        }
    }
}
