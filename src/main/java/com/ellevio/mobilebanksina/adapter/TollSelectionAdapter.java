/*
 * Lists PayWayDetailBean records, each with a pay button that hands its record to a
 * PayWaySelectCallback. getView inflates or reuses the caller's layout and, only for
 * row_toll_selection, fills in the freeway, amount, bill id and traverse date and wires the
 * button. The button shows loading while the callback works. The ExpandCallback passed along lets
 * the caller end that state or switch the button to its paid caption.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.ExpandCallback;
import com.ellevio.mobilebanksina.listener.PayWaySelectCallback;
import com.ellevio.mobilebanksina.model.PayWayDetailBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public final class TollSelectionAdapter extends ArrayAdapter<PayWayDetailBean> {

    private Activity activity = null;
    private int layoutRes = 0;
    private List<PayWayDetailBean> tolls = null;
    private PayWaySelectCallback paymentListener = null;

    public TollSelectionAdapter(Activity activity, int layoutRes,
                                List<PayWayDetailBean> payWays,
                                PayWaySelectCallback listener) {
        super(activity, layoutRes, payWays);
        this.layoutRes = layoutRes;
        this.paymentListener = listener;
        this.activity = activity;
        this.tolls = payWays;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(layoutRes, parent, false);
        } else
            rowView = convertView;
        final PayWayDetailBean bean = tolls.get(position);
        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);
        }
        // bean is final, so the click listener and the ExpandCallback below use this row's record.
        final PayWayDetailBean bean = tolls.get(position);

        // Other layouts are returned without any binding, so only row_toll_selection rows show
        // data.
        if (layoutRes == R.layout.row_toll_selection) {
            SinaTextView freewayView = (SinaTextView) convertView
                    .findViewById(R.id.textView1);
            SinaTextView amountView = (SinaTextView) convertView
                    .findViewById(R.id.textView3);
            SinaTextView dateView = (SinaTextView) convertView
                    .findViewById(R.id.textView5);
            SinaTextView billIdView = (SinaTextView) convertView
                    .findViewById(R.id.textView4);
            final SinaButton payButton = (SinaButton)
                    convertView.findViewById(R.id.pay_toll);

            freewayView.setText(bean.getFreeway());
            // The amount is formatted by AppUtils.formatAmount and placed between a fixed caption
            // and a fixed suffix string; the bill id gets its own caption.
            amountView.setText("\u0645\u0628\u0644\u063a : " + AppUtils.formatAmount(bean.getAmount())
                    + " \u0631\u06cc\u0627\u0644 ");
            billIdView.setText("\u0634\u0646\u0627\u0633\u0647 : " + bean.getBillId());

            // getTraverseDate must be a decimal number string. Otherwise Long.parseLong throws
            // NumberFormatException, which is not caught here. The time is Tehran's, as in
            // AppUtils.formatTimestamp.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
            cal.setTimeInMillis(Long.parseLong(bean.getTraverseDate()));
            // The PersianDate is built from the Tehran calendar, and the time string is read from
            // the same calendar, so the date and time agree.
            PersianDate persianDate = new PersianDate(cal);
            dateView.setText(persianDate.getDateString() + " " + persianDate.getTimeString(cal));

            // Icon, caption and listener are reset on every bind, so a reused row does not keep
            // another record's paid caption or click target.
            payButton.setIcon(R.drawable.confirm);
            payButton.setText("\u067e\u0631\u062f\u0627\u062e\u062a");
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled button returns before the loading state or the callback, so a tap
                    // on it starts nothing.
                    if (!payButton.isEnabled())
                        return;
                    // Loading is shown before the callback runs and stays until the listener calls
                    // onExpand or onCollapse on the callback below.
                    payButton.showLoading();
                    // onExpand only stops the loading state. onCollapse relabels the button and
                    // calls showText.
                    paymentListener.onPayWaySelected(bean, new ExpandCallback() {
                        @Override
                        public void onExpand() {
                            payButton.showText();
                        }

                        @Override
                        public void onCollapse() {
                            payButton.setText("\u067e\u0631\u062f\u0627\u062e\u062a \u0634\u062f\u0647");
                            payButton.showText();
                        }
                    });
                }
            });
        }
        return convertView;
    }

}
