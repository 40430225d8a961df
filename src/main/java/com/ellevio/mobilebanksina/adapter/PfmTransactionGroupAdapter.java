/*
 * Binds PFMTransaction groups to one of two row layouts, chosen by the layout id given at
 * construction. For row_pfm_category it shows the category color, title and type, with a remove
 * icon that reports the category through onCategorySelected. For row_pfmtransaction it shows the
 * title, color, transaction count and total, and nests a ListView backed by a
 * PfmTransactionAdapter over the group's transactions. Tapping a nested row opens a report dialog
 * with a share button. The same TransactionCallback is passed down to each nested adapter, so
 * inner-row events reach the same receiver.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.TransactionCallback;
import com.ellevio.mobilebanksina.model.PFMTransaction;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class PfmTransactionGroupAdapter extends ArrayAdapter<PFMTransaction> {

    List<PFMTransaction> items = null;

    int layoutResId;
    Activity activity;
    Dialog dialog;


    /**
     * Despite its name, this callback receives every event from this adapter and from the nested
     * transaction adapters.
     */
    TransactionCallback removeListener;


    public PfmTransactionGroupAdapter(Activity context, int layoutResourceId,
                               List<PFMTransaction> items, TransactionCallback listener) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.activity = context;
        this.items = items;
        this.removeListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = activity.getLayoutInflater().inflate(layoutResId, parent, false);
        }


        PFMTransaction tranx = items.get(position);

        // Any other layout id leaves the inflated row unbound.
        if (layoutResId == R.layout.row_pfm_category) {
            ImageView removeButton = v.findViewById(R.id.removeButton);
            ImageView color = v.findViewById(R.id.category_color);
            // Category rows need a non-empty, parsable color, since Color.parseColor throws
            // IllegalArgumentException on an empty or unknown string.
            color.setImageDrawable(new ColorDrawable(Color.parseColor(tranx.getCategory().getColor())));

            SinaTextView category = (SinaTextView) v.findViewById(R.id.category);
            category.setTextColor(activity.getResources().getColor(android.R.color.black));
            // Shows the title followed by the type in parentheses, such as "Food (OUT)" for an OUT
            // category titled Food.
            category.setText(tranx.getCategory().getTitle() + " (" + tranx.getCategory().getType().toString() + ")");
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the category, then closes the shared dialog only when the dialog
                    // field is set.
                    removeListener.onCategorySelected(tranx.getCategory());
                    if (dialog != null) {
                        AppUtils.dismissDialog(activity);
                    }

                }
            });
        } else if (layoutResId == R.layout.row_pfmtransaction) {
            SinaTextView category = (SinaTextView) v.findViewById(R.id.category);
            category.setTextColor(activity.getResources().getColor(android.R.color.black));
            SinaTextView total = (SinaTextView) v.findViewById(R.id.total);
            // The total is formatted with AppUtils.formatAmount and followed by the rial string.
            // The count line is the number of transactions in the group.
            total.setText(AppUtils.formatAmount(tranx.getTotal_amount() + "") + " " + activity.getString(R.string.rial));
            SinaTextView amount = (SinaTextView) v.findViewById(R.id.amount);
            amount.setText((tranx.getTransactions().size()) + " تراکنش");
            ImageView catImage = (ImageView) v.findViewById(R.id.arrow_2);
            // The arrow icon, its tint and both text colors depend on the category type: a down
            // arrow for IN, an up arrow for OUT and a warning icon for UNKNOWN.
            switch (tranx.getCategory().getType()) {
                case IN:
                    catImage.setImageResource(R.drawable.arrow_down2);
                    AppUtils.tintImage(activity, catImage, R.color.iconColor3);
                    amount.setTextColor(activity.getResources().getColor(R.color.color8));
                    total.setTextColor(activity.getResources().getColor(R.color.color8));
                    break;
                case OUT:
                    catImage.setImageResource(R.drawable.arrow_up2);
                    AppUtils.tintImage(activity, catImage, R.color.iconColor8);
                    amount.setTextColor(activity.getResources().getColor(R.color.color3));
                    total.setTextColor(activity.getResources().getColor(R.color.color3));
                    break;
                case UNKNOWN:
                    catImage.setImageResource(R.drawable.warning);
                    AppUtils.tintImage(activity, catImage, R.color.iconColor2);
                    amount.setTextColor(activity.getResources().getColor(R.color.color17));
                    total.setTextColor(activity.getResources().getColor(R.color.color17));
                    break;
            }


            ImageView color = v.findViewById(R.id.category_color);
            category.setText(tranx.getCategory().getTitle());
            // Unlike the category layout, this layout allows an empty color and shows the add icon
            // instead.
            if (tranx.getCategory().getColor().length() != 0) {
                color.setImageDrawable(new ColorDrawable(Color.parseColor(tranx.getCategory().getColor())));
            } else {
                color.setImageResource(R.drawable.pfm_add);
                AppUtils.tintImage(activity, color, R.color.iconColor1);
            }

            ListView listView = (ListView) v.findViewById(R.id.listview);


            // A new inner adapter is built on each bind, so a recycled row always lists the
            // current group's transactions with the current category.
            PfmTransactionAdapter adapter = new PfmTransactionAdapter(activity, R.layout.row_pfm_transaction, tranx.getTransactions(), tranx.getCategory(), removeListener);
            listView.setAdapter(adapter);

            // The nested list lives inside an outer list row, and its height is set to the value
            // AppUtils.measureListHeight computes for it.
            int height = AppUtils.measureListHeight(listView);

            AppUtils.setListHeight(listView, height);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    TransactionRoom item = (TransactionRoom) parent.getItemAtPosition(position);
                    // A null item at the tapped position ends the handler without opening a
                    // dialog.
                    if (item == null) {
                        return;
                    }
                    // This local dialog is separate from the dialog field. It shows the
                    // transaction's description, its date, and its amount followed by the rial
                    // word.
                    final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_report2, true);

                    SinaTextView transaction_desc = dialog.findViewById(R.id.transaction_desc);
                    transaction_desc.setText(item.getDescription());
                    SinaTextView date_tv = dialog.findViewById(R.id.date_tv);
                    date_tv.setText(item.getDate());
                    SinaTextView amount_tv = dialog.findViewById(R.id.amount_tv);
                    amount_tv.setText(item.getAmount() + " ریال");

                    SinaButton share = dialog.findViewById(R.id.share);
                    share.setText(activity.getString(R.string.share));
                    share.setIcon(R.drawable.share);
                    share.tintIcon(activity, R.color.iconColorWhite);
                    share.setBackground(R.drawable.background_rect9);
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared text puts the description, date and amount on separate
                            // lines, followed by the current date string from a new PersianDate.
                            // The dialog closes after the text is handed to AppUtils.shareText.
                            String report = item.getDescription() + "\nتاریخ:" + item.getDate() + "\nمبلغ: " + item.getAmount();
                            report += "\n" + new PersianDate().getDateString();
                            AppUtils.shareText(activity, "گزارش", report);
                            AppUtils.dismissDialog(activity);
                        }
                    });

                }
            });


        }

        return v;
    }


}
