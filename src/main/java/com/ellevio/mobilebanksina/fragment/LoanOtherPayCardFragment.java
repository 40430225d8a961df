/*
 * Runs a screen that pays a loan from one of the user's stored cards. The user enters a loan
 * number and an amount and picks a card, and choosing a card fills the CVV2 and expiry fields from
 * that card's stored values. The dynamic-pass button asks for a one-time password for that amount,
 * and an SMS receiver puts the received code into the PIN field through onText. Confirming checks
 * the fields, looks up the loan account on a high-priority background task, then shows a
 * confirmation dialog whose submit button runs payLoan on a second background task and ends in a
 * result dialog that offers to save the loan number as a contact. The SMS receiver is only
 * registered between onResume and onPause, and the card list is loaded once by onConfirm, which is
 * posted 100 ms after the view is built.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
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
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CardAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ActionRegistry;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.DoneCallback;
import com.ellevio.mobilebanksina.listener.TextCallback;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.service.SMSCodeReceiver;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaLoanFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.List;

public final class LoanOtherPayCardFragment extends BaseTabFragment implements TextCallback, ConfirmCallback {

    private SinaLoanFavoriteEditTextView loanNumberView;
    private SinaSpinnerView cardSpinner;
    private SinaEditTextView amountView, expDateView, pinView, cvvView;
    private SinaButtonDynamicPass dynamicPassButton;
    private SinaButton confirmButton;
    /**
     * Created in onCreateView and given this fragment as its listener, so any code it extracts
     * reaches onText. It is registered in onResume and unregistered in onPause.
     */
    private SMSCodeReceiver smsReceiver;
    /**
     * Owner name from the most recent successful account lookup. createNewContact reads it later
     * as the new contact's name, so it must be set before the result dialog can be used.
     */
    private String destinationName = "";
    /**
     * Matches the SMS_RECEIVED broadcast action, and is passed with smsReceiver to
     * registerReceiver in onResume.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    /**
     * Inflates the layout and binds and styles every input. It attaches the dynamic-pass and
     * confirm handlers and schedules the first card-list load. Nothing here starts a network call;
     * those only run from the button handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_loan_other_pay_card, container, false);

        // The receiver exists before onResume registers it, because onCreateView runs before
        // onResume.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setSmsCodeListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

        loanNumberView = (SinaLoanFavoriteEditTextView) root.findViewById(R.id.loan_number);
        cardSpinner = (SinaSpinnerView) root.findViewById(R.id.card_spinner);
        amountView = (SinaEditTextView) root.findViewById(R.id.amount);
        confirmButton = (SinaButton) root.findViewById(R.id.button);
        pinView = (SinaEditTextView) root.findViewById(R.id.pin);
        cvvView = (SinaEditTextView) root.findViewById(R.id.cvv2);
        expDateView = (SinaEditTextView) root.findViewById(R.id.expdate);
        dynamicPassButton = (SinaButtonDynamicPass) root.findViewById(R.id.dynamicPass);

        loanNumberView.setIcon(R.drawable.loan_detail);
        loanNumberView.applyIconStyle(getContext(), R.color.iconColor1);
        loanNumberView.setText(getString(R.string.loan_number));

        amountView.setIcon(R.drawable.amount);
        amountView.applyIconStyle(getContext(), R.color.iconColor1);
        amountView.setHint(getString(R.string.pay_amount));
        // The amount may be shown with comma grouping. Every value sent to the bank goes through
        // replaceAll(",", ""), so "1,500,000" is sent as "1500000".
        amountView.setupAmountInput();
        amountView.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountView.setHumanReadable(true);

        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        cardSpinner.setText(getString(R.string.from_card));

        pinView.setIcon(R.drawable.pin);
        pinView.applyIconStyle(getContext(), R.color.iconColor1);
        pinView.setHint(getString(R.string.pin));
        pinView.showPasswordToggle();
        // The PIN is numeric and masked, with a toggle to reveal it. Confirm rejects a PIN shorter
        // than 5 characters.
        pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        cvvView.setIcon(R.drawable.cvv2);
        cvvView.applyIconStyle(getContext(), R.color.iconColor1);
        cvvView.setHint(getString(R.string.cvv2));
        cvvView.showPasswordToggle();
        cvvView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvvView.setInfo(getString(R.string.cvv2_info));
        cvvView.resetInfoTypeface();
        // The maximum of 4 pairs with the confirm check that rejects fewer than 3 characters, so
        // only a CVV2 of 3 or 4 digits gets through.
        cvvView.setMax(4);

        expDateView.setIcon(R.drawable.expdate);
        expDateView.applyIconStyle(getContext(), R.color.iconColor1);
        expDateView.setHint(getString(R.string.expdate));
        expDateView.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateView.setInfo(getString(R.string.expdate_info));
        // The expiry text is passed through stripNonDigits before it is encrypted at submit time,
        // so any separator typed or inserted here never reaches the stored card.
        expDateView.enableDollarInput();

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns early while the button is disabled, so no second request is started from
                // this handler.
                if (!dynamicPassButton.isEnabled())
                    return;

                // The amount is required because it is sent with the one-time-password request.
                if (amountView.getText().length() <= 0) {
                    amountView.setError(getString(R.string.error_empty));
                    return;
                }

                loanNumberView.getValue();
                AppUtils.logDebug("valueeeee = " + loanNumberView.getValue().length());
                // An empty loan number stops the request with no error shown on the field.
                if (loanNumberView.getValue().length() == 0)
                    return;

                final CardRoom card = (CardRoom) cardSpinner.getSelectedItem();

                // Sends the selected card, the comma-free amount, the PAYMENT pass type and the
                // TEXT parameter type. The callback shows success directly, but routes errors
                // through Tasks.runOnMainThread before showing the message.
                dynamicPassButton.requestDynamicPass(card, amountView.getText().replaceAll(",", ""), DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(), getString(R.string.sina_bank), new DynamicPassCallback() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onError(final ConnectionException e) {
                        Tasks.runOnMainThread(getContext(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            }
                        });
                    }
                }, false);
            }
        });

        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
        confirmButton.setText(getString(R.string.confirm_destination));
        // The checks run in order: loan number, CVV2 of at least 3 characters, non-empty expiry,
        // PIN of at least 5, non-empty amount, then a selected card. The first failure sets its
        // error or message and returns, so only one problem is reported per tap.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!confirmButton.isEnabled()) {
                    return;
                }

                loanNumberView.getValue();
                AppUtils.logDebug("valueeeee = " + loanNumberView.getValue().length());
                if (loanNumberView.getValue().length() == 0)
                    return;

                if (cvvView.getText().length() < 3) {
                    cvvView.setError(getString(R.string.error_cvv2));
                    return;
                }

                if (expDateView.getText().length() <= 0) {
                    expDateView.setError(getString(R.string.error_empty));
                    return;
                }

                if (pinView.getText().length() < 5) {
                    pinView.setError(getString(R.string.error_password_length));
                    return;
                }


                if (amountView.getText().length() <= 0) {
                    amountView.setError(getString(R.string.error_empty));
                    return;
                }

                if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.card_select), Toast.LENGTH_LONG);
                    return;
                }

                // The loading state is undone by showIcon on both the lookup success path and the
                // failure path.
                confirmButton.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {

                        // Read on the worker thread and captured by the nested callbacks below:
                        // the confirmation dialog, hasSavedContactDetail and both contact-saving
                        // actions all use this same value.
                        String accountNumber = loanNumberView.getValue();

                        try {
                            // The blocking lookup runs off the main thread. Its first element is
                            // the owner name shown in the dialog and kept in destinationName. A
                            // ConnectionException skips the dialog entirely.
                            final Pair<String, List<ContactDetailRoom>> result = BankService.getInstance(getActivity()).lookupAccount(accountNumber);

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    confirmButton.showIcon();

                                    final Dialog confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name, false);
                                    SinaTextView fromText = (SinaTextView) confirmDialog.findViewById(R.id.fromTextView);
                                    final SinaTextView toText = (SinaTextView) confirmDialog.findViewById(R.id.toTextView);
                                    SinaTextView ownerName = (SinaTextView) confirmDialog.findViewById(R.id.toNameTextView);
                                    final SinaTextView amountText = (SinaTextView) confirmDialog.findViewById(R.id.amount);

                                    ((SinaTextView) confirmDialog.findViewById(R.id.save_card)).setText(R.string.add_to_favs);
                                    LinearLayout saveCardLayout = (LinearLayout) confirmDialog.findViewById(R.id.saveCardLayout);
                                    // The save-to-favourites row is hidden in this dialog and the
                                    // checkbox is unchecked.
                                    CheckBox checkBox = (CheckBox) confirmDialog.findViewById(R.id.checkBox);
                                    // The save-to-favourites row is hidden and unchecked in this
                                    // dialog. Saving is offered later, from the result dialog,
                                    // through createNewContact/saveToExistingContact.
                                    saveCardLayout.setVisibility(View.GONE);
                                    checkBox.setChecked(false);

                                    CardRoom cardSelected = (CardRoom) cardSpinner.getSelectedItem();
                                    ownerName.setText(result.first);
                                    // Stored now, before payment, because the result dialog's
                                    // createNewContact needs the name after this lookup result has
                                    // gone out of scope.
                                    destinationName = result.first;
                                    fromText.setText(cardSelected.getPan());
                                    toText.setText(accountNumber);
                                    // Shows the amount exactly as typed, commas included, followed
                                    // by the rial label.
                                    amountText.setText(amountView.getText() + " " + getString(R.string.rial));

                                    final SinaButton returnButton = (SinaButton) confirmDialog.findViewById(R.id.returnButton);
                                    returnButton.setText(getString(R.string.cancel));
                                    returnButton.setBackground(R.drawable.background_rect11);
                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Cancel closes the dialog through
                                            // AppUtils.dismissDialog using the activity, and no
                                            // payment is attempted.
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });

                                    final SinaButton submitButton = (SinaButton) confirmDialog.findViewById(R.id.submitButton);
                                    submitButton.setText(getString(R.string.confirm));
                                    submitButton.setIcon(R.drawable.confirm);
                                    submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Returns early while the submit button is disabled.
                                            if (!submitButton.isEnabled()) {
                                                return;
                                            }

                                            submitButton.showLoadingKeepText();
                                            Tasks.submitHigh(new PriorityTask() {
                                                @Override
                                                public void run() {

                                                    // The card is read from the spinner again at submit
                                                    // time. The CVV2 and the digits-only expiry are
                                                    // encrypted and written into that card object before
                                                    // payLoan receives it, so edits made in the fields
                                                    // are the values that get sent.
                                                    CardRoom cardSelected = (CardRoom) cardSpinner.getSelectedItem();
                                                    cardSelected.setCvv2(AppUtils.encryptDbValue(cvvView.getText()));
                                                    cardSelected.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expDateView.getText())));
                                                    try {
                                                        // The destination is taken from the dialog's toText,
                                                        // which holds accountNumber. PIN and amount come
                                                        // from the fields, with commas stripped from the
                                                        // amount.
                                                        final Pair<String, List<ContactDetailRoom>> result = BankService.getInstance(getActivity()).payLoan(
                                                                cardSelected, toText.getText().toString(), pinView.getText(), amountView.getText().replaceAll(",", ""));

                                                        // Worked out on the worker thread before the
                                                        // main-thread hop. It is true when
                                                        // hasSavedContactDetail finds no saved detail for
                                                        // this loan number, and the result dialog receives
                                                        // it as its owner-name flag.
                                                        final boolean ownerNamePresent = !hasSavedContactDetail(accountNumber);

                                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                // The confirmation dialog is closed before the
                                                                // result dialog is created.
                                                                AppUtils.dismissDialog(getActivity());

                                                                // The contact details from payLoan's result are
                                                                // passed as a raw List to set up the save-contact
                                                                // part of the dialog.
                                                                final Dialog resultDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);
                                                                // Both save this loan number as a LOAN contact, new
                                                                // or existing. Either way, when done,
                                                                // the favourite list on the loan number field is
                                                                // refreshed.
                                                                AppUtils.setupSaveContactDialog(getActivity(), resultDialog, (List) result.second, ownerNamePresent, new ActionRegistry() {
                                                                    @Override
                                                                    public void createNewContact(DoneCallback callback) {
                                                                        saveContactWithDetail(destinationName, ContactDetailRoom.ContactDetailType.LOAN.name(), accountNumber, callback, new DoneCallback() {
                                                                            @Override
                                                                            public void onDone() {
                                                                                loanNumberView.applyFavoriteTypes();
                                                                            }
                                                                        });
                                                                    }

                                                                    @Override
                                                                    public void saveToExistingContact(DoneCallback callback) {
                                                                        chooseContactForDetail(ContactDetailRoom.ContactDetailType.LOAN.name(), accountNumber, callback, new DoneCallback() {
                                                                            @Override
                                                                            public void onDone() {
                                                                                loanNumberView.applyFavoriteTypes();
                                                                            }
                                                                        });
                                                                    }
                                                                });

                                                                // Back dismisses the result dialog. The listener
                                                                // returns true for every key, so no key event passes
                                                                // through to the dialog's own handling.
                                                                resultDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface dialog, int event, KeyEvent code) {
                                                                        if (event == KeyEvent.KEYCODE_BACK)
                                                                            resultDialog.dismiss();
                                                                        return true;
                                                                    }
                                                                });


                                                                // After a successful payment the PIN, CVV2, expiry,
                                                                // loan number and amount are all cleared, so none of
                                                                // them carries into the next payment.
                                                                pinView.setText("");
                                                                cvvView.setText("");
                                                                expDateView.setText("");
                                                                loanNumberView.clearFields();
                                                                amountView.setText("");
                                                            }
                                                        });

                                                    } catch (final ConnectionException e1) {
                                                        // On a failed payment the confirmation dialog stays
                                                        // open. Cancel is re-enabled and submit gets its
                                                        // icon back, so the user can retry or back out.
                                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                returnButton.setEnabled(true);
                                                                AppUtils.showMessage(getActivity(), e1.getMessage(), Toast.LENGTH_LONG);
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
                            // A failed lookup restores the confirm button and shows the error, and
                            // no dialog is opened.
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
        });

        // load the card list shortly after the view has been created
        new Handler(Looper.getMainLooper()).postDelayed(this::onConfirm, 100);

        return root;
    }

    /**
     * Loads the chosen cards into the spinner. It returns at once if the fragment is detached or
     * an adapter is already set, so a repeated call leaves the existing list alone. The database
     * query runs on the calling thread, which for the delayed post is the main thread.
     */
    @Override
    public void onConfirm() {

        if (getActivity() == null)
            return;

        if (cardSpinner.getSpinner().getAdapter() != null)
            return;

        List<CardRoom> cards = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectChosen();
        // With no chosen cards, the offer to open the cards screen is posted to the main thread
        // and this method carries on. The spinner still gets an adapter, over an empty list, so
        // later calls return at the adapter check.
        if (cards.size() == 0 && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {

                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_card_title));
                    ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.card_select));
                    SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Yes closes this dialog and opens CardsFragment with a position
                            // argument under the cards title.
                            AppUtils.dismissDialog(getActivity());
                            CardsFragment fragment = new CardsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 1);
                            fragment.setArguments(bundle);
                            showFragment(fragment, getString(R.string.cards));
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });

        }

        // Choosing a card replaces the CVV2 and expiry fields with that card's stored values,
        // decrypted. Anything typed there before is overwritten.
        CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, cards);
        cardSpinner.setAdapter(cardAdapter);
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                CardRoom card = (CardRoom) parent.getItemAtPosition(position);
                cvvView.setText(AppUtils.decryptDbValue(card.getCvv2()));
                expDateView.setText(AppUtils.decryptDbValue(card.getExpireDate()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Called by smsReceiver with the extracted code, which is put into the PIN field so the
     * received password can be submitted without typing it.
     */
    @Override
    public void onText(String text) {
        assert pinView != null;
        pinView.setText(text);
        AppUtils.logDebug("sms code loan other pay received");

    }

    /**
     * Does nothing.
     */
    public void onSmsTimeout() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so SMS codes reach this
        // fragment only while it is resumed.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers smsReceiver for SMS_RECEIVED broadcasts each time the fragment resumes.
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }

}
