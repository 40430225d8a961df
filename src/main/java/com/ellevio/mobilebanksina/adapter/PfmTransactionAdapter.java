/*
 * Renders the transactions of one PFM category as ListView rows, each with a description, an
 * amount in rials colored by category type, and a category swatch. When the category has a color,
 * the swatch shows it and reports the transaction together with that category. When the color is
 * empty, the swatch shows an add icon and reports the transaction alone.
 * PfmTransactionGroupAdapter creates one of these adapters for each group row.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.TransactionCallback;
import com.ellevio.mobilebanksina.model.room.PFMCategoryRoom;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class PfmTransactionAdapter extends ArrayAdapter<TransactionRoom> {

    List<TransactionRoom> items = null;

    int layoutResId;
    Context context;
    PFMCategoryRoom category;
    TransactionCallback listener;


    public PfmTransactionAdapter(Context context, int layoutResourceId,
                                 List<TransactionRoom> items, PFMCategoryRoom category, TransactionCallback listener) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.category = category;
        this.listener = listener;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            // The context must be an Activity for this cast to succeed.
            v = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        }


        TransactionRoom tran = items.get(position);
        SinaTextView description = (SinaTextView) v.findViewById(R.id.category);
        description.setTextColor(context.getResources().getColor(android.R.color.black));
        description.setText(tran.getDescription());
        SinaTextView amount = (SinaTextView) v.findViewById(R.id.amount);
        // Keeps only the digits of the stored amount text. Long.parseLong throws
        // NumberFormatException if that leaves an empty string or a number too large for a long.
        long amountLong = Long.parseLong(AppUtils.stripNonDigits(tran.getAmount()));
        // With an empty category color the parsed value is shown as is. Otherwise a non-positive
        // value is negated, so 1500 stays 1500 and -1500 becomes 1500.
        amount.setText(AppUtils.formatAmount((category.getColor().length() == 0 || amountLong > 0 ? amountLong : -amountLong) + "") + " " + context.getString(R.string.rial));
        ImageView catImage = (ImageView) v.findViewById(R.id.category_color);
        // IN, OUT and UNKNOWN each get their own color resource for the amount.
        switch (category.getType()) {

            case IN:
                amount.setTextColor(context.getResources().getColor(R.color.color8));
                break;
            case OUT:
                amount.setTextColor(context.getResources().getColor(R.color.color3));
                break;
            case UNKNOWN:
                amount.setTextColor(context.getResources().getColor(R.color.color17));
                break;
        }


        // An empty color string means the category has no color. A non-empty one must be accepted
        // by Color.parseColor, for example "#FF0000", or it throws IllegalArgumentException.
        if (category.getColor().length() != 0) {
            catImage.setImageDrawable(new ColorDrawable(Color.parseColor(category.getColor())));
            catImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTransactionCategorized(tran, category);
                }
            });

        } else {
            catImage.setImageResource(R.drawable.pfm_add);
            AppUtils.tintImage(context, catImage, R.color.iconColor1);
            catImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTransactionSelected(tran);
                }
            });
        }


        return v;
    }
}
