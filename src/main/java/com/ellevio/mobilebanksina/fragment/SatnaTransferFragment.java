/*
 * Provides a form for sending money from one of the user's deposits to a destination IBAN through
 * BankService.satnaTransfer, with a transfer reason picked from a server-supplied list.
 * setDeposits stores the deposit list and, 200 ms later on the main looper, runs onConfirm and
 * loadReasons, which fill the deposit spinner and the reason spinner. The confirm button validates
 * the form and opens a confirmation dialog; its submit button calls submitTransfer on a
 * high-priority background task, and results return to the UI through Tasks.runOnMainThread. The
 * verify button separately inquires the IBAN and fills name and family from the returned owners.
 * Views are bound in onCreateView, and most methods read them without null checks, so they rely on
 * it having run.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.adapter.IbanAdapter;
import com.ellevio.mobilebanksina.adapter.ReasonAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ActionRegistry;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.DoneCallback;
import com.ellevio.mobilebanksina.model.IbanInfo;
import com.ellevio.mobilebanksina.model.RtgsAndAchReasonBean;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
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
 * Implements ConfirmCallback, whose onConfirm is also called directly by refreshAll after
 * setDeposits supplies the deposit list.
 */
public final class SatnaTransferFragment
        extends BaseTabFragment
        implements ConfirmCallback {
    /**
     * Private copy of the list passed to setDeposits; it stays null until then, and onConfirm
     * calls size() on it, so setDeposits must come first.
     */
    private List<DepositRoom> deposits;
    private SinaSpinnerView depositSpinner;
    /**
     * Labels handed to DepositAdapter alongside deposits; both lists are copied together in
     * setDeposits.
     */
    private List<String> depositLabels;
    private SinaShabaFavoriteEditTextView shabaEditText;
    private SinaEditTextView nameEditText;
    private SinaEditTextView familyEditText;
    private SinaEditTextView amountEditText;
    private SinaButton confirmButton;
    private SinaButton verifyButton;
    private SinaEditTextView payIdEditText;
    private SinaSpinnerView reasonSpinner;
    /**
     * Assigned each time showConfirmDialog builds the dialog; submitTransfer's error path restores
     * its icon, so it must be set before a transfer starts.
     */
    private SinaButton submitButton = null;
    private SinaButton returnButton = null;
    private final String placeholder = "";

    /**
     * Holds the most recent confirmation dialog so a successful transfer can dismiss it from the
     * main-thread block in submitTransfer.
     */
    private Dialog confirmDialog = null;

    /**
     * The four arguments come from the confirmation dialog's text views, not from the form, so the
     * transfer uses exactly what the user saw. The blocking bank call runs on a high-priority
     * task; on success the UI thread shows a report dialog built from result.second and resets the
     * form, and on ConnectionException it shows the message and re-enables the dialog buttons so
     * the user can retry. Only ConnectionException is caught here.
     */
    private void submitTransfer(final String paymentAcc, final String destShaba, final String strAmount, final String description) {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    // Read on the background task. The submit click has already checked that a
                    // reason is selected.
                    final String enName = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getName();
                    // Name and title are read from the same selected reason bean and passed as the
                    // last two arguments, name first.
                    final String langName = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getTitle();
                    BankService bankService = BankService.getInstance(getActivity());

                    // The second element of the returned Pair is later cast to a raw List and
                    // handed to AppUtils.setupSaveContactDialog for the report.
                    final Pair result = bankService.satnaTransfer(
                            paymentAcc, destShaba, nameEditText.getText(), familyEditText.getText(),
                            payIdEditText.getText(), strAmount, "", true, description , enName , langName
                    );
                    // Computed before the main-thread block below clears shabaEditText. It is true
                    // when hasSavedContactDetail does not accept the entered IBAN.
                    final boolean shouldAddToFavorites = !hasSavedContactDetail(shabaEditText.getValue());
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // Closes any dialog AppUtils tracks for the activity before the report
                            // dialog is created.
                            AppUtils.dismissDialog(getActivity());
                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);
                            // Both contact actions refresh the IBAN field's favorites in their
                            // completion callback, so a newly saved IBAN can show up in its
                            // favorites without rebuilding the view.
                            AppUtils.setupSaveContactDialog(getActivity(), dialog, (List) result.second, shouldAddToFavorites, new ActionRegistry() {
                                @Override
                                public void createNewContact(DoneCallback callback) {
                                    saveContactWithDetail("", ContactDetailRoom.ContactDetailType.IBAN.name(), shabaEditText.getValue(), callback, new DoneCallback() {
                                        @Override
                                        public void onDone() {
                                            shabaEditText.setupFavorites();
                                        }
                                    });
                                }

                                @Override
                                public void saveToExistingContact(DoneCallback callback) {
                                    chooseContactForDetail(ContactDetailRoom.ContactDetailType.IBAN.name(), shabaEditText.getValue(), callback, new DoneCallback() {
                                        @Override
                                        public void onDone() {
                                            shabaEditText.setupFavorites();
                                        }
                                    });
                                }
                            });
                            // Back dismisses the report dialog and the AppUtils-tracked dialog;
                            // the listener returns true for every key, so no key event reaches the
                            // dialog's default handling while it is shown.
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(final DialogInterface arg0, final int keyCode, final KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.dismiss();
                                        AppUtils.dismissDialog(getActivity());
                                    }
                                    return true;
                                }
                            });
                            // Resets the entered destination, payment id, names and amount after
                            // success; the selected deposit and reason stay as they were.
                            shabaEditText.clear();
                            payIdEditText.setText("");
                            nameEditText.setText("");
                            familyEditText.setText("");
                            if (confirmDialog!=null)
                            confirmDialog.dismiss();
                            // Undoes the loading state the confirm button entered when the
                            // confirmation dialog was opened.
                            confirmButton.showIcon();

                            amountEditText.setText("");
                        }
                    });
                } catch (final ConnectionException ex) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // The confirmation dialog stays open on failure; restoring
                            // submitButton from showLoadingKeepText and enabling returnButton lets
                            // the user resend or cancel.
                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                            submitButton.showIcon();
                            returnButton.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds deposits and depositLabels to the spinner and preselects the first entry when there is
     * one. Each selection starts a low-priority task that refreshes that deposit's balance and
     * then writes it into the spinner's info line. Without an activity nothing is set up.
     */
    private void setupDepositSpinner() {
        if (null != this.getActivity()) {
            DepositAdapter adapter = new DepositAdapter(this.getActivity(), R.layout.row_spinner, this.deposits, this.depositLabels, null);
            this.depositSpinner.setAdapter(adapter);
            if (adapter.getCount() > 0) {
                this.depositSpinner.setSelection(0);
            }
            this.depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Captured before the background task so the balance refresh and the text
                    // built afterwards both use the deposit selected at this moment.
                    final DepositRoom room = (DepositRoom) adapterView.getItemAtPosition(i);
                    Tasks.submitLow(new PriorityTask() {
                        @Override
                        public void run() {
                            try {
                                BankService bankService = BankService.getInstance(SatnaTransferFragment.this.getActivity());
                                // The info text below is read from room after this call returns;
                                // the confirm click later parses getAvailableBalance from the
                                // selected DepositRoom as well.
                                bankService.refreshDepositBalance(room);
                                Tasks.runOnMainThread(SatnaTransferFragment.this.getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        final StringBuilder sb = new StringBuilder();
                                        // Builds the info text as a fixed prefix, the available
                                        // balance and a currency suffix.
                                        sb.append("موجودی قابل برداشت: ").append(room.getAvailableBalance()).append(" ریال");
                                        // Posting to the spinner's own queue defers setInfo until
                                        // after the current main-thread pass.
                                        depositSpinner.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                depositSpinner.setInfo(sb.toString());
                                            }
                                        });
                                    }
                                });
                            } catch (final ConnectionException e) {
                                // On failure the info label is cleared.
                                AppUtils.logException(e);
                                Tasks.runOnMainThread(SatnaTransferFragment.this.getActivity(), new Runnable() {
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
        }
    }

    /**
     * Copies the validated form into a fresh confirmation dialog: source deposit number,
     * destination IBAN, bank name and logo derived from the IBAN, full name and amount with the
     * currency label. The save-to-favorites row is hidden and unchecked. Cancel closes the dialog
     * and restores the confirm button; submit reads its values back from the dialog's views.
     */
    private void showConfirmDialog() {
        confirmDialog = AppUtils.createDialog(this.getActivity(), R.layout.dialog_confirm_with_bank, false);
        final SinaTextView fromTextView = (SinaTextView) confirmDialog.findViewById(R.id.fromTextView);
        final SinaTextView shabaTextView = (SinaTextView) confirmDialog.findViewById(R.id.toTextView);
        final SinaTextView nameTextView = (SinaTextView) confirmDialog.findViewById(R.id.toNameTextView);
        final SinaTextView amountTextView = (SinaTextView) confirmDialog.findViewById(R.id.amount);

        final SinaTextView bankTextView = (SinaTextView) confirmDialog.findViewById(R.id.bank_name);
        final ImageView bankLogo = confirmDialog.findViewById(R.id.bank_logo);

        final SinaTextView favTextView = (SinaTextView) confirmDialog.findViewById(R.id.save_card);
        favTextView.setText(R.string.add_to_favs);
        final LinearLayout saveCardLayout = (LinearLayout) confirmDialog.findViewById(R.id.saveCardLayout);
        final CheckBox saveCardCheckBox = (CheckBox) confirmDialog.findViewById(R.id.checkBox);
        saveCardCheckBox.setChecked(false);
        saveCardLayout.setVisibility(View.GONE);

        shabaTextView.setText(shabaEditText.getValue());
        // A null bank name shows the unknown label and leaves the logo untouched; otherwise the
        // name gets a prefix and the matching icon is set.
        final String bank = AppUtils.getBankNameFromIban(shabaEditText.getValue());
        if (bank == null) {
            bankTextView.setText(getString(R.string.unknown));
        } else {
            bankTextView.setText("بانک " + bank);
            bankLogo.setImageResource(AppUtils.getBankIcon(bank));
        }

        // Assumes the deposit spinner has a selected DepositRoom; the source is shown by account
        // number, which submit later sends as paymentAcc.
        fromTextView.setText(((DepositRoom) depositSpinner.getSelectedItem()).getNumber());
        shabaTextView.setText(shabaEditText.getValue());
        nameTextView.setText(nameEditText.getText() + " " + familyEditText.getText());
        // Amount text here is the formatted field value plus a space and the currency label, for
        // example "1,500,000" becomes "1,500,000" followed by the label.
        amountTextView.setText(amountEditText.getText() + " " + getString(R.string.rial));
        returnButton = (SinaButton) confirmDialog.findViewById(R.id.returnButton);
        returnButton.setBackground(R.drawable.background_rect11);
        returnButton.setText(getString(R.string.cancel));
        // Cancelling leaves the form filled so the user can edit and confirm again.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                confirmButton.showIcon();
            }
        });
        submitButton = (SinaButton) confirmDialog.findViewById(R.id.submitButton);
        submitButton.setIcon(R.drawable.confirm);
        submitButton.tintIcon(getContext(), R.color.iconColorWhite);
        submitButton.setText(getString(R.string.confirm));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Guards against clicks while the button is disabled.
                if (!submitButton.isEnabled()) return;
                // A reason must be selected before sending; submitTransfer reads it on the
                // background thread without a null check.
                if (reasonSpinner.getSelectedItem() == null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_empty), 1);
                    return;
                }
                // The confirm button is restored here because the confirmation dialog now owns the
                // pending state, shown through submitButton's loading text.
                confirmButton.showIcon();
                submitButton.showLoadingKeepText();
                String paymentAcc = fromTextView.getText().toString();
                String destShaba = shabaTextView.getText().toString();
                // Recovers the plain number from the displayed amount: commas are dropped, then
                // every non-digit, which also strips the space and currency label, so "1,500,000"
                // plus the label becomes "1500000".
                String strAmount = amountTextView.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", "");
                // No description is entered on this form, so null is passed through to
                // satnaTransfer.
                String description = null;

                submitTransfer(paymentAcc, destShaba, strAmount, description);
            }
        });
    }


    /**
     * Does nothing without an activity. With an empty deposit list it shows a dialog whose confirm
     * button opens DepositsFragment with a "position" argument of 2 and whose other button just
     * closes it; otherwise it fills the deposit spinner.
     */
    @Override
    public void onConfirm() {
        if (null == this.getActivity()) {
            return;
        }
        if (this.deposits.size() == 0) {
            Tasks.runOnMainThread(this.getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = AppUtils.createDialog(SatnaTransferFragment.this.getActivity(), R.layout.dialog_general, true);
                    ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(SatnaTransferFragment.this.getString(R.string.no_deposit_title));
                    ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(SatnaTransferFragment.this.getString(R.string.deposit_select));
                    SinaTextView trueButton = (SinaTextView) dialog.findViewById(R.id.yes);
                    trueButton.setTextColor(SatnaTransferFragment.this.getResources().getColor(R.color.color8));
                    SinaTextView cancelButton = (SinaTextView) dialog.findViewById(R.id.no);
                    trueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The general dialog is closed through AppUtils before the deposits
                            // screen replaces this one via showFragment.
                            AppUtils.dismissDialog(SatnaTransferFragment.this.getActivity());
                            final DepositsFragment f = new DepositsFragment();
                            final Bundle bundle = new Bundle();
                            bundle.putInt("position", 2);
                            f.setArguments(bundle);
                            SatnaTransferFragment.this.showFragment(f, SatnaTransferFragment.this.getString(R.string.deposits));
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            AppUtils.dismissDialog(SatnaTransferFragment.this.getActivity());
                        }
                    });
                }
            });
        } else {
            this.setupDepositSpinner();
        }
    }


    /**
     * Called on the main thread from loadReasons; replaces the reason spinner's adapter with the
     * new list and preselects its first entry. Ignored once the fragment has no activity.
     */
    public void setReasons(final ArrayList<RtgsAndAchReasonBean> reasonList) {
        AppUtils.logDebug("setReasons2");
        if (null == this.getActivity()) {
            return;
        }
        ReasonAdapter adapter = new ReasonAdapter(this.getActivity(), R.layout.row_spinner, reasonList);
        this.reasonSpinner.setAdapter(adapter);
        this.reasonSpinner.setSelection(0);
    }

    /**
     * Both lists are copied, so later changes by the caller do not reach the spinner. Posting to
     * the main looper runs refreshAll on the UI thread whatever thread calls this, 200 ms later.
     */
    public void setDeposits(final List<DepositRoom> list, final List<String> spinnerList) {
        this.deposits = new ArrayList<>(list);
        this.depositLabels = new ArrayList<>(spinnerList);
        final SatnaTransferFragment fragment = this;
        new Handler(Looper.getMainLooper()).postDelayed(() -> fragment.refreshAll(), 200);
    }

    /**
     * Fills the deposit spinner (or shows the no-deposit dialog) and then starts fetching reasons;
     * the two do not depend on each other.
     */
    private void refreshAll() {
        this.onConfirm();
        this.loadReasons();
    }

    /**
     * Fetches reasons on a high-priority task and hands them to setReasons on the main thread; a
     * ConnectionException is logged and its message shown instead. Nothing starts without an
     * activity.
     */
    public void loadReasons() {
        if (null != this.getActivity()) {
            Tasks.submitHigh(new PriorityTask() {
                @Override
                public void run() {
                    try {
                        BankService bankService = BankService.getInstance(getActivity());
                        final ArrayList<RtgsAndAchReasonBean> reasonList = bankService.getTransactionReasons();
                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                setReasons(reasonList);
                            }
                        });
                    } catch (final ConnectionException ex) {
                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.logException(ex);
                                AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread and only when views are bound, checked through shabaEditText. Unlike
     * the success path in submitTransfer, it leaves the payment id field as it is.
     */
    public void clearForm() {
        Tasks.runOnMainThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (shabaEditText != null) {
                    nameEditText.setText("");
                    familyEditText.setText("");
                    shabaEditText.clear();
                    amountEditText.setText("");
                }
            }
        });

    }

    /**
     * Inflates the layout, binds every view field, styles each input and button, and installs the
     * confirm and verify click handlers. Everything else in the fragment reads these fields, so
     * this must run before setDeposits' delayed refresh or any click.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transfer_satna, container, false);

        this.depositSpinner = (SinaSpinnerView) rootView.findViewById(R.id.deposit_spinner);
        this.shabaEditText = (SinaShabaFavoriteEditTextView) rootView.findViewById(R.id.shaba);
        this.nameEditText = (SinaEditTextView) rootView.findViewById(R.id.name);
        this.familyEditText = (SinaEditTextView) rootView.findViewById(R.id.family);
        this.payIdEditText = (SinaEditTextView) rootView.findViewById(R.id.payid);
        this.amountEditText = (SinaEditTextView) rootView.findViewById(R.id.amount);
        this.confirmButton = (SinaButton) rootView.findViewById(R.id.button);
        this.verifyButton = (SinaButton) rootView.findViewById(R.id.verify);
        this.reasonSpinner = (SinaSpinnerView) rootView.findViewById(R.id.transaction_reason_spinner);

        this.depositSpinner.setIcon(R.drawable.deposit_detail_number);
        this.depositSpinner.setIconWithContext(this.getContext(), R.color.iconColor1);
        this.depositSpinner.setText(this.getString(R.string.from_deposit));
        this.depositSpinner.initAmountListener();


        this.shabaEditText.setIcon(R.drawable.deposit_detail_shaba);
        this.shabaEditText.applyIconStyle(this.getContext(), R.color.iconColor1);
        this.shabaEditText.setText(this.getString(R.string.dest_shaba));

        this.nameEditText.setIcon(R.drawable.deposit_detail_owner);
        this.nameEditText.applyIconStyle(this.getContext(), R.color.iconColor1);
        this.nameEditText.setHint(this.getString(R.string.name));

        this.familyEditText.setIcon(R.drawable.deposit_detail_owner);
        this.familyEditText.applyIconStyle(this.getContext(), R.color.iconColor1);
        this.familyEditText.setHint(this.getString(R.string.family));

        this.payIdEditText.setIcon(R.drawable.shaba_payid);
        this.payIdEditText.applyIconStyle(this.getContext(), R.color.iconColor1);
        this.payIdEditText.setHint(this.getString(R.string.shaba_payid));
        // The payment id field accepts numbers only.
        this.payIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        this.amountEditText.setIcon(R.drawable.amount);
        this.amountEditText.applyIconStyle(this.getContext(), R.color.iconColor1);
        this.amountEditText.setHint(this.getString(R.string.amount));
        this.amountEditText.setupAmountInput();
        this.amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Human-readable mode shows the amount with separators, which is why the confirm click and
        // the submit click strip commas before using it.
        this.amountEditText.setHumanReadable(true);

        this.confirmButton.setIcon(R.drawable.confirm);
        this.confirmButton.tintIcon(this.getContext(), R.color.iconColorWhite);
        this.confirmButton.setText(this.getString(R.string.confirm_destination));

        this.verifyButton.setIcon(R.drawable.confirm);
        this.verifyButton.tintIcon(this.getContext(), R.color.iconColorWhite);
        this.verifyButton.setText(this.getString(R.string.confirm_sheba));

        this.reasonSpinner.setText(this.getString(R.string.transactionReason));
        this.reasonSpinner.setIcon(R.drawable.shaba_payid);
        this.reasonSpinner.setIconWithContext(this.getContext(), R.color.iconColor1);

        // Validation runs in order and stops at the first failure, putting an error on that field:
        // IBAN present, IBAN not one AppUtils.isSinaIban accepts, amount, name, family, then the
        // balance check. Only after all pass does the button go into its loading state and the
        // confirmation dialog open.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!confirmButton.isEnabled()) return;
                if (shabaEditText.getValue() == null || shabaEditText.getValue().length() == 0) {
                    shabaEditText.setError(SatnaTransferFragment.this.getString(R.string.error_empty));
                    return;
                }
                if (AppUtils.isSinaIban(shabaEditText.getValue())) {
                    shabaEditText.setError(SatnaTransferFragment.this.getString(R.string.error_sheba_for_sina));
                    return;
                }
                if (amountEditText.getText().length() <= 0) {
                    amountEditText.setError(SatnaTransferFragment.this.getString(R.string.error_empty));
                    return;
                }
                if (nameEditText.getText().length() <= 0) {
                    nameEditText.setError(SatnaTransferFragment.this.getString(R.string.error_empty));
                    return;
                }
                if (familyEditText.getText().length() <= 0) {
                    familyEditText.setError(SatnaTransferFragment.this.getString(R.string.error_empty));
                    return;
                }
                // Compares whole units only: balance "12,000,000.50" is cut at the dot to
                // "12,000,000", then "12000000", and amount "1,500,000" becomes "1500000", so the
                // transfer passes. A dot at index 0 is not cut. If parsing or the cast fails, the
                // exception is logged and the check is skipped, so the dialog still opens.
                try {
                    final String str = ((DepositRoom) SatnaTransferFragment.this.depositSpinner.getSelectedItem()).getAvailableBalance();
                    String decimalPart = ".";
                    String balance = str.indexOf(decimalPart) > 0 ? str.substring(0, str.indexOf(decimalPart)) : str;
                    String amount = SatnaTransferFragment.this.amountEditText.getText().replaceAll("\\,", "");
                    balance = balance.replaceAll("\\,", "");
                    if (Long.parseLong(balance) < Long.parseLong(amount)) {
                        amountEditText.setError(getString(R.string.amount_not_available));
                        return;
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
                confirmButton.showLoadingKeepText();
                showConfirmDialog();
            }
        });
        // Checks the entered IBAN with the bank and shows its owners in a dialog while filling
        // name and family from them. The request runs on a high-priority task; on
        // ConnectionException the message is shown and the button restored.
        this.verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!verifyButton.isEnabled()) return;
                if (shabaEditText.getValue() == null || shabaEditText.getValue().length() == 0) {
                    shabaEditText.setError(SatnaTransferFragment.this.getString(R.string.error_empty));
                    return;
                }
                AppUtils.logDebug("shaba = " + shabaEditText.getValue());
                verifyButton.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // If the fragment has detached, the task ends without posting anything
                            // to the UI.
                            if (null == SatnaTransferFragment.this.getActivity()) {
                                return;
                            }
                            BankService bankService = BankService.getInstance(SatnaTransferFragment.this.getActivity());
                            final String[] result = bankService.inquireIban(shabaEditText.getValue());

                            Tasks.runOnMainThread(SatnaTransferFragment.this.getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    final Dialog dialog = AppUtils.createDialog(SatnaTransferFragment.this.getActivity(), R.layout.dialog_confirm_iban, false);
                                    final SinaTextView shabaTextView = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                                    final ListView listView = (ListView) dialog.findViewById(R.id.listview);
                                    // Element 2 of the inquiry result is shown as the IBAN and
                                    // element 3 holds the owner list; the other elements are not
                                    // read here.
                                    shabaTextView.setText(result[2]);
                                    ArrayList<IbanInfo> ibanInfos = new ArrayList<>();
                                    // owners are separated by '|', first and last name by '*'
                                    String[] owners = result[3].split("\\|");
                                    // The name field takes only the first owner's first part,
                                    // while family is overwritten on each pass, so it ends with
                                    // the last owner's second part. For "A*B|C*D" the list gets
                                    // (A,B) and (C,D), name is A and family is D; an owner without
                                    // '*' adds an empty family and clears the field.
                                    for (int i = 0; i <= owners.length - 1; i++) {
                                        String[] owner = owners[i].split("\\*");
                                        if (i == 0) {
                                            nameEditText.setText(owner[0]);
                                        }
                                        if (owner.length > 1) {
                                            ibanInfos.add(new IbanInfo(owner[0], owner[1]));
                                            familyEditText.setText(owner[1]);
                                        } else {
                                            ibanInfos.add(new IbanInfo(owner[0], ""));
                                            familyEditText.setText("");
                                        }
                                    }
                                    listView.setAdapter(new IbanAdapter(SatnaTransferFragment.this.getActivity(), R.layout.row_iban, ibanInfos, listView));
                                    SinaButton returnButton = dialog.findViewById(R.id.returnButton);
                                    returnButton.setBackground(R.drawable.background_rect18);
                                    // The single button acts as confirmation: it closes the dialog
                                    // through AppUtils and restores the verify button, keeping the
                                    // names filled in.
                                    returnButton.setText(SatnaTransferFragment.this.getString(R.string.confirm));
                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppUtils.dismissDialog(SatnaTransferFragment.this.getActivity());
                                            verifyButton.showIcon();
                                        }
                                    });

                                }
                            });
                        } catch (final ConnectionException ex) {
                            Tasks.runOnMainThread(SatnaTransferFragment.this.getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(SatnaTransferFragment.this.getActivity(), ex.getMessage(), 1);
                                    verifyButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });

        return rootView;
    }

}
