/*
 * Pays a credit dossier bill from one of the user's deposits. The dossier id and the bill amount
 * arrive as the "deposit" and "amount" arguments; the dossier id field cannot be focused, and the
 * amount starts at the bill amount. The pay button checks the chosen deposit, its balance, the
 * dossier id and the amount, decides between full and partial payment, and opens a confirmation
 * dialog. That dialog's confirm button calls submitPayment, which sends the payment on a
 * background task, then either replaces the dialog with a transaction report or restores the
 * buttons. Back returns to the details screen of the same dossier.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class CreditDossiersPaymentFragment extends BaseTabFragment {

    /**
     * Bill amount from the arguments. An entered amount equal to it is a full payment, a smaller
     * one is partial, and a larger one is rejected.
     */
    private String availableAmount;
    private SinaSpinnerView depositSpinner;
    private SinaEditTextView amountInput;
    private SinaEditTextView dossierIdInput;
    private SinaButton payButton;
    /**
     * Dossier id taken from the "deposit" argument and passed back to the details screen on back
     * navigation.
     */
    private String dossierId = "";
    /**
     * Submit button of the confirm dialog currently open, kept in a field so that submitPayment's
     * failure path can stop its loading state.
     */
    private SinaButton confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_credit_dossiers_payment, container, false);
        depositSpinner = v.findViewById(R.id.deposit_spinner);
        amountInput = v.findViewById(R.id.amount);
        dossierIdInput = v.findViewById(R.id.dossier_id);
        payButton = v.findViewById(R.id.button);

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));
        dossierIdInput.setIcon(R.drawable.payid);
        // The dossier id is set by the calling screen, so the field takes no focus.
        dossierIdInput.disableFocus();
        dossierIdInput.applyIconStyle(getContext(), R.color.iconColor1);
        dossierIdInput.setHint(getString(R.string.dossier_id));
        amountInput.setIcon(R.drawable.amount);
        amountInput.setHint(getString(R.string.amount));
        // Later reads strip commas before parsing, so the field may show grouped digits.
        amountInput.setupAmountInput();
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHumanReadable(true);

        payButton.setIcon(R.drawable.card);
        payButton.tintIcon(getContext(), R.color.iconColorWhite);
        payButton.setText(getString(R.string.pay));

        // The "deposit" key holds the dossier id, as put there by the details screen.
        if (getArguments() != null) {
            dossierId = getArguments().getString("deposit");
            dossierIdInput.setText(getArguments().getString("deposit"));
            amountInput.setText(getArguments().getString("amount"));
            availableAmount = getArguments().getString("amount");
        }

        // Read from the local database during view creation, on the UI thread.
        final List<DepositRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosenExceptLongs();

        // With no deposits the form is still built, but a dialog offers to open the deposits
        // screen.
        if (list.size() == 0) {
            if (getActivity() != null) {
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                        ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_deposit_title));
                        ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.deposit_select));
                        SinaTextView yes = dialog.findViewById(R.id.yes);
                        yes.setTextColor(getResources().getColor(R.color.color8));
                        SinaTextView no = dialog.findViewById(R.id.no);
                        // Yes dismisses the dialog and opens the deposits screen with position 2
                        // in its arguments; no only dismisses it.
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppUtils.dismissDialog(getActivity());
                                DepositsFragment fragment = new DepositsFragment();
                                Bundle b = new Bundle();
                                b.putInt("position", 2);
                                fragment.setArguments(b);
                                showFragment(fragment, getString(R.string.deposits));
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppUtils.dismissDialog(getActivity());
                            }
                        });
                    }
                });
            }
        }


        final DepositAdapter dAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, list, null);
        depositSpinner.setAdapter(dAdapter);
        // The first deposit is preselected so that a pay click finds a selected deposit without
        // the user touching the spinner.
        if (dAdapter.getCount() > 0) {
            depositSpinner.setSelection(0);

        }

        // On each selection the deposit is saved on a low-priority task. The spinner info then
        // shows the deposit's available balance between a label and a currency suffix, or is
        // cleared on a ConnectionException.
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                final DepositRoom deposit = (DepositRoom) adapterView.getItemAtPosition(pos);
                Tasks.submitLow(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).refreshDepositBalance(deposit);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    String infoText = "موجودی قابل برداشت";

                                    infoText = infoText + ": " + deposit.getAvailableBalance();

                                    infoText = infoText + " ریال";
                                    depositSpinner.setInfo(infoText);
                                }
                            });
                        } catch (ConnectionException exception) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    depositSpinner.setInfo("");
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks are ignored while the button is disabled.
                if (!payButton.isEnabled()) {
                    return;
                }

                final boolean fullPay;
                final DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
                // Without a selected deposit, nothing else is checked.
                if (deposit == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_deposit_not_selected, 1);
                    return;
                }
                // Balance check. Example: balance "1,250,000.75" is cut at the dot to "1,250,000",
                // then becomes "1250000"; an entered "1,300,000" parses to 1300000, which is
                // larger, so the field shows the not-available error. Any exception here, such as
                // an empty amount that cannot be parsed, is only logged and the checks below
                // continue.
                try {
                    String balance = deposit.getAvailableBalance();
                    // A dot at index 0 is not treated as a decimal point, so nothing is cut.
                    if (balance.indexOf(".") > 0) {
                        balance = balance.substring(0, balance.indexOf("."));
                    }
                    balance = balance.replaceAll(",", "");
                    final String enteredAmount = amountInput.getText().replaceAll(",", "");
                    if (Long.parseLong(balance) < Long.parseLong(enteredAmount)) {
                        amountInput.setError(getString(R.string.amount_not_available));
                        return;
                    }
                } catch (Exception x) {
                    AppUtils.logError(x);
                }
                // The dossier id must be present and not empty.
                final String destination = dossierIdInput.getText();
                if (destination == null || destination.equals("")) {
                    dossierIdInput.setError(getString(R.string.error_dossier_id_not_selected));
                    return;
                }

                // Commas are stripped again here, because the value captured in the balance check
                // lives only inside that try block.
                final String amount = amountInput.getText().replaceAll(",", "");
                if (amount.isEmpty()) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }
                // Example with a bill of 500000: entering 500000 gives fullPay true, 200000 gives
                // fullPay false, and 600000 shows the extra-amount error and stops.
                if (Long.parseLong(availableAmount) != Long.parseLong(amount)) {
                    if (Long.parseLong(availableAmount) < Long.parseLong(amount)) {
                        amountInput.setError(getString(R.string.error_extra_amount));
                        return;
                    }
                    fullPay = false;
                } else {
                    fullPay = true;
                }

                // The pay button shows loading while the dialog is open; cancelling or the outcome
                // of submitPayment restores its icon.
                payButton.showLoadingKeepText();
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
                final SinaTextView title = dialog.findViewById(R.id.title);
                final SinaTextView from = dialog.findViewById(R.id.fromTextView);
                final SinaTextView to = dialog.findViewById(R.id.toTextView);
                final SinaTextView tt = dialog.findViewById(R.id.balanceCacheLable);
                final SinaTextView am = dialog.findViewById(R.id.amount);
                final SinaButton reject = dialog.findViewById(R.id.returnButton);

                // The card-saving row of the shared confirm layout does not apply to this payment.
                final LinearLayout saveCardLayout = dialog.findViewById(R.id.saveCardLayout);
                saveCardLayout.setVisibility(View.GONE);

                title.setText(getString(R.string.confirm_payment));
                tt.setText(getString(R.string.dossier_id));
                from.setText(deposit.getNumber());
                to.setText(destination);
                // The amount is shown formatted, followed by the currency suffix.
                am.setText(AppUtils.formatAmount(amount) + " ریال ");
                reject.setBackground(R.drawable.background_rect11);
                reject.setText(getString(R.string.cancel));
                reject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });

                confirmButton = dialog.findViewById(R.id.submitButton);
                confirmButton.setIcon(R.drawable.confirm);
                confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
                confirmButton.setText(getString(R.string.confirm));
                // Uses the deposit, amount and fullPay captured when pay was clicked, so edits
                // made while the dialog is open are not sent.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmButton.showLoadingKeepText();
                        submitPayment(deposit.getNumber(), amount, fullPay);
                    }
                });
            }
        });

        // Back rebuilds the details screen with the same dossier id, which loads its bills again.
        registerScreen(new BackCallback() {
            @Override
            public void doBack() {
                Bundle b = new Bundle();
                b.putString("dossierId", dossierId);
                CreditDossiersDetailsFragment wt = new CreditDossiersDetailsFragment();
                wt.setArguments(b);
                showFragment(wt, getString(R.string.credit_dossiers_details));
            }
        });

        hideActionMenuIcons();

        return v;
    }

    /**
     * Sends the deposit number, the dossier id, the amount and the full flag on a high-priority
     * task. On success the confirm dialog is dismissed, the pay button restored and a report
     * dialog filled from the response list. On a ConnectionException both buttons are restored and
     * the message is shown, while the confirm dialog stays open.
     */
    private void submitPayment(final String number, final String amount, final boolean full) {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    // The dossier id is read from the field here rather than passed in as an
                    // argument.
                    final List response = BankService.getInstance(getActivity()).payCreditDossier(number, dossierIdInput.getText(), amount, full);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.dismissDialog(getActivity());
                            payButton.showIcon();
                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                            AppUtils.setupTransactionLogDialog(getActivity(), dialog, response);
                        }
                    });
                } catch (ConnectionException exception) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            confirmButton.showIcon();
                            payButton.showIcon();
                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }
}
