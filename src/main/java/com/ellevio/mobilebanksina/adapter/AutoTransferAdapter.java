/*
 * Renders each auto-transfer record as a list row and routes the row's two buttons back to the
 * owning screen through the MessageCallback given to the constructor. getView fills the row's text
 * views from the record at that position, then attaches the click handlers. The cancel button
 * appears only for active transfers. It opens a confirmation dialog whose yes button passes the
 * record's serial to onMessage. The detail button passes the serial and the row position to
 * onMessageCode.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.MessageCallback;
import com.ellevio.mobilebanksina.model.room.AutoTransferRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class AutoTransferAdapter extends ArrayAdapter<AutoTransferRoom> {

    /**
     * Layout id that is inflated whenever the list offers no recycled row.
     */
    int resource;
    Activity activity;
    List<AutoTransferRoom> items = null;
    /**
     * Receives cancel confirmations and detail requests; click handlers call it without a null
     * check, so it must be non-null.
     */
    MessageCallback listener;

    public AutoTransferAdapter(Activity context, int resource, List<AutoTransferRoom> items, MessageCallback listener) {
        super(context, resource, items);
        this.resource = resource;
        activity = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled row already has the layout, so it is inflated only when none is offered; its
        // children are still looked up on every call because no holder is cached.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(resource, parent, false);
        }
        final AutoTransferRoom transfer = items.get(position);

        SinaTextView item = (SinaTextView) view.findViewById(R.id.date);
        item.setText(transfer.getSrc_deposit());
        item.setTextColor(activity.getResources().getColor(android.R.color.black));

        SinaTextView group = (SinaTextView) view.findViewById(R.id.time);
        group.setText(transfer.getSerial());
        group.setTextColor(activity.getResources().getColor(android.R.color.black));

        SinaTextView type = (SinaTextView) view.findViewById(R.id.type);
        type.setText(transfer.getStatus().toString());
        // Status sets the text color, the background and the label, so every status value must
        // supply valid resource ids.
        type.setTextColor(activity.getResources().getColor(transfer.getStatus().getTextColor()));
        type.setBackgroundResource(transfer.getStatus().getBackground());

        SinaTextView desc = (SinaTextView) view.findViewById(R.id.transaction_desc);
        // Builds a ten-line summary, one labelled line per field in a fixed order; the last line
        // holds the destination deposit with no trailing newline. Amounts appear as the getters
        // return them, followed by the rial string.
        String description = "از تاریخ: " + transfer.getStart_date() + "\n";
        description += "تا تاریخ: " + transfer.getEnd_date() + "\n";
        description += "تعداد کل تراکنش\u200cها: " + transfer.getTransaction_count() + "\n";
        description += "تعداد موفق: " + transfer.getSuccess_count() + "\n";
        description += "تعداد ناموفق: " + transfer.getFailed_count() + "\n";
        description += "تعداد معلق: " + transfer.getSuspended_count() + "\n";
        description += "تعداد پردازش نشده: " + transfer.getUnprocessed_count() + "\n";
        description += "مبلغ هر تراکنش: " + transfer.getRequested_amount() + " " + activity.getString(R.string.rial) + "\n";
        description += "مبلغ انتقالی تاکنون: " + transfer.getTransfered_amount() + " " + activity.getString(R.string.rial) + "\n";
        description += "به سپرده:\n" + transfer.getDest_deposit();
        desc.setText(description);
        desc.setTextColor(activity.getResources().getColor(android.R.color.black));

        SinaTextView cancel = (SinaTextView) view.findViewById(R.id.cancel);
        // INVISIBLE rather than GONE keeps the button's space, so rows line up whatever the
        // status. The visibility is reset on every bind because a recycled row may have shown a
        // different status.
        cancel.setVisibility(transfer.getStatus() != AutoTransferRoom.Status.ACTIVE ? View.INVISIBLE : View.VISIBLE);
        cancel.setTextColor(activity.getResources().getColor(android.R.color.white));
        // Handlers are set again on each bind so that a recycled row acts on its new record, not
        // on the one it showed before.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);

                SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                title.setText(activity.getString((R.string.auto_transfer_cancel_title)));
                title.setTextColor(activity.getResources().getColor(android.R.color.black));

                SinaTextView desc = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                desc.setText(activity.getString((R.string.auto_transfer_cancel_desc)));

                SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining only closes the dialog and sends nothing to the listener.
                        AppUtils.dismissDialog(activity);
                    }
                });

                SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                yes.setTextColor(activity.getResources().getColor(R.color.color8));
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The serial is sent before the dialog is closed, so the listener runs
                        // while the dialog is still showing.
                        listener.onMessage(transfer.getSerial());
                        AppUtils.dismissDialog(activity);
                    }
                });
            }
        });

        SinaTextView detail = (SinaTextView) view.findViewById(R.id.detail);
        detail.setTextColor(activity.getResources().getColor(android.R.color.white));
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is declared final in getView so that this handler can capture it.
                listener.onMessageCode(transfer.getSerial(), position);
            }
        });
        return view;
    }
}
