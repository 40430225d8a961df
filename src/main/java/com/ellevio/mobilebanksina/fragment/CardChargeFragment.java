/*
 * Lets the user top up a mobile number's charge by paying from a saved card. The form takes a card
 * from a spinner filled from the local database, a comma-formatted amount, the target number, CVV2
 * and expiry. The number can be typed, or picked from contacts and turned into an 11-digit 09
 * form. Pressing pay checks the form and opens a confirmation dialog, where a one-time password
 * can be requested and typed, or filled in by the SMS receiver that is registered while the
 * fragment is resumed. Confirming runs the charge request on a background task. It then shows the
 * transaction log, clears the form and saves the encrypted CVV2 and expiry back to the card.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.ellevio.mobilebanksina.adapter.CardAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.TextCallback;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.service.SMSCodeReceiver;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaMobileFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.ArrayList;
import java.util.List;

public final class CardChargeFragment extends BaseTabFragment implements TextCallback, ConfirmCallback {

    /**
     * Receives incoming SMS and passes matching one-time codes to onText; it is created in
     * onCreateView and registered and unregistered with the activity in onResume and onPause.
     */
    private SMSCodeReceiver smsReceiver;

    /**
     * Matches the system broadcast for incoming SMS messages; it is used only when registering
     * smsReceiver.
     */
    private IntentFilter smsFilter = new IntentFilter(
            "android.provider.Telephony.SMS_RECEIVED");

    private SinaSpinnerView cardSpinner;

    private SinaSpinnerView amountSpinner;

    private SinaButton payButton;

    private SinaMobileFavoriteEditTextView mobileInput;

    /**
     * Belongs to the confirmation dialog, not the form layout; it stays null until the first pay
     * dialog is built and is replaced each time a new dialog opens.
     */
    private SinaEditTextView pinInput;

    private SinaEditTextView cvv2Input;

    private SinaEditTextView expDateInput;

    private SinaButton contactsButton;

    /**
     * Base amount parsed from the amount spinner when a dynamic password is requested, so "50,000"
     * becomes 50000.
     */
    private int amount;

    private String[] mobilePrefixes = new String[]{"0932", "0931", "0934", "092"};

    private SinaButtonDynamicPass dynamicPassButton;

    public CardChargeFragment() {
    }

    @Override
    public void onText(String smsCode) {
        // Before any confirmation dialog has opened there is no field to receive the code, so it
        // is dropped; otherwise it replaces whatever is in the PIN field.
        if (pinInput == null) {
            return;
        }
        pinInput.setText(smsCode);
        AppUtils.logDebug("sms code card service charge top up received");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used by the contacts button, so only results from that picker
        // are handled here.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // on contact picked
            if (data == null || data.getData() == null) {
                return;
            }
            Uri contactUri = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor cursor = getActivity().getContentResolver()
                    .query(contactUri, projection, null, null, null);
            if (cursor != null) {
                // The try/finally closes the cursor even if reading the row throws.
                try {
                    if (cursor.moveToFirst()) {
                // Strips every non-digit, so spaces, dashes and a leading plus are gone before the
                // prefix checks.
                String rawNum = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[^\\d]", "");
                // Accepts the local 09 form and the country-code 989 form; "+98 912 000 0000"
                // becomes "989120000000", then "09120000000" once the leading "989" is replaced
                // with "09".
                if (rawNum.startsWith("09") || rawNum.startsWith("989")) {
                    if (rawNum.startsWith("989")) {
                        rawNum = "09" + rawNum.substring(3);
                    }
                    // Only an 11-digit result is accepted; anything else shows an error and resets
                    // the field to the "09" prefix the form starts with.
                    if (rawNum.length() == 11) {
                        mobileInput.setText(rawNum);
                    } else {
                        AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                        mobileInput.setText("09");
                    }
                } else {
                    AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                    mobileInput.setText("09");
                }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_card, container, false);
        // The receiver looks for OTP-type codes and reports them to this fragment's onText.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setSmsCodeListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

        cardSpinner = view.findViewById(R.id.card_spinner);
        cvv2Input = view.findViewById(R.id.cvv2);
        expDateInput = view.findViewById(R.id.expdate);
        amountSpinner = view.findViewById(R.id.amount_spinner);
        mobileInput = view.findViewById(R.id.mobile);
        payButton = view.findViewById(R.id.button);
        contactsButton = view.findViewById(R.id.contacts);
        amountSpinner.setIcon(R.drawable.amount2);
        amountSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        amountSpinner.setText(getString(R.string.charge_amount));
        amountSpinner.initAmountListener();
        mobileInput.setIcon(R.drawable.mobile);
        mobileInput.applyIconStyle(getContext(), R.color.iconColor1);
        mobileInput.setHint(getString(R.string.mobile_number));
        // 11 digits is the length of a full 09-prefixed number, matching the checks in the pay and
        // dynamic pass handlers.
        mobileInput.setMax(11);
        mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileInput.setText("09");
        mobileInput.setupFavorites();
        // Puts the cursor after the prefilled "09" so the user keeps typing the number.
        mobileInput.setSelection(mobileInput.getText().length());
        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        cardSpinner.setText(getString(R.string.from_card));
        // cvv2
        cvv2Input.setIcon(R.drawable.cvv2);
        cvv2Input.applyIconStyle(getContext(), R.color.iconColor1);
        cvv2Input.setHint(getString(R.string.cvv2));
        cvv2Input.showPasswordToggle();
        cvv2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2Input.setInfo(getString(R.string.cvv2_info));
        cvv2Input.resetInfoTypeface();
        // Allows up to 4 digits, while the pay handler needs at least 3.
        cvv2Input.setMax(4);
        // expdate
        expDateInput.setIcon(R.drawable.expdate);
        expDateInput.applyIconStyle(getContext(), R.color.iconColor1);
        expDateInput.setHint(getString(R.string.expdate));
        expDateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateInput.setInfo(getString(R.string.expdate_info));
        expDateInput.enableDollarInput();
        // pay button
        payButton.setIcon(R.drawable.card);
        payButton.tintIcon(getContext(), R.color.iconColorWhite);
        payButton.setText(getString(R.string.pay));
        contactsButton.hideIconAndProgress();
        contactsButton.setText(getString(R.string.contacts));
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // The picker starts only when some installed app can handle the pick intent;
                // otherwise the tap does nothing.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, 1000);
                }
            }
        });
        // Amounts are shown as comma-formatted strings, and every place that needs a number strips
        // the commas first.
        List<String> moneyList = new ArrayList<>();
        moneyList.add("20,000");
        moneyList.add("50,000");
        moneyList.add("100,000");
        moneyList.add("200,000");
        moneyList.add("500,000");
        moneyList.add("1,000,000");
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner,
                moneyList);
        amountSpinner.setAdapter(adapter);
        amountSpinner.setSelection(0);
        // pay button
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Checks run in order and stop at the first failure: mobile length, the "09"
                // prefix, a CVV2 of at least 3 digits, a non-empty expiry, then a chosen card.
                if (!payButton.isEnabled()) {
                    return;
                }
                final String mobile = mobileInput.getText();
                if (mobile.length() < 11) {
                    mobileInput.setError(getString(R.string.error_mobile_num));
                    return;
                }
                if (!mobile.startsWith("09")) {
                    mobileInput.setError(getString(R.string.error_mobile_num));
                } else if (cvv2Input.getText().length() < 3) {
                    cvv2Input.setError(getString(R.string.error_cvv2));
                } else if (expDateInput.getText().length() <= 0) {
                    expDateInput.setError(getString(R.string.error_empty));
                } else if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.card_select, Toast.LENGTH_LONG);
                } else {
                    // The pay button shows loading while the dialog is open; the cancel and submit
                    // handlers restore its icon.
                    payButton.showLoadingKeepText();
                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_otp, false);
                    SinaTextView fromTextView = dialog.findViewById(R.id.fromTextView);
                    final SinaTextView toTextView = dialog.findViewById(R.id.toTextView);
                    final SinaTextView amountView = dialog.findViewById(R.id.amount);
                    // Rebinds the PIN field to this dialog so onText fills the dialog now shown.
                    pinInput = dialog.findViewById(R.id.pin);
                    dynamicPassButton = dialog.findViewById(R.id.dynamicPass);
                    pinInput.setIcon(R.drawable.pin);
                    pinInput.applyIconStyle(getContext(), R.color.iconColor1);
                    pinInput.setHint(getString(R.string.pin));
                    pinInput.showPasswordToggle();
                    pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
                    dynamicPassButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!dynamicPassButton.isEnabled()) {
                                return;
                            }
                            // The number is read again at click time and passes the same length
                            // and prefix checks as the pay button.
                            String mobileNumber = mobileInput.getText();
                            if (mobileNumber.length() < 11) {
                                mobileInput.setError(getString(R.string.error_mobile_num));
                                return;
                            }
                            if (!mobileNumber.startsWith("09")) {
                                mobileInput.setError(getString(R.string.error_mobile_num));
                                return;
                            } else {
                                // Amount and card come from the current spinner selections.
                                // finalAmount adds 9 percent with integer division: "50,000" gives
                                // 50000 + 450000/100 = 54500, and "20,000" gives 21800; this
                                // total, not the base amount, is sent with the dynamic password
                                // request.
                                amount = Integer.parseInt(amountSpinner.getSelectedItem().toString().replaceAll(",", ""));
                                finalAmount = amount + ((amount * 9) / 100);
                                CardRoom cardRoom = (CardRoom) cardSpinner.getSelectedItem();
                                dynamicPassButton.requestDynamicPass(cardRoom, String.valueOf(finalAmount), DynamicPassType.PAYMENT.toString(),
                                        OTPParameterType.MOBILE.name(), mobileNumber, new DynamicPassCallback() {
                                            @Override
                                            public void onSuccess() {
                                                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void onError(final ConnectionException e) {
                                                // The error message is posted to the main thread
                                                // before it is shown as a toast.
                                                Tasks.runOnMainThread(getContext(), new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                    }
                                                });
                                            }
                                        }, false);
                            }
                        }
                    });
                    // The summary shows the selected card's PAN, the number being charged, and the
                    // amount as listed in the spinner followed by the rial label.
                    fromTextView.setText(((CardRoom) cardSpinner.getSelectedItem()).getPan());
                    toTextView.setText(mobile);
                    amountView.setText(amountSpinner.getSelectedItem() + " " + getString(R.string.rial));

                    final SinaButton returnButton = dialog.findViewById(R.id.returnButton);
                    returnButton.setText(getString(R.string.cancel));

                    final LinearLayout saveCardLayout = dialog.findViewById(R.id.saveCardLayout);
                    CheckBox saveCard = dialog.findViewById(R.id.checkBox);
                    // The save-card option is left unchecked and hidden in this dialog.
                    saveCard.setChecked(false);
                    saveCardLayout.setVisibility(View.GONE);
                    returnButton.setBackground(R.drawable.background_rect11);
                    returnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling closes the dialog and brings the pay button back from the
                            // loading state set before the dialog opened.
                            AppUtils.dismissDialog(getActivity());
                            payButton.showIcon();
                        }
                    });
                    final SinaButton submitButton = dialog.findViewById(R.id.submitButton);
                    submitButton.setText(getString(R.string.confirm));
                    submitButton.setIcon(R.drawable.confirm);
                    submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!submitButton.isEnabled()) {
                                return;
                            }
                            // The PIN or dynamic password must be at least 5 characters long.
                            if (pinInput.getText().length() < 5) {
                                pinInput.setError(getString(R.string.error_password_length));
                                return;
                            }
                            payButton.showIcon();
                            submitButton.showLoadingKeepText();
                            // The network call runs on a high-priority background task; all later
                            // view updates are posted back to the main thread.
                            Tasks.submitHigh(new PriorityTask() {
                                @Override
                                public void run() {
                                    final CardRoom chosenCard = (CardRoom) cardSpinner.getSelectedItem();
                                    // CVV2 and expiry, with non-digits stripped from the expiry,
                                    // are encrypted and written onto the selected card object
                                    // before the request, so the card passed to chargeMobile
                                    // carries the values typed in the form.
                                    chosenCard.setCvv2(AppUtils.encryptDbValue(cvv2Input.getText()));
                                    chosenCard.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expDateInput.getText())));
                                    try {
                                        // Recipient and amount are read back from the dialog's
                                        // text views, with commas removed from the amount text.
                                        final Pair response =
                                                BankService.getInstance(getActivity())
                                                        .chargeMobile(true, chosenCard, pinInput.getText(), null, toTextView.getText().toString(), amountView.getText().toString().replaceAll(",", ""));
                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                // The confirmation dialog is closed before the
                                                // report dialog replaces it.
                                                AppUtils.dismissDialog(getActivity());
                                                Dialog dialogLog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                                // The second element of the response pair is passed
                                                // as the list of entries for the transaction report
                                                // dialog.
                                                AppUtils.setupTransactionLogDialog(getActivity(), dialogLog, (List) response.second);
                                                // clear form
                                                mobileInput.setText("");
                                                pinInput.setText("");
                                                cvv2Input.setText("");
                                                expDateInput.setText("");
                                                dynamicPassButton.reset();
                                                // update card
                                                HamrahBankSinaApplication.getInstance().getDatabase().cardDao().update(chosenCard);
                                            }
                                        });
                                    } catch (final ConnectionException e) {
                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                // On failure the dialog stays open with the error
                                                // shown, so the user can retry or cancel.
                                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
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
            }
        });
        // Fills the card spinner when the view is created.
        onConfirm();
        return view;
    }

    @Override
    public void onConfirm() {
        // Once the spinner has an adapter the cards are not loaded again, so the body runs at most
        // once for each created view.
        if (cardSpinner.getSpinner().getAdapter() != null) {
            return;
        }
        // Reads the chosen cards from the database on the calling thread.
        List<CardRoom> cardList = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectChosen();
        // With no chosen cards the user is offered a shortcut to the cards screen, but the empty
        // list is still set on the spinner below.
        if (cardList.size() == 0 && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    SinaTextView title = dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_card_title));
                    SinaTextView desc = dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.card_select));
                    SinaTextView deleteButton = dialog.findViewById(R.id.yes);
                    deleteButton.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView backButton = dialog.findViewById(R.id.no);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                            CardsFragment fragment = new CardsFragment();
                            Bundle bundle = new Bundle();
                            // Opens the cards screen with position 1 in its arguments.
                            bundle.putInt("position", 1);
                            fragment.setArguments(bundle);
                            showFragment(fragment, getString(R.string.cards));
                        }
                    });
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }
        CardAdapter cardAdapter = new CardAdapter(getActivity(),
                R.layout.row_spinner,
                cardList);
        // set the adapter to spinner
        cardSpinner.setAdapter(cardAdapter);
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting a card fills CVV2 and expiry with its stored values after decryption,
                // overwriting anything typed.
                CardRoom item = (CardRoom) adapterView.getItemAtPosition(i);
                cvv2Input.setText(AppUtils.decryptDbValue(item.getCvv2()));
                expDateInput.setText(AppUtils.decryptDbValue(item.getExpireDate()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }

    /**
     * Total computed in the dynamic pass handler and sent with the password request.
     */
    private int finalAmount = 0;

}
