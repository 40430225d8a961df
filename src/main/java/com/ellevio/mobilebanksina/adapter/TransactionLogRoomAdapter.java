/*
 * Shows stored transaction log records, each with a description, a two-line date split across two
 * views and a delete button. The description is parsed as a JSON array of log entries and
 * condensed to the transaction type, the formatted source card and the amount. If parsing or
 * condensing fails, the raw text is shown instead. Deleting asks for confirmation, then removes
 * the record from the app database through its DAO and from the in-memory list, and refreshes the
 * adapter.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.model.TransactionLogType;
import com.ellevio.mobilebanksina.model.room.TransactionLogRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class TransactionLogRoomAdapter extends ArrayAdapter<TransactionLogRoom> {
    private int layoutResource;
    /**
     * getItems returns this list itself, so callers see the records removed by the delete dialog.
     */
    private List<TransactionLogRoom> items = null;

    private Activity activity;

    public TransactionLogRoomAdapter(Activity a, int layoutResource, List<TransactionLogRoom> objects) {
        super(a, layoutResource, objects);
        this.layoutResource = layoutResource;
        activity = a;
        this.items = objects;
    }

    public List<TransactionLogRoom> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {
        if (conView == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            conView = layoutInflater.inflate(layoutResource, parent, false);
        }

        final TransactionLogRoom log = items.get(position);

        // Expected to hold two lines separated by a newline: the first is shown in textView6 and
        // the second in textView7.
        String date = log.getDate();

        final SinaTextView descriptionView = (SinaTextView) conView.findViewById(R.id.textView1);
        String description = log.getDescription();
        AppUtils.logDebug("trans log = " + log.getDescription());
        // The description is a JSON array of log entries; fall back to the raw text if it can't be parsed
        try {
            Gson gson = new Gson();
            TransactionLogBean[] txLogs = gson.fromJson(description, TransactionLogBean[].class);
            String resContent = "";
            // Entries are appended in array order, and only TRN_TYPE, FRM and AMOUNT entries
            // contribute. For example, TRN_TYPE "X", then FRM with a card, then AMOUNT "1000" give
            // "X", then the FRM label with the formatted card, then the AMOUNT label with 1000,
            // the last with no trailing newline.
            for (TransactionLogBean txItem : txLogs) {
                if (txItem.type == TransactionLogType.TRN_TYPE)
                    resContent += txItem.value + "\n";
                if (txItem.type == TransactionLogType.FRM)
                    resContent += txItem.type.toString() + ": " + AppUtils.formatCardDisplay(txItem.value) + "\n";

                if (txItem.type == TransactionLogType.AMOUNT)
                    resContent += txItem.type.toString() + ": " + txItem.value;
            }
            descriptionView.setText(resContent);
        } catch (Exception e) {
            descriptionView.setText(log.getDescription());
        }
        descriptionView.setTextColor(activity.getResources().getColor(android.R.color.black));

        final SinaTextView textView6 = (SinaTextView) conView.findViewById(R.id.textView6);
        textView6.setText(date.split("\n")[0]);
        textView6.setTextColor(activity.getResources().getColor(android.R.color.black));

        final SinaTextView textView7 = (SinaTextView) conView.findViewById(R.id.textView7);
        textView7.setText(date.split("\n")[1]);
        textView7.setTextColor(activity.getResources().getColor(android.R.color.black));

        final ImageView removeButton = (ImageView) conView.findViewById(R.id.removeButton);
        // A new listener per bind captures this row's record, so a recycled row deletes the record
        // it currently shows.
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);

                SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                title.setText(activity.getString(R.string.delete_log_title));

                SinaTextView desc = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                desc.setText("آیا می\u200cخواهید این گزارش حذف گردد؟");

                SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                yes.setTextColor(activity.getResources().getColor(R.color.color8));

                SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);

                yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deletes the record from storage through the DAO inside the click
                        // handler, then removes the same object from the displayed list and
                        // refreshes, so the screen matches what is stored.
                        HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().delete(log);
                        items.remove(log);
                        notifyDataSetChanged();

                        AppUtils.dismissDialog(activity);
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; nothing is deleted.
                        AppUtils.dismissDialog(activity);
                    }
                });
            }
        });
        return conView;
    }
}
