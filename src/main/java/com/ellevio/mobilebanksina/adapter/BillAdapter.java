/*
 * Renders bills in one of three row layouts, chosen by the layout resource passed in. row_bill2
 * shows the type and the formatted amount with the rial label, row_bill3 adds a payment status,
 * and any other layout shows the type and amount with a remove button. Tapping remove opens a
 * confirmation dialog. Confirming removes the bill from the shared list, refreshes the adapter,
 * resizes the list view if one was given and closes the dialog. When that removal empties the
 * list, it then notifies the optional callback.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.AcknowledgeCallback;
import com.ellevio.mobilebanksina.model.Bill;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class BillAdapter extends ArrayAdapter<Bill> {
    private int layoutResource;
    /**
     * Held by reference; getItems returns this same list, so callers see the removals made through
     * the delete dialog.
     */
    private List<Bill> items = null;

    private Activity activity;
    private ListView listView;
    /**
     * Optional; only the five-argument constructor sets it, so with the four-argument constructor
     * the empty-list notification is skipped.
     */
    private AcknowledgeCallback listener;

    public BillAdapter(Activity a, int layoutResource, List<Bill> objects, ListView listView) {
        super(a, layoutResource, objects);
        this.layoutResource = layoutResource;
        activity = a;
        this.items = objects;
        this.listView = listView;
    }

    /**
     * Same as the four-argument form, plus a callback that fires when the last bill is removed.
     */
    public BillAdapter(Activity a, int layoutResource, List<Bill> objects, ListView listView, AcknowledgeCallback listener2) {
        super(a, layoutResource, objects);
        this.layoutResource = layoutResource;
        activity = a;
        this.items = objects;
        this.listView = listView;
        this.listener = listener2;
    }

    public List<Bill> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {
        if (conView == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            conView = layoutInflater.inflate(layoutResource, parent, false);
        }

        final Bill item = items.get(position);

        // Read-only summary row: the method returns before the remove-button wiring below, so
        // these layouts need no removeButton view.
        if (layoutResource == R.layout.row_bill2) {
            SinaTextView title = (SinaTextView) conView.findViewById(R.id.bill_adapter_type);
            title.setText(item.getType());
            title.setTextColor(activity.getResources().getColor(android.R.color.black));

            SinaTextView cost = (SinaTextView) conView.findViewById(R.id.bill_adapter_cost);
            // The amount goes through AppUtils.formatAmount and is followed by a space and the
            // rial label string.
            cost.setText(AppUtils.formatAmount(item.getAmount()) + " " + activity.getString(R.string.rial));
            cost.setTextColor(activity.getResources().getColor(android.R.color.black));

            return conView;
        } else if (layoutResource == R.layout.row_bill3) {
            SinaTextView title = (SinaTextView) conView.findViewById(R.id.bill_adapter_type);
            title.setText(item.getType());
            title.setTextColor(activity.getResources().getColor(android.R.color.black));

            SinaTextView cost = (SinaTextView) conView.findViewById(R.id.bill_adapter_cost);
            cost.setText(AppUtils.formatAmount(item.getAmount()) + " " + activity.getString(R.string.rial));
            cost.setTextColor(activity.getResources().getColor(android.R.color.black));

            SinaTextView status = (SinaTextView) conView.findViewById(R.id.bill_adapter_status);
            // A null pay id means unpaid and shows the not-paid string; otherwise the pay id
            // itself serves as the status text.
            status.setText(item.getPayId() == null ? activity.getString(R.string.bill_not_paid) : item.getPayId());

            return conView;
        }

        // Fallback for every other layout: an editable row whose views use the ids textView3,
        // textView1 and removeButton.
        TextView value = (TextView) conView.findViewById(R.id.textView3);
        value.setText(AppUtils.formatAmount(item.getAmount()));

        TextView typeBtn = (TextView) conView.findViewById(R.id.textView1);
        typeBtn.setText(item.getType());

        final ImageView removeButton = (ImageView) conView.findViewById(R.id.removeButton);
        // A new listener is set on each bind, replacing the one from the row's previous position,
        // so a recycled view always deletes the bill it currently shows.
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, false, false);

                SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                title.setText(activity.getString(R.string.delete_deposit_title));

                SinaTextView desc = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                // The confirmation question embeds this bill's type between a fixed prefix and
                // suffix.
                desc.setText("آیا می\u200cخواهید " + item.getType() + " حذف گردد؟");

                SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                yes.setTextColor(activity.getResources().getColor(R.color.color8));

                SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);

                yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // List.remove(Object) drops the first element equal to this bill by its
                        // equals method; notifyDataSetChanged then rebinds the visible rows.
                        items.remove(item);
                        notifyDataSetChanged();
                        if (listView != null)
                            AppUtils.setListHeight(listView, AppUtils.measureListHeight(listView));
                        AppUtils.dismissDialog(activity);

                        // Fires only when this removal empties the list and a listener was
                        // supplied; for example, removing the single remaining bill leaves size 0
                        // and calls onAcknowledge.
                        if (items.size() == 0) {
                            if (listener != null) {
                                listener.onAcknowledge();
                            }
                        }
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; the list is left untouched.
                        AppUtils.dismissDialog(activity);
                    }
                });
            }
        });

        return conView;
    }
}
