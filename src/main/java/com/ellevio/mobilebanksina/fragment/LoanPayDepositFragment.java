/*
 * Lets the user pay a loan from one of their own deposits, in three stages that each run a network
 * call inside a Tasks job and then return to the main thread. onCreateView builds the form and
 * schedules onConfirm, which fills the deposit spinner from the local database and fetches a
 * deposit's balance each time one is selected. The pay button checks the inputs, looks up the loan
 * holder's name and opens a confirmation dialog. Confirming calls payLoan and opens a report
 * dialog that can save the loan number as a contact; the view fields and destinationName are the
 * state these callbacks share.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ActionRegistry;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.DoneCallback;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaLoanFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

/**
 * Implements ConfirmCallback so onConfirm can be run both from the delayed post in onCreateView
 * and by whoever else holds this fragment as that callback.
 */
public final class LoanPayDepositFragment extends BaseTabFragment implements ConfirmCallback {

    /**
     * The four view fields are set only in onCreateView, and every listener and task below reads
     * them, so none of that code may run before the view has been created.
     */
    private SinaLoanFavoriteEditTextView loanNumberView;
    private SinaSpinnerView depositSpinner;
    private SinaEditTextView amountView;
    private SinaButton payButton;

    /**
     * Starts empty and is overwritten each time the confirmation dialog opens; createNewContact
     * reads whatever value was written last.
     */
    private String destinationName = "";

    @Override
    public void onConfirm() {
        // The delayed post from onCreateView can fire after the fragment has been detached, and
        // getActivity() then returns null.
        if (getActivity() == null)
            return;

        // Deposits are loaded only once
        if (depositSpinner.getSpinner().getAdapter() != null)
            return;

        // The query runs directly in this method, and because of the post in onCreateView that is
        // on the main looper.
        final List<DepositRoom> deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosenExceptLongs();
        // The warning dialog is queued through Tasks.runOnMainThread and the method does not
        // return afterwards, so an adapter over the empty list is still installed and the guard
        // above then ends any later call.
        if (deposits.size() == 0 && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    SinaTextView title = dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    SinaTextView description = dialog.findViewById(R.id.delete_desc);
                    description.setText(getString(R.string.deposit_select));
                    SinaTextView yes = dialog.findViewById(R.id.yes);
                    // Only the yes button is recoloured, and the no button keeps the layout's
                    // default colour.
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView no = dialog.findViewById(R.id.no);
                    yes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment depositsFragment = new DepositsFragment();
                            Bundle bundle = new Bundle();
                            // The DepositsFragment receives the integer 2 under the "position"
                            // key, and that fragment reads it.
                            bundle.putInt("position", 2);
                            depositsFragment.setArguments(bundle);
                            showFragment(depositsFragment, getString(R.string.deposits));
                        }
                    });
                    no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }

        // An empty list still yields an adapter with count 0, which is why the selection below is
        // guarded.
        final DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, null);
        depositSpinner.setAdapter(depositAdapter);
        if (depositAdapter.getCount() > 0) {
            depositSpinner.setSelection(0);
        }
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection runs selectDeposit at low priority, then writes the deposit's
                // available balance, with a fixed prefix and suffix, into the spinner's info line.
                // On a ConnectionException the info line is cleared.
                final DepositRoom depositRoom = (DepositRoom) adapterView.getItemAtPosition(i);

                Tasks.submitLow(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // The balance is refreshed on the same DepositRoom that the text below
                            // reads, so getAvailableBalance must be called only after this call
                            // returns.
                            BankService.getInstance(getActivity()).refreshDepositBalance(depositRoom);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    String amount = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: " + depositRoom.getAvailableBalance();
                                    amount += " \u0631\u06cc\u0627\u0644";
                                    depositSpinner.setInfo(amount);
                                }
                            });

                        } catch (final ConnectionException ignored) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing the line stops the balance of a previously selected
                                    // deposit from staying on screen after a failed refresh.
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
    }

    public void refresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout has to contain loan_number, deposit_spinner, amount and button,
        // because each one is looked up and used without a null check.
        View root = inflater.inflate(R.layout.fragment_loan_other_pay_deposit, container, false);

        loanNumberView = root.findViewById(R.id.loan_number);
        depositSpinner = root.findViewById(R.id.deposit_spinner);
        amountView = root.findViewById(R.id.amount);
        payButton = root.findViewById(R.id.button);

        // init loan pay
        loanNumberView.setIcon(R.drawable.loan_detail);
        loanNumberView.applyIconStyle(getContext(), R.color.iconColor1);
        loanNumberView.setText(getString(R.string.loan_number));

        amountView.setIcon(R.drawable.amount);
        amountView.applyIconStyle(getContext(), R.color.iconColor1);
        amountView.setHint(getString(R.string.pay_amount));
        amountView.setupAmountInput();
        amountView.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountView.setHumanReadable(true);

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));
        depositSpinner.initAmountListener();

        payButton.setIcon(R.drawable.confirm);
        payButton.tintIcon(getContext(), R.color.iconColorWhite);
        payButton.setText(getString(R.string.confirm_destination));
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns when the button reports that it is disabled, so no second lookup is
                // started from this handler.
                if (!payButton.isEnabled())
                    return;

                // A null loan number ends the click with no message, while an empty amount below
                // shows an error on the field.
                if (loanNumberView.getValue() == null)
                    return;

                if (amountView.getText().length() <= 0) {
                    amountView.setError(getString(R.string.error_empty));
                    return;
                }

                // The button shows its loading state from here on, and each path back on the main
                // thread (the success branch or the ConnectionException branch) calls showIcon
                // again.
                payButton.showLoadingKeepText();

                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // The loan number is read inside the task, so it is the field's value
                            // at the moment the task runs. The same value is shown in the dialog
                            // and later saved as a contact.
                            final String loanNumber = loanNumberView.getValue();
                            // Only loanInfo.first is used here, as the holder name shown in the
                            // dialog and stored in destinationName.
                            final Pair<String, String> loanInfo = BankService.getInstance(getActivity()).getLoanInfo(loanNumber);

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The lookup can finish after the fragment has been detached,
                                    // and everything below needs an activity.
                                    if (getActivity() == null)
                                        return;

                                    // The icon comes back before the deposit check, so the button
                                    // does not stay in its loading state when the method returns
                                    // early.
                                    payButton.showIcon();

                                    // The deposit check happens only after getLoanInfo has already
                                    // run, so a missing deposit costs one network round trip
                                    // before the message appears.
                                    if (depositSpinner.getSelectedItem() == null) {
                                        AppUtils.showMessage(getActivity(), getString(R.string.deposit_select), 1);
                                        return;
                                    }

                                    final Dialog confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name, false);

                                    final SinaTextView fromTextView = confirmDialog.findViewById(R.id.fromTextView);
                                    final SinaTextView toTextView = confirmDialog.findViewById(R.id.toTextView);
                                    final SinaTextView toNameTextView = confirmDialog.findViewById(R.id.toNameTextView);
                                    final SinaTextView amountTextView = confirmDialog.findViewById(R.id.amount);

                                    LinearLayout saveCardLayout = confirmDialog.findViewById(R.id.saveCardLayout);
                                    // This confirmation flow does not use the save-card section of
                                    // the shared layout, so it is hidden.
                                    saveCardLayout.setVisibility(View.GONE);

                                    DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();

                                    toNameTextView.setText(loanInfo.first);
                                    // Kept in a field because the createNewContact callback runs later,
                                    // from the report dialog, and needs the holder name for the
                                    // contact title.
                                    destinationName = loanInfo.first;
                                    fromTextView.setText(deposit.getNumber());
                                    toTextView.setText(loanNumber);
                                    // The displayed amount keeps whatever commas the input shows,
                                    // for example "1,500,000" followed by the rial string.
                                    amountTextView.setText(amountView.getText() + " " + getString(R.string.rial));
                                    // Only commas are removed, so "1,500,000" becomes "1500000".
                                    // The value is fixed when the dialog opens, and later edits to
                                    // the input do not change it.
                                    final String amountValue = String.valueOf(amountView.getText()).replaceAll(",", "");

                                    final SinaButton returnButton = confirmDialog.findViewById(R.id.returnButton);
                                    returnButton.setText(getString(R.string.cancel));
                                    returnButton.setBackground(R.drawable.background_rect11);
                                    returnButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Cancelling only dismisses the dialog, and no payment
                                            // request is made.
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });

                                    final SinaButton submitButton = confirmDialog.findViewById(R.id.submitButton);
                                    submitButton.setText(getString(R.string.confirm));
                                    submitButton.setIcon(R.drawable.confirm);
                                    submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                                    submitButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The same enabled check as on the pay button, applied
                                            // to the confirm action.
                                            if (!submitButton.isEnabled())
                                                return;

                                            // The loading state lasts until the
                                            // ConnectionException branch calls showIcon. On
                                            // success the confirmation dialog is replaced by the
                                            // report dialog instead.
                                            submitButton.showLoadingKeepText();

                                            Tasks.submitHigh(new PriorityTask() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The deposit and loan numbers are taken back from the
                                                        // confirm dialog's text views, so they match exactly
                                                        // what the user confirmed. The amount is the input
                                                        // value captured when the dialog opened, without commas.
                                                        final Pair result = BankService.getInstance(getActivity()).payLoan(
                                                                fromTextView.getText().toString(), toTextView.getText().toString(),
                                                                amountValue);

                                                        // The value is the negation of hasSavedContactDetail for this
                                                        // loan number. It is computed on the worker thread
                                                        // before switching to the main thread, and the
                                                        // report dialog uses it.
                                                        final boolean isFirstTransaction = !hasSavedContactDetail(loanNumber);

                                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The dismiss comes before the report dialog is
                                                                // created, so the confirmation and the report are
                                                                // not both on screen.
                                                                AppUtils.dismissDialog(getActivity());

                                                                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);
                                                                // result.second is passed as a raw List to the
                                                                // report dialog. Saving the loan as a new or existing
                                                                // LOAN contact refreshes the favorite
                                                                // types on the loan field once done.
                                                                AppUtils.setupSaveContactDialog(getActivity(), dialog, (List) result.second, isFirstTransaction, new ActionRegistry() {
                                                                    @Override
                                                                    public void createNewContact(DoneCallback action) {
                                                                        saveContactWithDetail(destinationName, ContactDetailRoom.ContactDetailType.LOAN.name(),
                                                                                loanNumber, action, new DoneCallback() {
                                                                                    @Override
                                                                                    public void onDone() {
                                                                                        loanNumberView.applyFavoriteTypes();
                                                                                    }
                                                                                });
                                                                    }

                                                                    @Override
                                                                    public void saveToExistingContact(DoneCallback action) {
                                                                        chooseContactForDetail(ContactDetailRoom.ContactDetailType.LOAN.name(),
                                                                                loanNumber, action, new DoneCallback() {
                                                                                    @Override
                                                                                    public void onDone() {
                                                                                        loanNumberView.applyFavoriteTypes();
                                                                                    }
                                                                                });
                                                                    }
                                                                });
                                                                // Returning true for every key means this dialog
                                                                // consumes every key event, and only the back key
                                                                // dismisses it.
                                                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                                                        if (i == KeyEvent.KEYCODE_BACK)
                                                                            dialog.dismiss();
                                                                        return true;
                                                                    }
                                                                });

                                                                // Both inputs are cleared after a successful payment
                                                                // so it cannot be repeated with a single tap. The
                                                                // selected deposit stays as it was.
                                                                loanNumberView.clearFields();
                                                                amountView.setText("");
                                                            }
                                                        });
                                                    } catch (final ConnectionException e) {
                                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The cancel button is enabled again together with
                                                                // the submit icon, so the user can either retry or
                                                                // leave the dialog after a failed payment.
                                                                returnButton.setEnabled(true);
                                                                AppUtils.showMessage(getActivity(), e.getMessage(), 1);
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
                        } catch (final ConnectionException e) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // A failed loan lookup restores the pay button and shows the
                                    // exception message. No confirmation dialog is opened.
                                    payButton.showIcon();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                }
                            });
                        }
                    }
                });
            }
        });

        // The 100 ms delay makes onConfirm run on the main looper after onCreateView has returned,
        // when the spinner field is already set; calls after the first one stop at the adapter
        // guard once an adapter exists.
        new Handler(Looper.getMainLooper()).postDelayed(this::onConfirm, 100);
        return root;
    }
}
