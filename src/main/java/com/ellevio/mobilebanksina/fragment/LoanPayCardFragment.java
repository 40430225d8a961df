/*
 * Shows one loan's details and pays it from a stored card. onCreateView inflates and styles the
 * form, sets up an SMS receiver whose code callback fills the PIN field, and binds the loan taken
 * from the hosting LoanDetailTabActivity. It also wires two buttons: one requests a dynamic
 * password for the entered amount and selected card, and the other validates the card fields and
 * opens a confirmation dialog whose submit button runs the payment on a high-priority background
 * task. onConfirm fills the card spinner from the database's chosen cards the first time it runs
 * and, when there are none, offers to open the cards screen. The SMS receiver is registered in
 * onResume and unregistered in onPause, and background results are posted back to the main thread
 * before any view is touched.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.IntentFilter;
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
import com.ellevio.mobilebanksina.adapter.CardAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.TextCallback;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.service.SMSCodeReceiver;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.List;

/**
 * Implements TextCallback so the SMS receiver can hand over a received code, and ConfirmCallback,
 * whose onConfirm loads the card list into the spinner.
 */
public final class LoanPayCardFragment extends BaseTabFragment implements TextCallback, ConfirmCallback {

    /**
     * Set by bindLoanData from the hosting activity. Both click handlers read its loan number: the
     * dynamic password handler checks it is not empty, and the confirm handler shows it as the
     * payment destination.
     */
    private LoanRoom loan;
    private SinaTextView loanNumberText, customerNameText, depositCurrencyText, currentGhestText, penaltyText;
    private SinaEditTextView amountInput;
    private SinaButton confirmButton;
    private SinaSpinnerView cardSpinner;
    private SinaEditTextView pinInput, cvv2Input, expDateInput;
    private SinaButtonDynamicPass dynamicPassButton;

    /**
     * Created in onCreateView with this fragment as listener and SMS_OTP as code type. Because
     * onCreateView runs before onResume, the receiver already exists when onResume registers it.
     */
    private SMSCodeReceiver smsReceiver;
    /**
     * The SMS-received broadcast action; onResume uses this filter so the receiver hears incoming
     * messages only while the fragment is resumed.
     */
    private IntentFilter smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    /**
     * The non-null adapter check makes every call after the first a no-op, so a later call cannot
     * reset the user's card selection or the CVV2 and expiry values filled from it.
     */
    @Override
    public void onConfirm() {

        // The card list is loaded only once
        if (cardSpinner.getSpinner().getAdapter() != null)
            return;

        // Reads the cards marked as chosen from the local database on the calling thread.
        List<CardRoom> cards = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectChosen();

        // With an empty list, a prompt is posted to the main thread, but execution continues below
        // either way, so the spinner still receives an adapter over the empty list.
        if (cards.size() == 0 && getActivity() != null)
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    // Reuses the general dialog layout with its own ids: the "yes" view opens the
                    // cards screen and the "no" view only dismisses.
                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    SinaTextView title = dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_card_title));
                    SinaTextView desc = dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.card_select));
                    SinaTextView del = dialog.findViewById(R.id.yes);
                    del.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView cancel = dialog.findViewById(R.id.no);
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());

                            // CardsFragment is given a "position" argument of 1 before it is shown
                            // under the cards title.
                            CardsFragment cardsFragment = new CardsFragment();
                            Bundle args = new Bundle();
                            args.putInt("position", 1);
                            cardsFragment.setArguments(args);
                            showFragment(cardsFragment, getString(R.string.cards));
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });

        CardAdapter adapter = new CardAdapter(getActivity(), R.layout.row_spinner, cards);

        cardSpinner.setAdapter(adapter);
        // Picking a card fills CVV2 and expiry from the card's stored values, which the database
        // holds encrypted and which are decrypted here for display. The user can overwrite them
        // before confirming.
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CardRoom card = (CardRoom) parent.getItemAtPosition(position);
                cvv2Input.setText(AppUtils.decryptDbValue(card.getCvv2()));
                expDateInput.setText(AppUtils.decryptDbValue(card.getExpireDate()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Called by smsReceiver when an SMS_OTP code arrives. The code replaces whatever is in the PIN
     * field, which the confirm handler later requires to be at least five characters long.
     */
    @Override
    public void onText(String text) {
        assert pinInput != null;
        pinInput.setText(text);
        AppUtils.logDebug("sms code loan pay received");
    }

    /**
     * Casts the host to LoanDetailTabActivity, so it must run while the fragment is attached to
     * that activity. onCreateView calls it once, after every view it writes to has been found.
     */
    public void bindLoanData() {

        loan = ((LoanDetailTabActivity) getActivity()).getLoan();
        // Read from secure preferences under the CUSTOMER_NAME key.
        String customerName = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("CUSTOMER_NAME", "");

        // The name falls back to an empty string when none is stored.
        customerNameText.setText(customerName);
        loanNumberText.setText(loan.getLoanNumber());
        // Each displayed amount gets the same fixed currency suffix; the editable amount holds only the number.
        depositCurrencyText.setText(loan.getFixedGhest() + " \u0631\u06cc\u0627\u0644");
        currentGhestText.setText(loan.getCurrentGhest() + " \u0631\u06cc\u0627\u0644");
        penaltyText.setText(loan.getPenalty() + " \u0631\u06cc\u0627\u0644");
        // The amount field has human-readable formatting turned on, and both handlers strip commas
        // before sending. For example, a field reading 1,250,000 is sent as 1250000.
        amountInput.setText(String.valueOf(loan.getPayableAmount()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout ids do not match the field names: balanceCache holds the loan number and
        // accountNo holds the customer name. Follow the ids when editing the layout.
        View view = inflater.inflate(R.layout.fragment_loan_pay_card, container, false);

        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setSmsCodeListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

        loanNumberText = view.findViewById(R.id.balanceCache);
        customerNameText = view.findViewById(R.id.accountNo);
        depositCurrencyText = view.findViewById(R.id.depositCurrency);
        currentGhestText = view.findViewById(R.id.current_ghest);
        penaltyText = view.findViewById(R.id.penalty);
        amountInput = view.findViewById(R.id.amount);
        confirmButton = view.findViewById(R.id.button);

        cardSpinner = view.findViewById(R.id.card_spinner);
        pinInput = view.findViewById(R.id.pin);
        cvv2Input = view.findViewById(R.id.cvv2);
        expDateInput = view.findViewById(R.id.expdate);
        dynamicPassButton = view.findViewById(R.id.dynamicPass);

        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        cardSpinner.setText(getString(R.string.from_card));

        pinInput.setIcon(R.drawable.pin);
        pinInput.applyIconStyle(getContext(), R.color.iconColor1);
        pinInput.setHint(getString(R.string.pin));
        pinInput.showPasswordToggle();
        // The number class combined with the password variation gives a digit keypad with hidden
        // characters, and the toggle lets the user reveal them.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        cvv2Input.setIcon(R.drawable.cvv2);
        cvv2Input.applyIconStyle(getContext(), R.color.iconColor1);
        cvv2Input.setHint(getString(R.string.cvv2));
        cvv2Input.showPasswordToggle();
        cvv2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2Input.setInfo(getString(R.string.cvv2_info));
        cvv2Input.resetInfoTypeface();
        // The cap of four combines with the confirm check of at least three, so only CVV2 values
        // of three or four characters get through.
        cvv2Input.setMax(4);

        expDateInput.setIcon(R.drawable.expdate);
        expDateInput.applyIconStyle(getContext(), R.color.iconColor1);
        expDateInput.setHint(getString(R.string.expdate));
        expDateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateInput.setInfo(getString(R.string.expdate_info));
        expDateInput.enableDollarInput();

        amountInput.setIcon(R.drawable.amount);
        amountInput.applyIconStyle(getContext(), R.color.iconColor1);
        amountInput.setHint(getString(R.string.pay_amount));
        amountInput.setupAmountInput();
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHumanReadable(true);

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!dynamicPassButton.isEnabled())
                    return;

                // This request checks only the amount and the loan number. The CVV2, expiry and
                // PIN fields are not validated before a dynamic password is requested.
                if (amountInput.getText().length() <= 0) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }

                // The loan-number error is shown on loanNumberText because that view displays the
                // loan number.
                if (loan.getLoanNumber().length() <= 0) {
                    loanNumberText.setError(getString(R.string.error_empty));
                    return;
                }

                final CardRoom card = (CardRoom) cardSpinner.getSelectedItem();

                // Sends the comma-free amount with the PAYMENT pass type, the TEXT parameter type
                // and the bank name string. The error callback posts to the main thread before it
                // shows the exception message.
                dynamicPassButton.requestDynamicPass(card, amountInput.getText().replaceAll(",", ""),
                        DynamicPassType.PAYMENT.toString(),
                        OTPParameterType.TEXT.name(), getString(R.string.sina_bank), new DynamicPassCallback() {
                            @Override
                            public void onSuccess() {
                                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onError(final ConnectionException exception) {
                                Tasks.runOnMainThread(getContext(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }, false);
            }
        });

        // Forces black text on the five read-only loan labels.
        customerNameText.setTextColor(getResources().getColor(android.R.color.black));
        loanNumberText.setTextColor(getResources().getColor(android.R.color.black));
        depositCurrencyText.setTextColor(getResources().getColor(android.R.color.black));
        currentGhestText.setTextColor(getResources().getColor(android.R.color.black));
        penaltyText.setTextColor(getResources().getColor(android.R.color.black));

        // Runs after the views are found and styled, because it writes the loan values straight
        // into them.
        bindLoanData();

        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
        confirmButton.setText(getString(R.string.confirm_destination));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmButton.isEnabled())
                    return;

                // The checks run in a fixed order and stop at the first failure, so each click
                // marks only one field: CVV2 of at least three characters, non-empty expiry, PIN
                // of at least five, non-empty amount, then a selected card.
                if (cvv2Input.getText().length() < 3) {
                    cvv2Input.setError(getString(R.string.error_cvv2));
                    return;
                }

                if (expDateInput.getText().length() <= 0) {
                    expDateInput.setError(getString(R.string.error_empty));
                    return;
                }

                if (pinInput.getText().length() < 5) {
                    pinInput.setError(getString(R.string.error_password_length));
                    return;
                }

                if (amountInput.getText().length() <= 0) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }

                if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.card_select), Toast.LENGTH_LONG);
                    return;
                }

                // The confirm button stays in its loading state until the dialog's cancel button
                // or its submit button calls showIcon on it.
                confirmButton.showLoadingKeepText();

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
                final SinaTextView fromTextView = dialog.findViewById(R.id.fromTextView);
                final SinaTextView toTextView = dialog.findViewById(R.id.toTextView);
                final SinaTextView amountText = dialog.findViewById(R.id.amount);
                final CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                LinearLayout saveCard = dialog.findViewById(R.id.saveCardLayout);
                CheckBox checkBox = dialog.findViewById(R.id.checkBox);

                // The shared confirmation layout's save-card option is hidden and unchecked, so
                // this flow never offers to save the card.
                saveCard.setVisibility(View.GONE);
                checkBox.setChecked(false);

                fromTextView.setText(card.getPan());
                toTextView.setText(loan.getLoanNumber());
                // Shows the amount as typed, grouping commas included, followed by the rial label.
                amountText.setText(amountInput.getText() + " " + getString(R.string.rial));

                final SinaButton returnButton = dialog.findViewById(R.id.returnButton);
                returnButton.setText(getString(R.string.cancel));
                returnButton.setBackground(R.drawable.background_rect11);
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        confirmButton.showIcon();
                    }
                });

                final SinaButton submitButton = dialog.findViewById(R.id.submitButton);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!submitButton.isEnabled())
                            return;

                        // The confirm button is restored at once, while the submit button keeps
                        // its loading state until the failure path resets it. On success the whole
                        // dialog is dismissed instead.
                        confirmButton.showIcon();
                        submitButton.showLoadingKeepText();

                        // The network call runs off the main thread through Tasks.submitHigh, and
                        // each view update below is wrapped in runOnMainThread.
                        Tasks.submitHigh(new PriorityTask() {
                            public void run() {

                                final CardRoom card = (CardRoom) cardSpinner.getSelectedItem();

                                // The typed CVV2 and expiry are encrypted into the selected card
                                // object before the call, so payLoan receives the values the user
                                // entered. The card row is written back to the database only after
                                // a successful payment.
                                card.setCvv2(AppUtils.encryptDbValue(cvv2Input.getText()));
                                // Non-digits are dropped before encryption, so separators typed
                                // into the field disappear, for example "12/34" becomes "1234".
                                card.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expDateInput.getText())));

                                try {
                                    // The destination is the loan number read back from the
                                    // dialog's toTextView. Only responses.second is used, and it
                                    // is cast to a List for the report dialog.
                                    final Pair responses = BankService.getInstance(getActivity()).payLoan(card, toTextView.getText().toString(), pinInput.getText(), amountInput.getText().replaceAll(",", ""));

                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());

                                            // On success, the confirmation dialog is replaced by a
                                            // report built from the response list, the PIN, CVV2,
                                            // expiry and amount fields are cleared, and the card
                                            // is updated so the new CVV2 and expiry come back the
                                            // next time it is selected.
                                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) responses.second);

                                            pinInput.setText("");
                                            cvv2Input.setText("");
                                            expDateInput.setText("");
                                            amountInput.setText("");

                                            HamrahBankSinaApplication.getInstance().getDatabase().cardDao().update(card);
                                        }
                                    });

                                } catch (final ConnectionException exception) {
                                    // On a ConnectionException the confirmation dialog stays open.
                                    // The return button is enabled and the submit button is reset,
                                    // so the user can retry or cancel after reading the message.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            returnButton.setEnabled(true);

                                            AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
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

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only between
        // resume and pause.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(smsReceiver, smsIntentFilter);
    }
}
