/*
 * Lists card transactions with their date or time and their amount, and reports the position of a
 * tapped row through an IndexCallback. Credit-card transactions fill only the date field, using
 * their second date. Other transactions also show an activity-type label, the date and the time.
 * The amount is formatted by AppUtils and followed by the rial unit string.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.IndexCallback;
import com.ellevio.mobilebanksina.model.CardTransaction;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class CardTransactionAdapter extends ArrayAdapter<CardTransaction> {
    Context context = null;
    List<CardTransaction> transactions = null;
    private IndexCallback listener = null;
    int layoutResId = 0;

    public CardTransactionAdapter(Context context, int layoutResId, List<CardTransaction> objects, IndexCallback listener) {
        super(context, layoutResId, objects);

        this.layoutResId = layoutResId;
        this.context = context;
        this.transactions = objects;
        this.listener = listener;
    }

    public List<CardTransaction> getTransactions() {
        return transactions;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // The context is cast to Activity to reach its inflater, so this adapter needs an
            // Activity context.
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        }

        final int index = position;
        CardTransaction transaction = transactions.get(index);

        SinaTextView date = null;
        String str = "";
        // date names the view that receives str after the branch: the date field for credit cards,
        // the time field otherwise.
        if (transaction.isCreditCard()) {
            date = (SinaTextView) view.findViewById(R.id.date);
            str = transaction.getDate2();
        } else {

            SinaTextView activityTypeTextView = (SinaTextView) view.findViewById(R.id.activityType);
            // valueOf needs the stored string to match an ActivityType constant name exactly, or
            // it throws IllegalArgumentException; the label shown is that constant's toString.
            activityTypeTextView.setText(CardTransaction.ActivityType.valueOf(transaction.getActivityType()).toString());

            date = (SinaTextView) view.findViewById(R.id.date);
            date.setText(transaction.getDate());
            date.setTextColor(context.getResources().getColor(
                    android.R.color.black));

            // The variable is reused for the time view, so the shared code below writes the time
            // there.
            date = (SinaTextView) view.findViewById(R.id.time);
            str = transaction.getTime();
        }

        date.setText(str);
        date.setTextColor(context.getResources().getColor(
                android.R.color.black));

        SinaTextView amount = (SinaTextView) view.findViewById(R.id.amount);
        amount.setText(AppUtils.normalizeSeparator(transaction.getAmount()) + " " + context.getString(R.string.rial));
        amount.setTextColor(view.getResources().getColor(
                android.R.color.black));

        // index is a final copy of position so the handler can read it; the handler calls the
        // listener directly, so the listener given at construction must be non-null.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIndexSelected(index);
            }
        });

        return view;
    }

}
