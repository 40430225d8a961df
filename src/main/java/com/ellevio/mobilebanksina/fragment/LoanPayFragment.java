/*
 * Lets the user pay a loan from one of their chosen deposits. onCreateView binds the views, fills
 * in the loan figures taken from the host LoanDetailTabActivity, and wires the pay button.
 * onConfirm fills the deposit spinner once, and fetches a balance in the background each time a
 * deposit is selected. Pressing pay checks the amount and opens a confirmation dialog; its submit
 * button calls BankService.payLoan on a high-priority task and then shows a transaction report.
 * showLoanInfo casts the host activity, so the host must be a LoanDetailTabActivity.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoanDetailTabActivity;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class LoanPayFragment extends BaseTabFragment implements ConfirmCallback {
    private SinaTextView accountNoText;
    private SinaTextView balanceText;
    /**
     * Set by showLoanInfo. Only its number reaches payLoan, and it passes through the dialog's
     * text view.
     */
    private LoanRoom loan;
    private SinaSpinnerView depositSpinner;
    private SinaEditTextView amountInput;
    private SinaTextView currencyText;
    private SinaTextView currentGhestText;
    private SinaTextView penaltyText;
    private SinaButton payButton;

    public LoanPayFragment() {
    }


    /**
     * Installs the deposit adapter and selection listener. The early return below makes this
     * happen at most once per view. The deposit table is read on whatever thread calls this
     * method; only the no-deposit dialog is posted to the main thread explicitly.
     */
    @Override
    public void onConfirm() {

        // Once an adapter is set, even an empty one, further calls do nothing.
        if (depositSpinner.getSpinner().getAdapter() != null)
            return;

        final List<DepositRoom> deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosenExceptLongs();
        // When there are no deposits, a dialog offers to go to the deposits screen. The method
        // still continues, and it sets an empty adapter, so later calls return at the guard above.
        if (deposits.size() == 0 && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    //choose default deposit
                    Dialog deleteDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    SinaTextView title = (SinaTextView) deleteDialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    SinaTextView desc = (SinaTextView) deleteDialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    final SinaTextView yesButton = (SinaTextView) deleteDialog.findViewById(R.id.yes);
                    yesButton.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView noButton = (SinaTextView) deleteDialog.findViewById(R.id.no);

                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is closed before the deposits screen is shown, with its
                            // tab position passed in the arguments bundle.
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment depositsFragment = new DepositsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 2);//select tab two
                            depositsFragment.setArguments(bundle);
                            showFragment(depositsFragment, getString(R.string.deposits));
                        }
                    });
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }

        //init
        final DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, null);
        depositSpinner.setAdapter(depositAdapter);
        // Selection is set only for a non-empty adapter, because index 0 does not exist in an
        // empty one.
        if (depositAdapter.getCount() > 0)
            depositSpinner.setSelection(0);
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The deposit is captured here so that the background fetch and both main-thread
                // callbacks refer to this deposit, even if the selection changes meanwhile.
                final DepositRoom deposit = (DepositRoom) parent.getItemAtPosition(position);

                //load balance
                Tasks.submitLow(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // The balance is read back from this same deposit object, so the fetch
                            // is expected to store it there. On ConnectionException the info line
                            // is cleared and the error is shown.
                            BankService.getInstance(getActivity()).refreshDepositBalance(deposit);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The info line shows the available balance from the refreshed
                                    // deposit, followed by the currency word.
                                    String info = "موجودی قابل برداشت: " + deposit.getAvailableBalance();
                                    info += " ریال";
                                    depositSpinner.setInfo(info);

                                }
                            });
                        } catch (final ConnectionException e) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The info line is cleared only while the failed deposit is
                                    // still selected, so a late failure does not blank the line of
                                    // a newer selection. The error message is shown in both cases.
                                    if (depositSpinner.getSelectedItem() == deposit)
                                        depositSpinner.setInfo("");
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Reads the loan from the host activity and fills the summary texts. The view names do not
     * match what they show: accountNoText gets the customer name from secure preferences ("" if
     * none is stored), and balanceText gets the loan number.
     */
    public void showLoanInfo() {
        loan = ((LoanDetailTabActivity) getActivity()).getLoan();
        String customerName = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("CUSTOMER_NAME", "");
        accountNoText.setText(customerName);
        balanceText.setText(loan.getLoanNumber());
        currencyText.setText(loan.getFixedGhest() + " ریال");
        currentGhestText.setText(loan.getCurrentGhest() + " ریال");
        penaltyText.setText(loan.getPenalty() + " ریال");
        // The amount field is prefilled with the payable amount, turned into text by joining it
        // with an empty string.
        amountInput.setText(loan.getPayableAmount() + "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loan_pay, container, false);

        balanceText = (SinaTextView) v.findViewById(R.id.balanceCache);
        accountNoText = (SinaTextView) v.findViewById(R.id.accountNo);
        currencyText = (SinaTextView) v.findViewById(R.id.depositCurrency);
        currentGhestText = (SinaTextView) v.findViewById(R.id.current_ghest);
        penaltyText = (SinaTextView) v.findViewById(R.id.penalty);
        depositSpinner = (SinaSpinnerView) v.findViewById(R.id.deposit_spinner);
        amountInput = (SinaEditTextView) v.findViewById(R.id.amount);
        payButton = (SinaButton) v.findViewById(R.id.button);

        //set amount input
        amountInput.setIcon(R.drawable.amount);
        amountInput.applyIconStyle(getContext(), R.color.iconColor1);
        amountInput.setHint(getString(R.string.pay_amount));
        amountInput.setupAmountInput();
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHumanReadable(true);

        //text colors
        accountNoText.setTextColor(getResources().getColor(android.R.color.black));
        balanceText.setTextColor(getResources().getColor(android.R.color.black));
        currencyText.setTextColor(getResources().getColor(android.R.color.black));
        currentGhestText.setTextColor(getResources().getColor(android.R.color.black));
        penaltyText.setTextColor(getResources().getColor(android.R.color.black));
        // Must run after the views above are bound, because it writes into them and into
        // amountInput.
        showLoanInfo();

        //set spinner icon and set deposit hint
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));

        //init spinner
        depositSpinner.initAmountListener();

        //setup pay button
        payButton.setIcon(R.drawable.confirm);
        payButton.tintIcon(getContext(), R.color.iconColorWhite);
        payButton.setText(getString(R.string.confirm_destination));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks are ignored while the button is disabled.
                if (!payButton.isEnabled())
                    return;//avoid multi click

                //check empty fields
                if (amountInput.getText().length() <= 0) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }

                //show dialog
                payButton.showLoadingKeepText();
                // The dialog is created before the deposit is checked. If no deposit is selected,
                // dismissDialog on the activity closes it again.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
                SinaTextView fromTextView = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                SinaTextView toTextView = (SinaTextView) dialog.findViewById(R.id.toTextView);
                SinaTextView accountNoLable = (SinaTextView) dialog.findViewById(R.id.accountNoLable);
                SinaTextView amountTextView = (SinaTextView) dialog.findViewById(R.id.amount);

                final DepositRoom selectedDeposit = (DepositRoom) depositSpinner.getSelectedItem();
                // No deposit is selected when the spinner is empty, for example when the user has
                // no chosen deposits.
                if (selectedDeposit == null) {
                    AppUtils.dismissDialog(getActivity());
                    payButton.showIcon();
                    AppUtils.showMessage(getActivity(), getString(R.string.deposit_select), Toast.LENGTH_LONG);
                    return;
                }

                final SinaTextView fromText = fromTextView;
                final SinaTextView toText = toTextView;
                final SinaTextView amountText = amountTextView;

                final LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                final CheckBox saveCardCheckBox = (CheckBox) dialog.findViewById(R.id.checkBox);

                // The save-card row is hidden and unchecked, because it plays no part in a loan
                // payment.
                saveCardLayout.setVisibility(View.GONE);
                saveCardCheckBox.setChecked(false);

                accountNoLable.setText("مبلغ قابل پرداخت : ");
                fromText.setText(selectedDeposit.getNumber());

                toTextView.setText(loan.getLoanNumber());
                // The amount is shown as typed, including any commas, with the currency word
                // appended.
                amountText.setText(amountInput.getText() + " " + getString(R.string.rial));

                //cancel button
                final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                returnButton.setText(getString(R.string.cancel));
                returnButton.setBackground(R.drawable.background_rect11);
                // Cancel closes the dialog and restores the pay button. Nothing is sent to the
                // bank.
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });

                //submit button
                final SinaButton submitButton = (SinaButton) dialog.findViewById(R.id.submitButton);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Repeat taps are ignored once the submit button is disabled.
                        if (!submitButton.isEnabled())
                            return; //multi click

                        // The pay button is restored at once, and from here only the submit button
                        // shows progress.
                        payButton.showIcon();
                        submitButton.showLoadingKeepText();

                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                try {
                                    // The deposit and loan numbers come from the dialog's text
                                    // views; the amount comes from the amount input, without the
                                    // currency word the dialog appends. replaceAll removes only the
                                    // grouping commas, e.g. 1,500,000 becomes 1500000.
                                    final Pair pair = BankService.getInstance(getActivity())
                                            .payLoan(
                                                    fromText.getText().toString(),
                                                    toText.getText().toString(),
                                                    amountInput.getText().toString().replaceAll(",", "")
                                            );

                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // On success, the confirmation dialog closes and a
                                            // report dialog is built from the list in pair.second.
                                            // The amount input is then cleared.
                                            AppUtils.dismissDialog(getActivity());
                                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) pair.second);
                                            amountInput.setText("");
                                        }
                                    });
                                } catch (final ConnectionException e) {
                                    // On failure, the confirmation dialog stays open: the cancel
                                    // button is enabled, the submit button is restored, and the
                                    // user can retry or cancel.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            returnButton.setEnabled(true);
                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                            submitButton.showIcon();
                                        }
                                    });

                                }
                            }
                        });
                    }
                });

            }
        });

        return v;
    }

}
