/*
 * Drives an inter-bank transfer form: the user picks a source deposit, enters a destination shaba,
 * verifies it to fill the payee name, then enters an amount, a pay id and a transaction reason.
 * setDeposits stores the deposit lists and schedules refresh, which binds the deposit spinner (or
 * offers to go to the deposits screen when there are none) and loads reasons in the background.
 * The confirm button validates the form and the balance, then opens a confirmation dialog. That
 * dialog's submit button hands the shown values to submitTransfer, which calls BankService off the
 * main thread and on success shows a report dialog that can save the shaba as a contact. The
 * delayed refresh touches the spinners, so onCreateView must have run before it fires.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Pair;
import android.util.TypedValue;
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
 * Implements ConfirmCallback through onConfirm, which refresh also calls directly to rebind
 * deposits.
 */
public final class PayaTransferFragment extends BaseTabFragment implements ConfirmCallback {

    /**
     * All views are bound in onCreateView, and every handler and background result reads these
     * fields directly.
     */
    private SinaSpinnerView depositSpinner;
    private SinaShabaFavoriteEditTextView shabaInput;
    private SinaEditTextView amountInput;
    private SinaEditTextView nameInput;
    private SinaEditTextView payIdInput;
    private SinaButton confirmButton;
    /**
     * Starts the shaba inquiry that fills nameInput; confirmButton cannot pass validation until
     * nameInput has text, and that field cannot be typed in.
     */
    private SinaButton verifyButton;

    /**
     * Holds RtgsAndAchReasonBean items from loadReasons; submitTransfer reads the selected item's
     * name and title.
     */
    private SinaSpinnerView reasonSpinner;
    /**
     * Private copy set by setDeposits; onConfirm calls size() on it, so setDeposits must run
     * before onConfirm.
     */
    private List<DepositRoom> deposits;
    /**
     * Captured from nameInput when the confirmation dialog opens, so the contact saved after the
     * transfer still gets a name after the form is cleared.
     */
    private String payeeName = "";

    /**
     * Labels passed alongside deposits to DepositAdapter.
     */
    private List<String> depositNames;

    /**
     * These three belong to the most recent confirmation dialog and are replaced each time
     * showConfirmDialog runs; the failure path of submitTransfer restores the two buttons.
     */
    private SinaButton submitButton = null;
    private SinaButton returnButton = null;
    private Dialog confirmDialog = null;

    /**
     * Runs the transfer on a high-priority task. On success it posts to the main thread a report
     * dialog built from the returned Pair and resets the form. On ConnectionException it shows the
     * message and returns the dialog buttons to their idle state so the user can retry or cancel.
     * showConfirmDialog passes null for codePrefixReport.
     */
    private void submitTransfer(String from, String shaba, String name, String amount, String codePrefixReport) {

        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    // The reason's name is sent as the code and its title as the code name; the
                    // submit handler has already rejected a null selection.
                    String code = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getName();
                    String code_name = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getTitle();
                    // payIdInput is read here rather than passed in. The empty strings and false
                    // fill arguments this screen does not supply, and pair.second is later given
                    // to the report dialog as a list.
                    Pair pair = BankService.getInstance(getActivity()).payaTransfer(from, shaba, name, "", payIdInput.getText(), amount, "", false, codePrefixReport, code, code_name);
                    // Read on the worker thread before the main-thread block below clears
                    // shabaInput, so it reflects the shaba just used; true when no contact detail
                    // is saved for it yet.
                    boolean isIranReport = !hasSavedContactDetail(shabaInput.getValue());
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.dismissDialog(getActivity());
                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);
                            // Both save options store the shaba as an IBAN-type contact detail
                            // and, once that is done, reload shabaInput's favourites so the new
                            // entry shows up.
                            AppUtils.setupSaveContactDialog(getActivity(),
                                    dialog, (List) pair.second, isIranReport,
                                    new ActionRegistry() {
                                        @Override
                                        public void createNewContact(DoneCallback callback) {
                                            saveContactWithDetail(payeeName, ContactDetailRoom.ContactDetailType.IBAN.name(), shabaInput.getValue(), callback, new DoneCallback() {
                                                @Override
                                                public void onDone() {
                                                    shabaInput.setupFavorites();
                                                }
                                            });
                                        }

                                        @Override
                                        public void saveToExistingContact(DoneCallback callback) {
                                            chooseContactForDetail(ContactDetailRoom.ContactDetailType.IBAN.name(), shabaInput.getValue(), callback, new DoneCallback() {
                                                @Override
                                                public void onDone() {
                                                    shabaInput.setupFavorites();
                                                }
                                            });
                                        }
                                    });
                            // The listener returns true for every key, so all keys are consumed;
                            // only Back has an effect, dismissing the report and then calling
                            // AppUtils.dismissDialog.
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.dismiss();
                                        AppUtils.dismissDialog(getActivity());
                                    }
                                    return true;
                                }
                            });

                            // Resets the form after a successful transfer; showIcon undoes the
                            // loading state confirmButton entered when the dialog was opened.
                            shabaInput.clear();
                            payIdInput.setText("");
                            nameInput.setText("");
                            if (confirmDialog != null)
                                confirmDialog.dismiss();
                            confirmButton.showIcon();
                            amountInput.setText("");
                        }
                    });
                } catch (ConnectionException e) {
                    // Leaves the confirmation dialog open and restores submitButton from its
                    // loading state so the same values can be submitted again.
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

    /**
     * Does nothing while the fragment has no activity. Otherwise it attaches a DepositAdapter over
     * deposits and depositNames and sets a listener that reloads the balance of whichever deposit
     * is selected.
     */
    private void bindDeposits() {
        if (getActivity() != null) {

            DepositAdapter dataAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, depositNames, null);

            depositSpinner.setAdapter(dataAdapter);

            // Selecting position 0 is skipped for an empty adapter, where no such item exists.
            if (dataAdapter.getCount() > 0) {
                depositSpinner.setSelection(0);
            }

            depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    DepositRoom deposit = (DepositRoom) parent.getItemAtPosition(position);
                    // Each selection refreshes that deposit on a low-priority task. If it throws
                    // ConnectionException, the info line is cleared.
                    Tasks.submitLow(new PriorityTask() {
                        @Override
                        public void run() {
                            try {
                                // The info line below reads getAvailableBalance from this same
                                // DepositRoom object after the call returns.
                                BankService.getInstance(getActivity()).refreshDepositBalance(deposit);

                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        // Built from a fixed label, the deposit's available
                                        // balance exactly as stored, and a currency suffix.
                                        final String buffer = "موجودی قابل برداشت: " + deposit.getAvailableBalance() + " ریال";

                                        // View.post defers setInfo to a later message on the main
                                        // thread, after work already queued there.
                                        depositSpinner.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                depositSpinner.setInfo(buffer);
                                            }
                                        });
                                    }
                                });
                            } catch (ConnectionException e) {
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
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }
    }

    /**
     * Builds the confirmation dialog from the current form values, records payeeName, and wires
     * its cancel and submit buttons. Its text views become the source of the values that submit
     * sends.
     */
    private void showConfirmDialog() {

        confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_bank, false);
        final SinaTextView fromTextView = (SinaTextView) confirmDialog.findViewById(R.id.fromTextView);
        final SinaTextView toTextView = (SinaTextView) confirmDialog.findViewById(R.id.toTextView);
        final SinaTextView toNameTextView = (SinaTextView) confirmDialog.findViewById(R.id.toNameTextView);
        final SinaTextView amountTextView = (SinaTextView) confirmDialog.findViewById(R.id.amount);

        SinaTextView bankName = (SinaTextView) confirmDialog.findViewById(R.id.bank_name);
        ImageView bankLogo = (ImageView) confirmDialog.findViewById(R.id.bank_logo);

        SinaTextView saveCard = (SinaTextView) confirmDialog.findViewById(R.id.save_card);

        saveCard.setText(R.string.add_to_favs);

        LinearLayout saveCardLayout = (LinearLayout) confirmDialog.findViewById(R.id.saveCardLayout);

        CheckBox checkBox = (CheckBox) confirmDialog.findViewById(R.id.checkBox);
        // The checkbox is reset and the save-card row hidden, so this dialog never offers adding
        // to favourites.
        checkBox.setChecked(false);

        boolean[] codeList = new boolean[1];

        codeList[0] = false;

        saveCardLayout.setVisibility(View.GONE);

        toTextView.setText(shabaInput.getValue());
        // A null bank name shows the unknown label and leaves the logo at whatever the layout
        // defines; the logo is set only when a name is found.
        final String bankNameValue = AppUtils.getBankNameFromIban(shabaInput.getValue());
        if (bankNameValue == null)
            bankName.setText(getString(R.string.unknown));
        else {
            bankName.setText("بانک " + bankNameValue);
            bankLogo.setImageResource(AppUtils.getBankIcon(bankNameValue));
        }

        // The selected deposit's number is shown here and later read back by submit as the source
        // account.
        fromTextView.setText(((DepositRoom) depositSpinner.getSelectedItem()).getNumber());
        toTextView.setText(shabaInput.getValue());
        toNameTextView.setText(nameInput.getText());
        payeeName = nameInput.getText();
        // The currency suffix added here is stripped again by the submit handler before sending.
        amountTextView.setText(amountInput.getText() + " " + getString(R.string.rial));

        returnButton = (SinaButton) confirmDialog.findViewById(R.id.returnButton);

        returnButton.setBackground(R.drawable.background_rect11);
        returnButton.setText(getString(R.string.cancel));
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also returns confirmButton from the loading state it entered before
                // this dialog opened.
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
            public void onClick(View v) {

                // Ignores clicks while the button is disabled.
                if (!submitButton.isEnabled())
                    return;

                // submitTransfer casts and reads the selected reason, so a null selection is
                // stopped here with the empty-field message.
                if (reasonSpinner.getSelectedItem() == null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_empty), 1);
                    return;
                }

                confirmButton.showIcon();
                // submitButton stays in its loading state until submitTransfer reports back.
                submitButton.showLoadingKeepText();

                // Values come from the dialog's text views, not the inputs. The amount is cleaned
                // in two steps: for example "1,250,000 ریال" loses its commas and then every
                // character outside the ASCII digits 0-9, leaving "1250000".
                submitTransfer(fromTextView.getText().toString(),
                        toTextView.getText().toString(),
                        toNameTextView.getText().toString(),
                        amountTextView.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", ""), null);
            }
        });
    }

    /**
     * Rebinds deposits (or shows the no-deposit prompt) and reloads the reasons on every call,
     * whether or not there are any deposits.
     */
    private void refresh() {
        onConfirm();
        loadReasons();
    }

    /**
     * Does nothing without an activity. With an empty deposit list it shows a prompt whose yes
     * button opens DepositsFragment; otherwise it binds the deposit spinner.
     */
    @Override
    public void onConfirm() {
        if (getActivity() != null) {
            if (deposits.size() == 0) {
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // Reuses the general dialog layout, whose delete_title and delete_desc
                        // views hold this prompt's title and message.
                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                        SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);

                        title.setText(getString(R.string.no_deposit_title));

                        SinaTextView message = (SinaTextView) dialog.findViewById(R.id.delete_desc);

                        message.setText(getString(R.string.deposit_select));

                        SinaTextView deleteButton = (SinaTextView) dialog.findViewById(R.id.yes);

                        deleteButton.setTextColor(getResources().getColor(R.color.color8));

                        SinaTextView returnButton = (SinaTextView) dialog.findViewById(R.id.no);

                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AppUtils.dismissDialog(getActivity());
                                DepositsFragment depositsFragment = new DepositsFragment();
                                Bundle bundle = new Bundle();
                                // The integer under "position" is passed on for DepositsFragment
                                // to read.
                                bundle.putInt("position", 2);
                                depositsFragment.setArguments(bundle);
                                showFragment(depositsFragment, getString(R.string.deposits));
                            }
                        });

                        returnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The no button only dismisses the prompt and leaves this screen
                                // as it is.
                                AppUtils.dismissDialog(getActivity());
                            }
                        });
                    }
                });
            } else {
                bindDeposits();
            }
        }
    }

    /**
     * Replaces the reason spinner's adapter and selects the first reason; skipped while the
     * fragment has no activity.
     */
    public void setReasons(ArrayList<RtgsAndAchReasonBean> reasons) {

        AppUtils.logDebug("setReasons1");

        if (getActivity() != null) {

            ReasonAdapter dataAdapter = new ReasonAdapter(getActivity(), R.layout.row_spinner, reasons);

            reasonSpinner.setAdapter(dataAdapter);

            reasonSpinner.setSelection(0);
        }
    }

    /**
     * Copies both lists into new ArrayLists, so the caller's later changes to its lists do not
     * reach this fragment; the DepositRoom objects themselves are shared. refresh is posted to the
     * main looper 200 ms later, so this method can be called from any thread.
     */
    public void setDeposits(List<DepositRoom> deposits, List<String> depositNames) {

        this.deposits = new ArrayList<>(deposits);
        this.depositNames = new ArrayList<>(depositNames);

        new Handler(Looper.getMainLooper()).postDelayed(PayaTransferFragment.this::refresh, 200);
    }

    /**
     * Fetches the reasons on a high-priority task and hands them to setReasons on the main thread.
     * On ConnectionException it logs and shows the message, and the spinner keeps its previous
     * contents.
     */
    public void loadReasons() {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {

                    final ArrayList<RtgsAndAchReasonBean> reasons = BankService.getInstance(getActivity()).getTransactionReasons();

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {

                            setReasons(reasons);
                        }
                    });
                } catch (final ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logException(e);
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);

                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the main thread. A null shabaInput means onCreateView has not run yet, and all four
     * inputs are bound together there, so checking one stands for all.
     */
    public void clearFields() {
        Tasks.runOnMainThread(getActivity(),
                new Runnable() {
                    @Override
                    public void run() {
                        if (shabaInput != null) {
                            shabaInput.clear();
                            amountInput.setText("");
                            payIdInput.setText("");
                            nameInput.setText("");
                        }
                    }
                }
        );
    }


    /**
     * Inflates the form, binds and styles every view, and attaches the confirm and verify
     * handlers. The deposit and reason spinners stay empty until setDeposits and loadReasons fill
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_transfer_paya,
                container, false);

        SinaTextView info = (SinaTextView) rootView.findViewById(R.id.info);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        depositSpinner = (SinaSpinnerView) rootView.findViewById(R.id.deposit_spinner);

        shabaInput = (SinaShabaFavoriteEditTextView) rootView.findViewById(R.id.shaba);
        nameInput = (SinaEditTextView) rootView.findViewById(R.id.name);
        payIdInput = (SinaEditTextView) rootView.findViewById(R.id.payid);
        amountInput = (SinaEditTextView) rootView.findViewById(R.id.amount);

        confirmButton = (SinaButton) rootView.findViewById(R.id.button);
        verifyButton = (SinaButton) rootView.findViewById(R.id.verify);
        reasonSpinner = (SinaSpinnerView) rootView.findViewById(R.id.transaction_reason_spinner);

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(),R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));
        depositSpinner.initAmountListener();

        shabaInput.setIcon(R.drawable.deposit_detail_shaba);
        shabaInput.applyIconStyle(getContext(),R.color.iconColor1);
        shabaInput.setText(getString(R.string.dest_shaba));

        nameInput.setIcon(R.drawable.deposit_detail_owner);
        nameInput.applyIconStyle(getContext(),R.color.iconColor1);
        nameInput.setHint(getString(R.string.shaba_owner));
        // nameInput cannot be focused or typed in, so it gets text only from the verify flow;
        // confirm's empty-name check therefore requires a successful shaba inquiry first.
        nameInput.disableFocus();
        nameInput.disableInput();

        payIdInput.setIcon(R.drawable.shaba_payid);
        payIdInput.applyIconStyle(getContext(),R.color.iconColor1);
        payIdInput.setHint(getString(R.string.shaba_payid));
        payIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        amountInput.setIcon(R.drawable.amount);
        amountInput.applyIconStyle(getContext(),R.color.iconColor1);
        amountInput.setHint(getString(R.string.amount));
        amountInput.setupAmountInput();
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The confirm handler strips commas from this text before parsing it, so comma grouping in
        // the shown amount does not break the balance check.
        amountInput.setHumanReadable(true);

        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.tintIcon(getContext(),R.color.iconColorWhite);
        confirmButton.setText(getString(R.string.confirm_destination));

        verifyButton.setIcon(R.drawable.confirm);
        verifyButton.tintIcon(getContext(),R.color.iconColorWhite);
        verifyButton.setText(getString(R.string.confirm_sheba));

        reasonSpinner.setText(getString(R.string.transactionReason));
        reasonSpinner.setIcon(R.drawable.shaba_payid);
        reasonSpinner.setIconWithContext(getContext(),R.color.iconColor1);

        // Checks run in order and only the first failure sets an error: empty shaba, a shaba for
        // which AppUtils.isSinaIban is true, empty amount, then empty name.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!confirmButton.isEnabled())
                    return;

                if (shabaInput.getValue() == null || shabaInput.getValue().length() == 0)
                    shabaInput.setError(getString(R.string.error_empty));
                else if (AppUtils.isSinaIban(shabaInput.getValue())) {
                    shabaInput.setError(getString(R.string.error_sheba_for_sina));
                } else if (amountInput.getText().length() <= 0)
                    amountInput.setError(getString(R.string.error_empty));
                else if (nameInput.getText().length() <= 0)
                    nameInput.setError(getString(R.string.error_empty));
                else {
                    // Compares whole units only. Example: a balance of "1,500,000.00" becomes
                    // 1500000 and an amount of "2,000,000" becomes 2000000; since 1500000 <
                    // 2000000 the error is shown and the dialog does not open. A dot at index 0 is
                    // not cut. Any exception here is only logged, and the flow continues to the
                    // dialog.
                    try {
                        String balance = ((DepositRoom) depositSpinner.getSelectedItem()).getAvailableBalance();

                        // drop the decimal part and thousands separators before comparing
                        if (balance.indexOf(".") > 0)
                            balance = balance.substring(0, balance.indexOf("."));

                        balance = balance.replaceAll(",", "");

                        String amount = amountInput.getText().replaceAll(",", "");
                        if (Long.parseLong(balance) < Long.parseLong(amount)) {
                            amountInput.setError(getString(R.string.amount_not_available));
                            return;
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }

                    // The loading state lasts until the dialog is cancelled or a transfer
                    // succeeds.
                    confirmButton.showLoadingKeepText();
                    showConfirmDialog();
                }

            }
        });

        // Requires a non-empty shaba of exactly 26 characters before it calls inquireIban in the
        // background.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!verifyButton.isEnabled())
                    return;

                if (shabaInput.getValue() == null || shabaInput.getValue().length() == 0)
                    shabaInput.setError(getString(R.string.error_empty));
                else if (shabaInput.getValue().length() != 26)
                    shabaInput.setError(getString(R.string.error_invalid_sheba_number));
                else {
                    AppUtils.logDebug("shaba = " + shabaInput.getValue());
                    verifyButton.showLoadingKeepText();
                    Tasks.submitHigh(new PriorityTask() {
                        @Override
                        public void run() {
                            try {
                                if (getActivity() == null)
                                    return;
                                // details[2] is shown as the account text. details[3] is a
                                // '|'-separated list of entries, each split on '*' into two parts:
                                // for example "A*B|C" gives IbanInfo("A","B") and
                                // IbanInfo("C",""). Only the first entry sets nameInput, here to
                                // "A B"; a one-part entry leaves a trailing space.
                                final String[] details = BankService.getInstance(getActivity())
                                        .inquireIban(shabaInput.getValue());
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_iban, false);
                                        SinaTextView fromTextView = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                                        ListView listView = (ListView) dialog.findViewById(R.id.listview);

                                        fromTextView.setText(details[2]);

                                        ArrayList<IbanInfo> ibans = new ArrayList<>();
                                        String[] names = details[3].split("\\|");
                                        for (int i = 0; i <= names.length - 1; ++i) {
                                            StringBuilder item = new StringBuilder();
                                            String[] temp = names[i].split("\\*");
                                            item.append(temp[0]).append(" ");
                                            if (temp.length > 1) {
                                                item.append(temp[1]);
                                                ibans.add(new IbanInfo(temp[0], temp[1]));
                                            } else
                                                ibans.add(new IbanInfo(temp[0], ""));

                                            if (i == 0)
                                                nameInput.setText(item.toString());
                                        }

                                        IbanAdapter ibanAdapter = new IbanAdapter(getActivity(), R.layout.row_iban, ibans,listView);

                                        listView.setAdapter(ibanAdapter);

                                        // The view with the returnButton id acts as this dialog's
                                        // confirm button: it closes the dialog and restores
                                        // verifyButton from its loading state.
                                        SinaButton saveButton = (SinaButton) dialog.findViewById(R.id.returnButton);

                                        saveButton.setBackground(R.drawable.background_rect18);
                                        saveButton.setText(getString(R.string.confirm));
                                        saveButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppUtils.dismissDialog(getActivity());
                                                verifyButton.showIcon();
                                            }
                                        });
                                    }
                                });
                            } catch (final ConnectionException e) {
                                // On a failed inquiry, shows the message and restores
                                // verifyButton; nameInput keeps its previous text.
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                        verifyButton.showIcon();
                                    }
                                });
                            }
                        }
                    });
                }

            }
        });


        return rootView;
    }

}
