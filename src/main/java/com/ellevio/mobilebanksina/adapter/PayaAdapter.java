/*
 * Lists Paya transfer records (PayaRoom) in ListView rows, showing the deposit number, the
 * reference id, a status badge and a multi-line summary of the transfer. Each row has a cancel
 * button, visible only for cancelable records, that opens a confirmation dialog, and a detail
 * button. Both report back through the TextValueCallback with the record's reference id: onValue
 * after a confirmed cancel, and onIndexedValue with the row position for details.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.TextValueCallback;
import com.ellevio.mobilebanksina.model.room.PayaRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class PayaAdapter extends ArrayAdapter<PayaRoom> {

    List<PayaRoom> items = null;

    int layoutResId;
    Activity activity;
    TextValueCallback callback;

    public PayaAdapter(Activity context, int layoutResourceId,
                       List<PayaRoom> items, TextValueCallback callback) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.activity = context;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list offers one. Every view below is set again, including
        // visibility and listeners, because a recycled row still holds the state of its last item.
        View v = convertView;

        if (v == null) {
            v = activity.getLayoutInflater().inflate(layoutResId, parent, false);
        }


        final PayaRoom tranx = items.get(position);
        // The view with id date shows the deposit number, and the one with id time shows the
        // reference id.
        SinaTextView date = (SinaTextView) v.findViewById(R.id.date);
        date.setText(tranx.getDeposit_number());
        date.setTextColor(activity.getResources().getColor(android.R.color.black));

        SinaTextView time = (SinaTextView) v.findViewById(R.id.time);
        time.setText(tranx.getReferenceId());
        time.setTextColor(activity.getResources().getColor(android.R.color.black));

        SinaTextView status = (SinaTextView) v.findViewById(R.id.type);
        // The status object supplies its own label, text color resource and background resource,
        // so each status renders as its own colored badge.
        status.setText(tranx.getStatus().toString());
        status.setTextColor(activity.getResources().getColor(tranx.getStatus().getTextColor()));
        status.setBackgroundResource(tranx.getStatus().getBackground());

        SinaTextView description = (SinaTextView) v.findViewById(R.id.transaction_desc);
        // Builds an eight-line summary: source and destination IBAN, destination owner, amount
        // followed by the rial string, tracking uid, register date, issue date and description.
        // There is no newline after the last line.
        String desc = "";
        desc += "شبای مبدأ: " + tranx.getSrc_iban() + "\n";
        desc += "شبای مقصد: " + tranx.getDest_iban() + "\n";
        desc += "صاحب شبای مقصد: " + tranx.getIban_owner() + "\n";
        desc += "مبلغ: " + tranx.getAmount() + " " + activity.getString(R.string.rial) + "\n";
        desc += "شماره پیگیری: " + tranx.getUid() + "\n";
        desc += "تاریخ ثبت: " + tranx.getRegisterDate() + "\n";
        desc += "تاریخ انجام: " + tranx.getIssueDate() + "\n";
        desc += "توضیحات: " + tranx.getDescription();

        description.setText(desc);
        description.setTextColor(activity.getResources().getColor(android.R.color.black));

        SinaTextView cancel = v.findViewById(R.id.cancel);
        // Both branches are needed because a recycled row may have shown a cancelable record
        // before.
        if (tranx.getCancelable()) {
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
        }
        cancel.setTextColor(activity.getResources().getColor(android.R.color.white));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation uses the shared general dialog layout, with its title and text
                // taken from the Paya cancel strings.
                final Dialog dia = AppUtils.createDialog(activity, R.layout.dialog_general, true);
                SinaTextView title = dia.findViewById(R.id.delete_title);
                title.setText(activity.getString(R.string.paya_cancel_title));
                title.setTextColor(activity.getResources().getColor(android.R.color.black));
                SinaTextView desc = dia.findViewById(R.id.delete_desc);
                desc.setText(activity.getString(R.string.paya_cancel_desc));
                SinaTextView no = dia.findViewById(R.id.no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing no only closes the dialog; the callback is not called.
                        AppUtils.dismissDialog(activity);
                    }
                });
                SinaTextView yes = dia.findViewById(R.id.yes);
                yes.setTextColor(activity.getResources().getColor(R.color.color8));
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the reference id first and then closes the dialog. The cancel
                        // request itself is left to the callback.
                        callback.onValue(tranx.getReferenceId());
                        AppUtils.dismissDialog(activity);

                    }
                });
            }
        });
        SinaTextView detail = v.findViewById(R.id.detail);
        detail.setTextColor(activity.getResources().getColor(android.R.color.white));
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also passes the position, captured as final when the row was bound, so the
                // receiver can tell which row was tapped.
                callback.onIndexedValue(tranx.getReferenceId(), position);
            }
        });

        return v;
    }
}
