/*
 * Lets the user pick a source deposit, enter a sheba, look up its owner and then confirm a
 * transfer from that deposit. Views are bound in onCreateView, while the deposit lists arrive
 * through setDepositData, which may come before or after the view exists. bindDeposits is called
 * from both places, so whichever runs last fills the spinner. The owner inquiry has to succeed
 * before confirm can pass, because the name field accepts no typing and must not be empty. Network
 * calls run as PriorityTask jobs off the main thread, and every view change they cause is posted
 * back through Tasks.runOnMainThread.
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
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaShabaFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer tab from one of the user's deposits to a sheba number of this bank, which the paya and
 * satna tabs refuse. The sheba holds the destination deposit number, so the money moves as a
 * deposit transfer, at once. The form is the paya tab's without the reason.
 */
public final class DepositShebaFragment extends BaseTabFragment {
    private SinaSpinnerView depositSpinner;
    private SinaShabaFavoriteEditTextView shabaInput;
    private SinaEditTextView nameInput;
    private SinaEditTextView amountInput;
    private SinaEditTextView payIdInput;
    private SinaButton confirmButton;
    private SinaButton verifyButton;
    /**
     * Both lists start empty rather than null, so binding before setDepositData gives an empty
     * spinner instead of failing.
     */
    private List<DepositRoom> deposits = new ArrayList<>();
    private List<String> depositNames = new ArrayList<>();

    /**
     * The reverse of AppUtils.generateIban: the 5, 3, 8 and 3 digits after the bank code are the
     * parts of the deposit number, e.g. "IR600590000100200000003004" gives "1-2-3-4".
     */
    private static String toDepositNumber(String iban) {
        // The fixed indices need a string of at least 26 characters, and parseInt drops leading
        // zeros, so "00001" becomes 1. Both callers reach this only after checkSheba has returned
        // true.
        return Integer.parseInt(iban.substring(7, 12)) + "-" + Integer.parseInt(iban.substring(12, 15)) + "-"
                + Integer.parseInt(iban.substring(15, 23)) + "-" + Integer.parseInt(iban.substring(23, 26));
    }

    /**
     * Copies both lists; the spinner is filled once the view exists.
     */
    public void setDepositData(List<DepositRoom> deposits, List<String> depositNames) {
        // The copies keep later changes to the caller's lists out of the spinner.
        this.deposits = new ArrayList<>(deposits);
        this.depositNames = new ArrayList<>(depositNames);
        // bindDeposits touches views, so it is posted to the main thread. If onCreateView has not
        // run yet, depositSpinner is still null and nothing happens; the call at the end of
        // onCreateView fills the spinner later.
        Tasks.runOnMainThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                bindDeposits();
            }
        });
    }

    private void bindDeposits() {
        if (getActivity() != null && depositSpinner != null) {
            depositSpinner.setAdapter(new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, depositNames, null));
            // With no deposits, no selection is set, and confirm stops on the not-selected
            // message.
            if (deposits.size() > 0) {
                depositSpinner.setSelection(0);
            }
            // As on the paya tab: each selection refreshes that deposit and shows what it can spend.
            depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    final DepositRoom deposit = (DepositRoom) parent.getItemAtPosition(position);
                    // Refreshing the balance is a bank call, so it runs at low priority off the
                    // main thread. Only after it returns is the info line set from the same
                    // deposit object.
                    Tasks.submitLow(new PriorityTask() {
                        @Override
                        public void run() {
                            try {
                                BankService.getInstance(getActivity()).refreshDepositBalance(deposit);
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        depositSpinner.setInfo("موجودی قابل برداشت: " + deposit.getAvailableBalance() + " ریال");
                                    }
                                });
                            } catch (ConnectionException e) {
                            }
                        }
                    });
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Nothing to clear before onCreateView has run.
     */
    public void resetForm() {
        // All inputs are assigned together in onCreateView, so checking shabaInput alone shows
        // that the others exist too.
        if (shabaInput != null) {
            shabaInput.clear();
            nameInput.setText("");
            amountInput.setText("");
            payIdInput.setText("");
        }
    }

    /**
     * A sheba of another bank, or a malformed one, is marked on the field and gives false.
     */
    private boolean checkSheba() {
        // The empty case is tested first so that it gets its own error instead of the
        // invalid-sheba one.
        if (shabaInput.getValue() == null || shabaInput.getValue().length() == 0) {
            shabaInput.setError(getString(R.string.error_empty));
            return false;
        }
        if (!AppUtils.isSinaIban(shabaInput.getValue())) {
            shabaInput.setError(getString(R.string.error_invalid_sheba_number));
            return false;
        }
        return true;
    }

    /**
     * Fills the owner name from the bank; confirm needs it.
     */
    private void inquireOwner() {
        // The button shows loading while the lookup runs, and both the success and failure paths
        // call showIcon to restore it.
        verifyButton.showLoadingKeepText();
        // The deposit number is worked out on the main thread before the task starts, so editing
        // the field during the request does not change what is looked up.
        final String depositNumber = toDepositNumber(shabaInput.getValue());
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    final String owner = BankService.getInstance(getActivity()).getDepositOwnerName(depositNumber);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            verifyButton.showIcon();
                            nameInput.setText(owner);
                        }
                    });
                } catch (final ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            verifyButton.showIcon();
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Every value except the pay id is read once, when the dialog opens. The dialog shows the
     * sheba as the destination, while the transfer itself uses the deposit number derived from it.
     */
    private void showConfirmDialog() {
        final Dialog confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name, false);
        final String from = ((DepositRoom) depositSpinner.getSelectedItem()).getNumber();
        final String to = toDepositNumber(shabaInput.getValue());
        final String name = nameInput.getText();
        // The amount field shows digit grouping, so the commas are removed for the request, e.g.
        // "1,500,000" is sent as "1500000". The dialog still shows the grouped text.
        final String amount = amountInput.getText().replaceAll(",", "");
        ((SinaTextView) confirmDialog.findViewById(R.id.fromTextView)).setText(from);
        ((SinaTextView) confirmDialog.findViewById(R.id.toTextView)).setText(shabaInput.getValue());
        ((SinaTextView) confirmDialog.findViewById(R.id.toNameTextView)).setText(name);
        ((SinaTextView) confirmDialog.findViewById(R.id.amount)).setText(amountInput.getText() + " " + getString(R.string.rial));
        // The save-card option in the shared dialog layout does not apply to a sheba destination,
        // so it is hidden.
        confirmDialog.findViewById(R.id.saveCardLayout).setVisibility(View.GONE);

        final SinaButton returnButton = (SinaButton) confirmDialog.findViewById(R.id.returnButton);
        returnButton.setBackground(R.drawable.background_rect11);
        returnButton.setText(getString(R.string.cancel));
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        final SinaButton submitButton = (SinaButton) confirmDialog.findViewById(R.id.submitButton);
        submitButton.setIcon(R.drawable.confirm);
        submitButton.tintIcon(getContext(), R.color.iconColorWhite);
        submitButton.setText(getString(R.string.confirm));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isEnabled check stops this click from starting a second transfer.
                if (!submitButton.isEnabled())
                    return;
                submitButton.showLoadingKeepText();
                // Cancel is disabled while the transfer runs, so the dialog cannot be closed
                // mid-request. The failure path enables it again and restores the submit icon so
                // the user can retry.
                returnButton.setEnabled(false);
                // The pay id is read when submit is pressed, not when the dialog opened, and it
                // may be empty because confirm never checks it.
                final String payId = payIdInput.getText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // The second element of the response is used as the list of log
                            // entries for the report dialog.
                            final Pair response = BankService.getInstance(getActivity()).transferToDeposit(from, to, amount, name, "", "", payId, null);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.dismissDialog(getActivity());
                                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                    AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) response.second);
                                    // After a successful transfer the form is cleared, so another
                                    // transfer needs the sheba to be entered and verified again.
                                    resetForm();
                                }
                            });
                        } catch (final ConnectionException e) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                    submitButton.showIcon();
                                    returnButton.setEnabled(true);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The paya tab's layout is reused, and the two views that do not apply are hidden below.
        View rootView = inflater.inflate(R.layout.fragment_transfer_paya, container, false);
        // The paya tab's notice and transfer reason do not apply here.
        rootView.findViewById(R.id.info).setVisibility(View.GONE);
        rootView.findViewById(R.id.transaction_reason_spinner).setVisibility(View.GONE);

        depositSpinner = (SinaSpinnerView) rootView.findViewById(R.id.deposit_spinner);
        shabaInput = (SinaShabaFavoriteEditTextView) rootView.findViewById(R.id.shaba);
        nameInput = (SinaEditTextView) rootView.findViewById(R.id.name);
        amountInput = (SinaEditTextView) rootView.findViewById(R.id.amount);
        payIdInput = (SinaEditTextView) rootView.findViewById(R.id.payid);
        confirmButton = (SinaButton) rootView.findViewById(R.id.button);
        verifyButton = (SinaButton) rootView.findViewById(R.id.verify);

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));

        shabaInput.setIcon(R.drawable.deposit_detail_shaba);
        shabaInput.applyIconStyle(getContext(), R.color.iconColor1);
        shabaInput.setText(getString(R.string.dest_shaba));

        // Only the owner inquiry fills the name.
        nameInput.setIcon(R.drawable.deposit_detail_owner);
        nameInput.applyIconStyle(getContext(), R.color.iconColor1);
        nameInput.setHint(getString(R.string.shaba_owner));
        // With focus and input both disabled, the name can only change through setText in
        // inquireOwner or resetForm.
        nameInput.disableFocus();
        nameInput.disableInput();

        payIdInput.setIcon(R.drawable.shaba_payid);
        payIdInput.applyIconStyle(getContext(), R.color.iconColor1);
        payIdInput.setHint(getString(R.string.shaba_payid));
        payIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        amountInput.setIcon(R.drawable.amount);
        amountInput.applyIconStyle(getContext(), R.color.iconColor1);
        amountInput.setHint(getString(R.string.amount));
        // Because the amount is human readable it displays grouping commas, which
        // showConfirmDialog strips again before sending.
        amountInput.setupAmountInput();
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHumanReadable(true);

        verifyButton.setIcon(R.drawable.confirm);
        verifyButton.tintIcon(getContext(), R.color.iconColorWhite);
        verifyButton.setText(getString(R.string.confirm_sheba));
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup starts only for a sheba that passes checkSheba, and the isEnabled
                // check stops a click on a disabled button from starting it.
                if (verifyButton.isEnabled() && checkSheba())
                    inquireOwner();
            }
        });

        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
        confirmButton.setText(getString(R.string.confirm_destination));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: sheba, source deposit, amount, then name, and only the
                // first failure is flagged. An empty name means the owner inquiry has not run or
                // did not succeed.
                if (!checkSheba())
                    return;
                if (depositSpinner.getSelectedItem() == null)
                    AppUtils.showMessageRes(getActivity(), R.string.error_deposit_not_selected, Toast.LENGTH_LONG);
                else if (amountInput.getText().length() == 0)
                    amountInput.setError(getString(R.string.error_empty));
                else if (nameInput.getText().length() == 0)
                    nameInput.setError(getString(R.string.error_empty));
                else
                    showConfirmDialog();
            }
        });

        // This call covers deposit data that arrived through setDepositData before the view
        // existed.
        bindDeposits();
        return rootView;
    }
}
