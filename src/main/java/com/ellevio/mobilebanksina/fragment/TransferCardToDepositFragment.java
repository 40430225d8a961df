/*
 * Runs a card-to-deposit transfer screen. The user picks a source card, enters CVV2, expiry and
 * amount, and sets the destination either by typing a deposit number or by picking one of their
 * own deposits. setSourceData copies the card and deposit lists and, 200 ms later on the main
 * looper, calls onConfirm. onConfirm binds those lists to the spinners, or offers to open the
 * cards or deposits screen when a list is empty. Pressing confirm validates the form, looks up the
 * destination owner on a background task, then opens a dialog for the PIN and a one-time password.
 * Submitting that dialog runs the transfer off the main thread, shows a report that may offer to
 * save the destination as a contact, and clears the form.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CardAdapter;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ActionRegistry;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.DoneCallback;
import com.ellevio.mobilebanksina.listener.SmsCodeCallback;
import com.ellevio.mobilebanksina.model.CardOrDepOwnerBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.SMSCodeTransactionType;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaDepositFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the ConfirmCallback whose onConfirm binds source data to the spinners. The card and
 * deposit lists stay null until setSourceData has run.
 */
public final class TransferCardToDepositFragment extends BaseTabFragment implements ConfirmCallback {

    private SinaSpinnerView cardSpinner, depositSpinner;
    private SegmentedGroup typeGroup;
    private SinaEditTextView amountEdit, cvv2Edit, expDateEdit, pinEdit;
    private SinaDepositFavoriteEditTextView depositDestEdit;
    private SinaButton confirmButton;
    /**
     * Both lists start null and are replaced with copies by setSourceData. onConfirm reads their
     * sizes, so it must not run before that call.
     */
    private List<CardRoom> cards = null;
    private List<DepositRoom> deposits = null;
    /**
     * Display labels handed to the card and deposit adapters together with the matching lists.
     */
    private List<String> cardLabels, depositLabels;
    /**
     * Optional. When set, it is told each time a one-time password is requested from the
     * confirmation dialog.
     */
    private SmsCodeCallback smsListener;
    /**
     * Belongs to the confirmation dialog, as pinEdit does, and is reassigned each time that dialog
     * is built. Both stay null until the first dialog appears.
     */
    private SinaButtonDynamicPass dynamicPassButton;
    /**
     * Owner name returned by the lookup for the current destination. It is kept so the
     * contact-saving action after the transfer can name a new contact.
     */
    private String destOwnerName = "";
    /**
     * Gets focus shortly after each resume. It is assigned at the end of onCreateView.
     */
    private LinearLayout focusLayout;

    /**
     * Builds a new DepositAdapter over the current deposits and labels on each call. It is skipped
     * when the fragment has no activity, because the adapter needs the activity as its context.
     */
    private void bindDepositSpinner() {
        if (getActivity() != null) {
            DepositAdapter adapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, depositLabels, null);
            depositSpinner.setAdapter(adapter);
        }
    }

    /**
     * Builds a new CardAdapter over the current cards and labels, and attaches a selection
     * listener. Choosing a card fills the CVV2 and expiry fields from the values stored on that
     * card, so the form follows the chosen card.
     */
    private void bindCardSpinner() {
        if (getActivity() != null) {
            CardAdapter adapter = new CardAdapter(getActivity(), R.layout.row_spinner, cards, cardLabels);
            cardSpinner.setAdapter(adapter);
            cardSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            CardRoom selected = (CardRoom) adapterView.getItemAtPosition(i);
                            // Overwrites whatever the user typed in both fields. The confirm path
                            // later writes the typed values back onto the same card object,
                            // encrypted again.
                            cvv2Edit.setText(AppUtils.decryptDbValue(selected.getCvv2()));
                            expDateEdit.setText(AppUtils.decryptDbValue(selected.getExpireDate()));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
        }
    }

        /**
         * Inflates the layout, styles every input, and wires the destination toggle and the
         * confirm flow. No data is bound to the spinners here; that waits for onConfirm, after
         * setSourceData has supplied the lists.
         */
        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState){
            View mainView = inflater.inflate(R.layout.fragment_transfer_card_to_deposit, container, false);

            cardSpinner = (SinaSpinnerView) mainView.findViewById(R.id.card_spinner);
            depositSpinner = (SinaSpinnerView) mainView.findViewById(R.id.deposit_dest);
            typeGroup = (SegmentedGroup) mainView.findViewById(R.id.radioType);
            amountEdit = (SinaEditTextView) mainView.findViewById(R.id.amount);
            confirmButton = (SinaButton) mainView.findViewById(R.id.button);
            cvv2Edit = (SinaEditTextView) mainView.findViewById(R.id.cvv2);
            expDateEdit = (SinaEditTextView) mainView.findViewById(R.id.expdate);
            depositDestEdit = (SinaDepositFavoriteEditTextView) mainView.
                    findViewById(R.id.deposit_dest_edittext);
            depositDestEdit.setIcon(R.drawable.deposit_detail_number);
            depositDestEdit.applyIconTint(getContext(), R.color.iconColor1);
            depositDestEdit.setText(getString(R.string.dest_deposit));
            cardSpinner.setIcon(R.drawable.card_detail);
            cardSpinner.setIconWithContext(getContext(), R.color.iconColor1);
            cardSpinner.setText(getString(R.string.from_card));
            depositSpinner.setIcon(R.drawable.deposit_detail_number);
            depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
            depositSpinner.setInfo(getString(R.string.dest_deposit));
            amountEdit.setIcon(R.drawable.amount);
            amountEdit.applyIconStyle(getContext(), R.color.iconColor1);
            amountEdit.setHint(getString(R.string.amount));
            // The amount is numeric and readable to people, and its text may carry commas. Every
            // path that sends it removes them first, so 1,500,000 goes out as 1500000.
            amountEdit.setupAmountInput();
            amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            amountEdit.setHumanReadable(true);
            cvv2Edit.setIcon(R.drawable.cvv2);
            cvv2Edit.applyIconStyle(getContext(), R.color.iconColor1);
            cvv2Edit.setHint(getString(R.string.cvv2));
            cvv2Edit.showPasswordToggle();
            // The CVV2 is numeric and masked, with a toggle to reveal it.
            cvv2Edit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
            cvv2Edit.setInfo(getString(R.string.cvv2_info));
            cvv2Edit.resetInfoTypeface();
            // Accepts at most four characters. The confirm check rejects fewer than three, so the
            // valid range is three to four.
            cvv2Edit.setMax(4);
            expDateEdit.setIcon(R.drawable.expdate);
            expDateEdit.applyIconStyle(getContext(), R.color.iconColor1);
            expDateEdit.setHint(getString(R.string.expdate));
            expDateEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            expDateEdit.setInfo(getString(R.string.expdate_info));
            expDateEdit.enableDollarInput();

            confirmButton.setIcon(R.drawable.confirm);
            confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
            confirmButton.setText(getString(R.string.confirm_destination));
            // The typed destination is the default. check runs before the listener below is
            // attached, so the starting visibility of the two destination views comes from the
            // layout, not from this switch.
            typeGroup.check(R.id.toOthers);
            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Shows exactly one destination input: the spinner of own deposits for toMe,
                    // or the free-text field for toOthers. The confirm path reads the destination
                    // from the same toggle.
                    switch (i) {
                        case R.id.toMe:
                            depositDestEdit.setVisibility(View.GONE);
                            depositSpinner.setVisibility(View.VISIBLE);
                            break;
                        case R.id.toOthers:
                            depositDestEdit.setVisibility(View.VISIBLE);
                            depositSpinner.setVisibility(View.GONE);
                            break;
                    }
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores clicks while the button is disabled.
                    if (!confirmButton.isEnabled()) return;

                    // Checks run in a fixed order and stop at the first failure. They require a
                    // CVV2 of at least three characters, a non-empty expiry, a non-empty
                    // destination, a non-empty amount and then a selected card. Each failure marks
                    // the field or shows a toast.
                    if (cvv2Edit.getText().length() < 3) {
                        cvv2Edit.setError(getString(R.string.error_cvv2));
                        return;
                    }
                    if (expDateEdit.getText().length() <= 0) {
                        expDateEdit.setError(getString(R.string.error_empty));
                        return;
                    }

                    // The destination comes from whichever input the toggle shows. An own-deposit
                    // choice with nothing selected gives an empty string, which is reported below
                    // as a missing destination.
                    String text = "";
                    if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                        text = depositDestEdit.getValue();
                    } else if (typeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                        DepositRoom own = (DepositRoom) depositSpinner.getSelectedItem();
                        text = own != null ? own.getNumber() : "";
                    }
                    String destination = text;
                    // digits is what goes to the owner lookup and to the transfer. destination is
                    // what the dialog shows and what contact saving stores.
                    final String digits = destination.replace("[^\\d]", "");

                    // The amount is checked only once a destination exists. An empty destination
                    // therefore reports the destination error even when the amount is also empty.
                    if (digits != null && digits.length() > 0) {
                        if (amountEdit.getText().length() <= 0) {
                            amountEdit.setError(getString(R.string.error_empty));
                            return;
                        }
                    } else {
                        AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                        return;
                    }
                    if (cardSpinner.getSelectedItem() == null) {
                        AppUtils.showMessage(getActivity(), getString(R.string.card_select), Toast.LENGTH_LONG);
                        return;
                    }
                    // Shows a spinner on the button while the owner lookup runs. Both the success
                    // and the failure path restore the icon on the main thread.
                    confirmButton.showLoadingKeepText();
                    // Network work runs as a high-priority task off the main thread. Every view
                    // change it makes is posted back through Tasks.runOnMainThread.
                    Tasks.submitHigh(new PriorityTask() {
                        @Override
                        public void run() {
                            final CardRoom selected = (CardRoom) cardSpinner.getSelectedItem();
                            // Writes the entered CVV2 and expiry onto the selected card object,
                            // encrypted. The expiry has its non-digits stripped first, so a value
                            // typed with a separator is stored as its digits alone.
                            selected.setCvv2(AppUtils.encryptDbValue(cvv2Edit.getText()));
                            selected.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expDateEdit.getText())));

                            // The comma-free amount is captured here, once, and reused by the
                            // transfer below.
                            final String amount = amountEdit.getText().replaceAll(",", "");
                            try {
                                // Looks up the owner of the destination. A ConnectionException
                                // skips the dialog entirely; the catch below only restores the
                                // button and shows the error.
                                final CardOrDepOwnerBean bean = BankService.getInstance(getActivity())
                                        .getCardOwner(digits, false);
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        confirmButton.showIcon();
                                        // Builds the confirmation dialog. It shows the source card
                                        // number, the destination, the owner name and the amount,
                                        // with a PIN field and a button that requests a one-time
                                        // password.
                                        final Dialog dialog = AppUtils.createDialog(getActivity(),
                                                R.layout.dialog_confirm_with_name_and_otp, false);
                                        SinaTextView fromTextView = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                                        SinaTextView toTextView = (SinaTextView) dialog.findViewById(R.id.toTextView);
                                        SinaTextView toNameTextView = (SinaTextView) dialog.findViewById(R.id.toNameTextView);
                                        SinaTextView amountTextView = (SinaTextView) dialog.findViewById(R.id.amount);
                                        SinaTextView commentTextView = (SinaTextView) dialog.findViewById(R.id.save_card);
                                        dynamicPassButton = (SinaButtonDynamicPass) dialog.
                                                findViewById(R.id.dynamicPass);
                                        // pinEdit is a field so that setPin can fill it from
                                        // outside once this dialog exists.
                                        pinEdit = (SinaEditTextView) dialog.findViewById(R.id.pin);
                                        pinEdit.setIcon(R.drawable.pin);
                                        pinEdit.applyIconStyle(getContext(), R.color.iconColor1);
                                        pinEdit.setHint(getString(R.string.pin));
                                        pinEdit.showPasswordToggle();
                                        pinEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                                        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
                                        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Reads the destination and amount from the form
                                                // again instead of reusing the values captured at
                                                // confirm time, and validates them the same way.
                                                if (!dynamicPassButton.isEnabled()) return;

                                                String text = "";
                                                if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                                                    text = depositDestEdit.getValue();
                                                } else if (typeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                                                    text = ((DepositRoom) depositSpinner.getSelectedItem()).getNumber();
                                                }
                                                // depNum, not its digits, is what the
                                                // one-time-password request sends as the deposit
                                                // number.
                                                final String depNum = text;
                                                final String digits = depNum.replace("[^\\d]", "");

                                                if (digits != null && digits.length() > 0) {
                                                    if (amountEdit.getText().length() <= 0) {
                                                        amountEdit.setError(getString(R.string.error_empty));
                                                        return;
                                                    }
                                                } else {
                                                    AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                                                    return;
                                                }

                                                // If a listener is set, it is told that an SMS
                                                // one-time password for a card-to-deposit
                                                // transaction is being requested, before the request
                                                // goes out.
                                                if (smsListener != null) {
                                                    smsListener.onSmsCodeRequested(SMSCodeType.SMS_OTP,
                                                            SMSCodeTransactionType.CARD_TO_DEPOSIT);
                                                }

                                                final CardRoom selected = ((CardRoom) cardSpinner.getSelectedItem());
                                                // Requests the one-time password for the selected
                                                // card, the comma-free amount and the destination
                                                // deposit number, tagged as a transfer with a
                                                // deposit-number parameter. Success shows a titled
                                                // message; an error is posted to the main thread as
                                                // a toast.
                                                dynamicPassButton.requestDynamicPass(selected,
                                                        amountEdit.getText().replaceAll(",", ""),
                                                        DynamicPassType.TRANSFER_TO.toString(),
                                                        OTPParameterType.DEPOSIT_NUMBER.name(),
                                                        depNum, new DynamicPassCallback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                AppUtils.showTitledMessage(getActivity(),
                                                                        getString(R.string.success),
                                                                        getString(R.string.success_get_otp),
                                                                        Toast.LENGTH_LONG);
                                                            }

                                                            @Override
                                                            public void onError(final ConnectionException e) {
                                                                Tasks.runOnMainThread(getContext(), new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        AppUtils.showMessage(getActivity(),
                                                                                e.getMessage(),
                                                                                Toast.LENGTH_LONG);
                                                                    }
                                                                });
                                                            }
                                                        }, false);
                                            }
                                        });
                                        commentTextView.setText(R.string.add_to_favs);
                                        final LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                                        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
                                        checkBox.setChecked(false);
                                        // A one-element array lets the click listener flip the
                                        // flag from inside the anonymous class, and it keeps the
                                        // checkbox in step with the flag.
                                        final boolean[] checked = {false};
                                        saveCardLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                checked[0] = !checked[0];
                                                checkBox.setChecked(checked[0]);
                                            }
                                        });
                                        // The favourites row is wired above but hidden in this
                                        // flow.
                                        saveCardLayout.setVisibility(View.GONE);
                                        // Shows the full destination string, while digits is what
                                        // was looked up and what will be sent.
                                        fromTextView.setText(selected.getPan());
                                        toTextView.setText(destination);
                                        toNameTextView.setText(bean.getPanDepOwnerName());
                                        // Kept for createNewContact, which names the new contact
                                        // after the destination owner.
                                        destOwnerName = bean.getPanDepOwnerName();

                                        // Shows the amount as typed, commas included, followed by
                                        // the currency label.
                                        amountTextView.setText(amountEdit.getText() + " " + getString(R.string.rial));
                                        final SinaButton button = (SinaButton) dialog.findViewById(R.id.returnButton);
                                        button.setBackground(R.drawable.background_rect11);
                                        button.setText(getString(R.string.cancel));
                                        // Cancel closes the confirmation dialog through
                                        // AppUtils.dismissDialog without any network call.
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });
                                        final SinaButton button1 = (SinaButton) dialog.findViewById(R.id.submitButton);
                                        button1.setIcon(R.drawable.confirm);
                                        button1.tintIcon(getContext(), R.color.iconColorWhite);
                                        button1.setText(getString(R.string.confirm));
                                        button1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Ignores clicks while disabled, and rejects PINs
                                                // shorter than five characters before any network
                                                // call.
                                                if (!button1.isEnabled()) return;

                                                if (pinEdit.getText().length() < 5) {
                                                    pinEdit.setError(getString(R.string.error_password_length));
                                                    return;
                                                }

                                                button1.showLoadingKeepText();
                                                // The PIN is read on the main thread before the
                                                // background task starts.
                                                final String pin = pinEdit.getText();
                                                Tasks.submitHigh(new PriorityTask() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Runs the transfer with the selected card, which
                                                            // now holds the encrypted CVV2 and expiry, along
                                                            // with the digits, the comma-free amount, the PIN
                                                            // and the owner name shown in the dialog.
                                                            // pair.second is later handed to the report dialog
                                                            // as a List.
                                                            final Pair pair = BankService.getInstance(getActivity())
                                                                    .transferCardToDeposit(
                                                                            selected,
                                                                            false,
                                                                            digits,
                                                                            amount,
                                                                            pin,
                                                                            false,
                                                                            toNameTextView.getText().toString()
                                                                    );

                                                            // A contact can be offered only for a typed
                                                            // destination, never for an own deposit picked from
                                                            // the spinner. It is also skipped when hasSavedContactDetail
                                                            // already finds the destination. This flag decides
                                                            // whether the log dialog offers saving the
                                                            // destination as a contact.
                                                            final boolean adding = typeGroup.getCheckedRadioButtonId() != R.id.toMe &&
                                                                    !hasSavedContactDetail(destination);

                                                            // On success this resets the one-time-password
                                                            // button, closes the confirmation dialog and opens
                                                            // the report dialog. When adding is true, the report
                                                            // offers to save the destination as a new contact or
                                                            // onto an existing one.
                                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    dynamicPassButton.reset();
                                                                    AppUtils.dismissDialog(getActivity());
                                                                    final Dialog dialog = AppUtils.createDialog(getActivity(),
                                                                            R.layout.dialog_report_with_contact, true);
                                                                    AppUtils.setupSaveContactDialog(getActivity(), dialog,
                                                                            (List) pair.second, adding, new ActionRegistry() {
                                                                                @Override
                                                                                public void createNewContact(DoneCallback done) {
                                                                                    // Both save routes store destination as a DEPOSIT
                                                                                    // detail, then call applyType on the destination
                                                                                    // field once saving is done. Only this route uses
                                                                                    // destOwnerName as the contact name.
                                                                                    saveContactWithDetail(destOwnerName,
                                                                                            ContactDetailRoom.ContactDetailType.DEPOSIT.name(),
                                                                                            destination, done, new DoneCallback() {
                                                                                                @Override
                                                                                                public void onDone() {
                                                                                                    depositDestEdit.applyType();
                                                                                                }
                                                                                            });
                                                                                }

                                                                                @Override
                                                                                public void saveToExistingContact(DoneCallback done) {
                                                                                    chooseContactForDetail(ContactDetailRoom.ContactDetailType.DEPOSIT.name(),
                                                                                            destination, done, new DoneCallback() {
                                                                                                @Override
                                                                                                public void onDone() {
                                                                                                    depositDestEdit.applyType();
                                                                                                }
                                                                                            });
                                                                                }
                                                                            });
                                                                    // Back dismisses the report dialog, then whatever
                                                                    // AppUtils.dismissDialog closes. Returning true for
                                                                    // every key keeps all key events from reaching the
                                                                    // dialog's default handling.
                                                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                        @Override
                                                                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                                dialog.dismiss();
                                                                                AppUtils.dismissDialog(getActivity());
                                                                            }
                                                                            return true;
                                                                        }
                                                                    });
                                                                    // reset all inputs
                                                                    depositDestEdit.setText("");
                                                                    // Clears the PIN, CVV2, expiry and amount, as well
                                                                    // as the typed destination, so the next transfer
                                                                    // starts empty.
                                                                    pinEdit.setText("");
                                                                    cvv2Edit.setText("");
                                                                    expDateEdit.setText("");
                                                                    amountEdit.setText("");
                                                                }
                                                            });

                                                        } catch (final ConnectionException e) {
                                                            // On transfer failure the confirmation dialog stays
                                                            // open. The error is shown, the submit icon comes
                                                            // back and the cancel button is enabled, so the user
                                                            // can retry or leave.
                                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                    button1.showIcon();
                                                                    button.setEnabled(true);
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
                                // The owner lookup failed, so no dialog was built. This restores
                                // the confirm button and shows the error text.
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        confirmButton.showIcon();
                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    });
            }
        }

    );
        // Looked up last; requestInitialFocus depends on this assignment.
        focusLayout=(LinearLayout)mainView.findViewById(R.id.getFocus);

        return mainView;
    }

    /**
     * Expects deposits and cards to be non-null, which setSourceData ensures before scheduling
     * this call. For each empty list it posts a dialog offering to open the deposits or cards
     * screen; otherwise it binds that list to its spinner. Both checks run, so with no cards and
     * no deposits two dialogs are posted.
     */
    @Override
    public void onConfirm() {
        if (getActivity() != null) {
            if (deposits.size() == 0) {
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                        ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_deposit_title));
                        ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.deposit_select));
                        final SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                        // Colours the accept option of this prompt.
                        yes.setTextColor(getResources().getColor(R.color.color8));
                        final SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppUtils.dismissDialog(getActivity());
                                // Opens the deposits screen with a position argument; the cards
                                // prompt below passes its own value.
                                DepositsFragment fragment = new DepositsFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", 2);
                                fragment.setArguments(bundle);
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
            } else {
                // Binds directly instead of posting. When reached through setSourceData, this code
                // is already running on the main looper.
                bindDepositSpinner();
            }

            // This check is independent of the deposit check above, so an empty card list is
            // reported even when deposits exist.
            if (cards.size() == 0) {
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        final Dialog dialog = AppUtils.createDialog(getActivity(),
                                R.layout.dialog_general, true);
                        ((SinaTextView) dialog.findViewById(R.id.delete_title))
                                .setText(getString(R.string.no_card_title));
                        ((SinaTextView) dialog.findViewById(R.id.delete_desc))
                                .setText(getString(R.string.card_select));
                        final SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                        yes.setTextColor(getResources().getColor(R.color.color8));
                        final SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppUtils.dismissDialog(getActivity());
                                // Opens the cards screen with a position argument, after
                                // dismissing the prompt.
                                CardsFragment fragment = new CardsFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", 1);
                                fragment.setArguments(bundle);
                                showFragment(fragment, getString(R.string.cards));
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
            } else {
                // Binding also attaches the listener that copies the chosen card's stored CVV2 and
                // expiry into the form.
                bindCardSpinner();
            }
        }
    }

    /**
     * Optional. Null means one-time-password requests notify no one.
     */
    public void setSmsListener(SmsCodeCallback smsListener) {
        this.smsListener = smsListener;
    }

    /**
     * Fills the PIN field of the most recently built confirmation dialog. It expects that dialog
     * to exist, since pinEdit is null until then.
     */
    public void setPin(String pin) {
        assert pinEdit != null;
        pinEdit.setText(pin);
    }

    /**
     * Copies all four lists, so later changes to the caller's lists do not reach the spinners. It
     * then schedules onConfirm on the main looper after 200 ms, so binding happens on the main
     * thread whatever thread calls this.
     */
    public void setSourceData(List<DepositRoom> deposits, List<CardRoom> cards, List<String> depositLabels, List<String> cardLabels) {
        this.deposits = new ArrayList<>(deposits);
        this.cards = new ArrayList<>(cards);
        this.depositLabels = new ArrayList<>(depositLabels);
        this.cardLabels = new ArrayList<>(cardLabels);

        new Handler(Looper.getMainLooper()).postDelayed(this::onConfirm, 200
        );
    }

    /**
     * Posts the reset to the main thread. The null check on depositDestEdit covers calls made
     * before onCreateView has found the views. Unlike the reset after a transfer, it leaves the
     * expiry and PIN fields untouched.
     */
    public void resetForm() {
        Tasks.runOnMainThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (depositDestEdit != null) {
                    depositDestEdit.clear();
                    cvv2Edit.setText("");
                    amountEdit.setText("");
                }
            }
        });
    }
    /**
     * Requires onCreateView to have run, since focusLayout is assigned there.
     */
    private void requestInitialFocus(){
        focusLayout.requestFocus();
    }
    /**
     * Schedules the focus request on the main looper 250 ms after each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Handler(Looper.getMainLooper()).postDelayed(() -> requestInitialFocus(), 250

        );
    }
}
