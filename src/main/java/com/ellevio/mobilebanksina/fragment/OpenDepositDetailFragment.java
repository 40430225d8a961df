/*
 * Shows a read-only summary of a deposit-opening request and sends it to the bank on confirm.
 * onCreateView reads two parcelables from the arguments. The request fills the labels and the
 * service call, and the second bean is kept only to rebuild the form when the user goes back.
 * Confirm runs the open call on a high-priority background task, then returns to the main thread
 * to show the new account number or the error message. The fragment also registers a back handler
 * with the host and hides the host's menu buttons.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.OpenDepositBean;
import com.ellevio.mobilebanksina.model.OpenDepositRequestBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

/**
 * Fields are assigned only in onCreateView and read later by the click and back callbacks, so
 * those callbacks assume the view was created.
 */
public final class OpenDepositDetailFragment extends OpenDepositBaseFragment {
    private SinaTextView typeView, currencyView, minimumView, amountView, depositView, soodView, soodDayView, stampView, fullAmountView;
    private SinaButton confirmButton;
    /**
     * Read from the "deposit" argument; it supplies the displayed values and every openDeposit
     * argument.
     */
    private OpenDepositRequestBean depositRequest;
    /**
     * Read from the "deposit2" argument and used only to rebuild OpenDepositFormFragment on back
     * navigation.
     */
    private OpenDepositBean depositBean;
    private RelativeLayout soodLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_deposit_detail, container, false);
        typeView = (SinaTextView) view.findViewById(R.id.deposit_type);
        currencyView = (SinaTextView) view.findViewById(R.id.deposit_currency);
        minimumView = (SinaTextView) view.findViewById(R.id.deposit_minimum);
        amountView = (SinaTextView) view.findViewById(R.id.deposit_amount);
        depositView = (SinaTextView) view.findViewById(R.id.deposit);
        soodView = (SinaTextView) view.findViewById(R.id.deposit_sood);
        soodDayView = (SinaTextView) view.findViewById(R.id.deposit_day);
        stampView = (SinaTextView) view.findViewById(R.id.stamp_amount);
        fullAmountView = (SinaTextView) view.findViewById(R.id.full_amount);
        confirmButton = (SinaButton) view.findViewById(R.id.button);
        soodLayout = (RelativeLayout) view.findViewById(R.id.rel);
        typeView.setTextColor(getResources().getColor(android.R.color.black));
        currencyView.setTextColor(getResources().getColor(android.R.color.black));
        minimumView.setTextColor(getResources().getColor(android.R.color.black));
        amountView.setTextColor(getResources().getColor(android.R.color.black));
        depositView.setTextColor(getResources().getColor(android.R.color.black));
        soodView.setTextColor(getResources().getColor(android.R.color.black));
        soodDayView.setTextColor(getResources().getColor(android.R.color.black));
        stampView.setTextColor(getResources().getColor(android.R.color.black));
        fullAmountView.setTextColor(getResources().getColor(android.R.color.black));
        // Both parcelables must be present: a null request fails at isShowSood just below, and a
        // null bean fails only later, inside the back handler.
        depositRequest = getArguments().getParcelable("deposit");
        depositBean = getArguments().getParcelable("deposit2");
        if (!depositRequest.isShowSood())
            soodLayout.setVisibility(View.GONE);
        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
        confirmButton.setText(getString(R.string.open_deposit));
        typeView.setText(depositRequest.getTitle());
        currencyView.setText(getString(R.string.rial));
        // Amounts pass through formatAmount with the rial label appended, while the currency label
        // is fixed to rial whatever getCurrency returns.
        minimumView.setText(AppUtils.formatAmount(depositRequest.getMinimum()) + " " + getString(R.string.rial));
        amountView.setText(AppUtils.formatAmount(depositRequest.getAmount()) + " " + getString(R.string.rial));
        stampView.setText(AppUtils.formatAmount(depositRequest.getStampPrice()) + " " + getString(R.string.rial));
        // Total of minimum, amount and stamp price
        long totalAmount = 0;
        // The total is minimum + amount + stamp price, e.g. 1000000 + 500000 + 20000 = 1520000. If
        // any of the three fails to parse, the total stays 0, 0 is displayed and confirm is disabled.
        try {
            totalAmount += (Long.parseLong(depositRequest.getMinimum()) + Long.parseLong(depositRequest.getAmount()) + Long.parseLong(depositRequest.getStampPrice()));
        } catch (Exception e) {
            AppUtils.logException(e);
            confirmButton.setEnabled(false);
        }
        fullAmountView.setText(AppUtils.formatAmount(String.valueOf(totalAmount)) + " " + getString(R.string.rial));
        depositView.setText(depositRequest.getDeposit());
        soodView.setText(depositRequest.getSoodDeposit());
        soodDayView.setText(depositRequest.getSoodDateTitle() + " " + getString(R.string.each_month));
        // An effectively final copy lets the anonymous listener capture it, so the amount sent is
        // this displayed total rather than the amount field alone.
        final long finalTotalAmount = totalAmount;
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // The loading state lasts until the success path or the error path calls showIcon
                // on the main thread.
                confirmButton.showLoadingKeepText();
                // The activity is captured now because getActivity can return null once the
                // fragment is detached while the request runs.
                final Activity activity = getActivity();
                // openDeposit returns its result synchronously, so it runs off the main thread
                // through Tasks.submitHigh.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // Returns the new account number; the other arguments come straight
                            // from the request, except the amount, which is the total as a decimal
                            // string, e.g. "1520000".
                            final String accountNumber = BankService.getInstance(activity).openDeposit(depositRequest.getBranch_code(),
                                    depositRequest.getType(),
                                    String.valueOf(finalTotalAmount),
                                    depositRequest.getDeposit(),
                                    depositRequest.getCurrency(),
                                    depositRequest.getSoodDeposit(),
                                    depositRequest.getSoodDate());
                            Tasks.runOnMainThread(activity, new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.showIcon();
                                    // Reuses the general dialog layout with its "delete" ids, and
                                    // hides the no button so the dialog offers one confirm action.
                                    Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);
                                    SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                                    title.setText(activity.getString(R.string.deposit_opened));
                                    title.setTextColor(activity.getResources().getColor(R.color.color3));
                                    SinaTextView desc = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                                    // Text is a fixed label, then the account number, then a
                                    // descriptive string, each on its own line.
                                    desc.setText("\u0634\u0645\u0627\u0631\u0647 \u062d\u0633\u0627\u0628:\n" + accountNumber + "\n" + activity.getString(R.string.open_deposit_desc2));
                                    SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                                    yes.setText(activity.getString(R.string.confirm));
                                    SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);
                                    no.setVisibility(View.GONE);
                                    yes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Confirm dismisses the dialog, reports RESULT_OK to
                                            // the caller of the activity and finishes it, which
                                            // ends the flow.
                                            AppUtils.dismissDialog(activity);
                                            activity.setResult(Activity.RESULT_OK);
                                            activity.finish();
                                        }
                                    });
                                }
                            });
                        } catch (final ConnectionException ex) {
                            Tasks.runOnMainThread(activity, new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.showIcon();
                                    // Shows the exception's message after restoring the button
                                    // icon, so the user can try again.
                                    AppUtils.showMessage(activity, ex.getMessage(), 1);
                                }
                            });
                        }
                    }
                });
            }
        });
        // Replaces the host's back action so that back rebuilds the form from depositBean under
        // the "deposit" key, titled with the open-deposit string and the bean's title.
        setBackHandler(new BackCallback() {
            @Override
            public void doBack() {
                Bundle bundle = new Bundle();
                bundle.putParcelable("deposit", depositBean);
                OpenDepositFormFragment fragment = new OpenDepositFormFragment();
                fragment.setArguments(bundle);
                String title = getString(R.string.open_deposit) + " " + depositBean.getTitle();
                openFragment(fragment, title);
            }
        });
        // Called after the views and handlers are set up, to hide the host's menu buttons.
        setupHeader();
        return view;
    }
}
