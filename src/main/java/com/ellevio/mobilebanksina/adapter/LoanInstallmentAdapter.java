/*
 * Lists one loan's installments in a ListView, with each row inflated once and its views looked up
 * on every call. A row shows the unpaid amount, due date, payment status, reminder time and a
 * four-line breakdown of paid, unpaid, penalty and delay days. The row's generic views are reused
 * for these values, and their captions are reset to match. The edit button passes the installment
 * to the LoanInstallmentCallback only for NOT_PAID_BEFORE_MATURITY; any other status shows a long
 * toast instead.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.LoanInstallmentCallback;
import com.ellevio.mobilebanksina.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class LoanInstallmentAdapter extends ArrayAdapter<LoanInstallmentRoom> {

    Activity activity;
    int layoutId;
    List<LoanInstallmentRoom> items = null;

    /**
     * The edit click calls this without a null check, so it must be non-null whenever an
     * installment can be edited.
     */
    private LoanInstallmentCallback listener;


    public LoanInstallmentAdapter(Activity activity, int layoutId, List<LoanInstallmentRoom> items, LoanInstallmentCallback listener) {

        super(activity, layoutId, items);

        this.layoutId = layoutId;
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);
        }

        final LoanInstallmentRoom installment = items.get(position);


        // The view with id date holds the unpaid amount. The captions set below relabel the date
        // and time fields.
        SinaTextView unpaidAmountRoom = (SinaTextView) row.findViewById(R.id.date);
        // The amount is followed by a space and a fixed currency word. For example, 5000 shows as
        // 5000 and then that word.
        unpaidAmountRoom.setText(installment.getUnpaid_amount() + " ریال");
        unpaidAmountRoom.setTextColor(activity.getResources().getColor(android.R.color.black));


        SinaTextView payDateView = (SinaTextView) row.findViewById(R.id.time);
        payDateView.setText(installment.getPay_date());
        payDateView.setTextColor(activity.getResources().getColor(android.R.color.black));


        SinaTextView paymentStatusView = (SinaTextView) row.findViewById(R.id.type);
        // getPay_status must be non-null, because toString is called on it.
        paymentStatusView.setText(installment.getPay_status().toString());
        paymentStatusView.setTextColor(activity.getResources().getColor(android.R.color.black));


        SinaTextView descView = (SinaTextView) row.findViewById(R.id.transaction_desc);

        SinaTextView timeTextView = (SinaTextView) row.findViewById(R.id.time_tv);
        // The time and date captions are overwritten on every row so the reused layout names the
        // due date and the amount.
        timeTextView.setText(activity.getString(R.string.sarresid));
        SinaTextView dateTextView = (SinaTextView) row.findViewById(R.id.date_tv);
        dateTextView.setText(activity.getString(R.string.amount2));

        // Builds four lines joined by newlines, with no newline after the last. For example, paid
        // 100, unpaid 50, penalty 0 and delay 3 give one line for each of those numbers, each with
        // its unit.
        String description = "پرداخت شده: " + installment.getPaid_amount() + " ریال" + "\n";
        description += "پرداخت نشده: " + installment.getUnpaid_amount() + " ریال" + "\n";
        description += "جریمه: " + installment.getPenalty() + " ریال" + "\n";
        description += "مدت تاخیر: " + installment.getDelay_day() + " روز";


        descView.setText(description);
        descView.setTextColor(activity.getResources().getColor(android.R.color.black));

        SinaTextView cancelImg = (SinaTextView) row.findViewById(R.id.cancel);
        // The cancel view is hidden on every row.
        cancelImg.setVisibility(View.GONE);

        SinaTextView reminderTimeView = (SinaTextView) row.findViewById(R.id.reminder_amount);
        reminderTimeView.setText(installment.getReminder_time());
        reminderTimeView.setTextColor(activity.getResources().getColor(android.R.color.black));


        ImageView editButton = (ImageView) row.findViewById(R.id.edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enum is compared with ==. Only installments not yet paid before maturity
                // reach the callback.
                if (installment.getPay_status() == LoanInstallmentRoom.Status.NOT_PAID_BEFORE_MATURITY)
                    listener.onInstallmentSelected(installment);
                else
                    AppUtils.showMessageRes(activity, R.string.error_loaninstallment_not_reminder, Toast.LENGTH_LONG);
            }
        });


        return row;
    }
}
