/*
 * Looks up a toll bill by bill id and reference id and shows the result in a dialog. A click first
 * checks that the button is enabled and both fields are filled, then puts the button into a
 * loading state. It then submits a high-priority background task that sends the inquiry through
 * BankService. Results and errors are passed back to the main thread. A success opens a dialog
 * showing the transaction date in the Persian calendar, the amount in rials and the payment
 * status, and its OK button closes the dialog and restores the button icon. A ConnectionException
 * restores the icon and shows the error text.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.CardServicePaymentInquiry;
import com.ellevio.mobilebanksina.model.CardServicePaymentInquiryBean;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaBillFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.Calendar;
import java.util.TimeZone;

public class TollBillInquiryFragment extends BaseFragment {

    private SinaBillFavoriteEditTextView billIdEditText;

    private SinaEditTextView refIdEditText;

    private SinaButton inquiryButton;

    public TollBillInquiryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_card_service_inquiry_toll_bill, container, false);

        billIdEditText = (SinaBillFavoriteEditTextView) mView.findViewById(R.id.billid);
        refIdEditText = (SinaEditTextView) mView.findViewById(R.id.refid);
        inquiryButton = (SinaButton) mView.findViewById(R.id.button);

        billIdEditText.setIcon(R.drawable.billid);
        billIdEditText.tintIcon(getContext(), R.color.iconColor1);
        billIdEditText.setHint(getString(R.string.billid));
        billIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        billIdEditText.setMax(13);
        billIdEditText.setType(4);

        refIdEditText.setIcon(R.drawable.billid);
        refIdEditText.applyIconStyle(getContext(), R.color.iconColor1);
        refIdEditText.setHint(getString(R.string.referenceid));
        refIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        inquiryButton.setIcon(R.drawable.card);
        inquiryButton.tintIcon(getContext(), R.color.iconColorWhite);
        inquiryButton.setText(getString(R.string.inquiry));

        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are ignored while the button is disabled.
                if (!inquiryButton.isEnabled()) return;

                // Fields are checked in order, and the first empty one ends the click. With both
                // fields empty, only the bill id field shows an error; the reference field is
                // checked on a later click, once the bill id is filled.
                if (billIdEditText.getValue().length() == 0) {
                    billIdEditText.setError(getString(R.string.error_billId));
                    return;
                }

                if (refIdEditText.getText().length() == 0) {
                    refIdEditText.setError(getString(R.string.error_refId));
                    return;
                }
                // The button stays in this loading state until showIcon is called, which in this
                // code happens only when the dialog's OK button is pressed or a
                // ConnectionException is handled.
                inquiryButton.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        // The field values are read when the task runs on the worker thread, not
                        // when the button is clicked.
                        CardServicePaymentInquiry entry = new CardServicePaymentInquiry(billIdEditText.getValue(), refIdEditText.getText());
                        try {
                            // The network call runs off the main thread, so all UI work after it
                            // is posted back through Tasks.runOnMainThread.
                            final CardServicePaymentInquiryBean result = BankService.getInstance(getActivity()).inquireCardServicePayment(entry);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // Dismisses the activity's current dialog through AppUtils
                                    // before the result dialog is built.
                                    AppUtils.dismissDialog(getActivity());
                                    Dialog mDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_toll_payment_inquiry, false);
                                    final SinaTextView fromTextView = (SinaTextView) mDialog.findViewById(R.id.fromTextView);
                                    SinaTextView toTextView = (SinaTextView) mDialog.findViewById(R.id.toTextView);
                                    SinaTextView vaziatTextView = (SinaTextView) mDialog.findViewById(R.id.vaziatTextView);
                                    SinaButton submitButton = (SinaButton) mDialog.findViewById(R.id.submitButton);
                                    // The transaction date arrives as a numeric timestamp string,
                                    // and Long.parseLong throws NumberFormatException on anything
                                    // else. It is shown in the Persian calendar, in Tehran's time.
                                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
                                    c.setTimeInMillis(Long.parseLong(result.getTransactionDate()));
                                    PersianDate pdate = new PersianDate(c);
                                    fromTextView.setText(pdate.getDateString() + " " + pdate.getTimeString(c));
                                    // The amount is formatted by AppUtils and followed by the rial
                                    // label.
                                    toTextView.setText(AppUtils.formatAmount(result.getAmount()) + " " + getString(R.string.rial));
                                    // isSuccess chooses between the paid message and the not-paid
                                    // message.
                                    vaziatTextView.setText(result.isSuccess() ? getString(R.string.success_payment) : getString(R.string.not_payment));
                                    submitButton.setText(getString(R.string.ok));
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closing the dialog and calling showIcon ends the
                                            // loading state started by the click, so the button is
                                            // ready for another inquiry.
                                            AppUtils.dismissDialog(getActivity());
                                            inquiryButton.showIcon();
                                        }
                                    });
                                }
                            });

                        } catch (final ConnectionException e) {
                            // The exception is logged on the worker thread, and its message is
                            // then shown on the main thread with a long duration.
                            AppUtils.logException(e);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // Without this call, the button would stay in its loading
                                    // state after a failed connection.
                                    inquiryButton.showIcon();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        hideMenuButtons();
        return mView;
    }
}
