/*
 * Shows TransactionRoom entries as list rows with date, time, signed amount, remainder and
 * description. A tap on a row's expandable area reports that row's position to an IndexCallback.
 * getView reuses convertView when offered and otherwise inflates the caller's layout through the
 * Activity's inflater, so the context must be an Activity. getRooms returns the adapter's own
 * list, not a copy.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.IndexCallback;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class TransactionRoomAdapter extends ArrayAdapter<TransactionRoom> {

    Context context = null;
    int layoutRes = 0;
    List<TransactionRoom> rooms = null;
    private IndexCallback expandListener;

    public TransactionRoomAdapter(Context context, int layoutRes,
                                  List<TransactionRoom> rooms, IndexCallback listener) {
        super(context, layoutRes, rooms);
        this.layoutRes = layoutRes;
        this.context = context;
        this.rooms = rooms;
        this.expandListener = listener;
    }

    public List<TransactionRoom> getRooms() {
        return rooms;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);
        }

        TransactionRoom item = rooms.get(position);

        SinaTextView dateView = (SinaTextView) convertView
                .findViewById(R.id.date);
        dateView.setText(item.getDate());
        dateView.setTextColor(context.getResources().getColor(android.R.color.black));
        SinaTextView timeView = (SinaTextView) convertView
                .findViewById(R.id.time);
        timeView.setText(item.getTime());
        timeView.setTextColor(context.getResources().getColor(android.R.color.black));
        SinaTextView amountView = (SinaTextView) convertView
                .findViewById(R.id.amount);
        // The amount passes through AppUtils.normalizeSeparator and gets the rial string appended;
        // the remainder below is shown as it comes, without that call.
        amountView.setText(AppUtils.normalizeSeparator(item.getAmount())
                + " " + context.getString(R.string.rial));
        // The default styling is set first for every row, so a reused view drops the minus styling
        // left by an earlier bind; the block below overrides it.
        amountView.setTextColor(convertView.getResources().getColor(R.color.color8));
        ImageView arrowView = (ImageView) convertView.findViewById(R.id.arrow_2);
        arrowView.setImageResource(R.drawable.arrow_down2);
        AppUtils.tintImage(context, arrowView, R.color.iconColor3);

        // A leading minus selects the other style: "-20000" switches the text to color3 and the
        // arrow to arrow_up2 tinted iconColor8, while "20000" keeps color8 and arrow_down2 tinted
        // iconColor3.
        if (item.getAmount().startsWith("-")) {
            amountView.setTextColor(convertView.getResources().getColor(R.color.color3));
            arrowView.setImageResource(R.drawable.arrow_up2);
            AppUtils.tintImage(context, arrowView, R.color.iconColor8);
        }

        SinaTextView remainderView = (SinaTextView) convertView
                .findViewById(R.id.remainder);
        remainderView.setText(item.getRemainderBalance() + " " +
                context.getString(R.string.rial));

        SinaTextView descView = (SinaTextView) convertView
                .findViewById(R.id.transaction_desc);
        descView.setText(item.getDescription());
        descView.setTextColor(context.getResources().getColor(android.R.color.black));

        // The position is captured for this bind, so the callback receives this row's index; this
        // adapter only reports it.
        convertView.findViewById(R.id.expandable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandListener.onIndexSelected(position);
            }
        });

        return convertView;
    }
}
