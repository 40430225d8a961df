/*
 * Runs a purchase screen for a mobile internet data package paid by bank card. onCreateView reads
 * the package details from the fragment arguments, builds and wires the inputs, then calls
 * onConfirm to load the chosen cards into the spinner. A dynamic password can be requested for the
 * selected card. The SMS receiver, registered between onResume and onPause, passes the incoming
 * code to onText, which writes it into the PIN field. The pay button checks the inputs, runs the
 * payment on a high-priority background task, and returns to the main thread to show a transaction
 * report or the error.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CardAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.TextCallback;
import com.ellevio.mobilebanksina.model.InternetPackagesItem;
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

import java.util.List;

/**
 * Acts as its own SMS code listener through TextCallback. Its ConfirmCallback method onConfirm
 * fills the card spinner.
 */
public class ChargeDataCardFragment extends BaseTabFragment implements TextCallback, ConfirmCallback {

    private SinaEditTextView pinInput;
    private SinaSpinnerView cardSpinner;
    private SinaEditTextView cvv2Input;
    private SinaEditTextView expDateInput;
    private SinaMobileFavoriteEditTextView mobileInput;
    private SinaButton btnPay;
    private SinaButton btnContacts;
    private SinaButtonDynamicPass btnDynamicPass;

    /**
     * Values copied from the fragment arguments in onCreateView. They stay null when no arguments
     * are set. dataConfigBean holds the JSON that is parsed into packageItem.
     */
    private String durationInHour, symTypeId, itemName, price, operatorName, dataConfigBean;
    /**
     * When present, supplies the comma-separated operator prefixes that a mobile number must start
     * with before a dynamic password or payment is allowed.
     */
    private InternetPackagesItem packageItem;
    /**
     * Sent to the payment call as text, built by string concatenation.
     */
    private long packageId;

    private SinaTextView timeText;
    private SinaTextView typeText;
    private SinaTextView operatorNameText;
    private SinaTextView nameText;
    private SinaTextView amountText;

    /**
     * Created in onCreateView and registered only while the fragment is resumed, so incoming codes
     * reach onText only in that window.
     */
    private SMSCodeReceiver smsReceiver;
    /**
     * Used here only to parse the package JSON from the arguments.
     */
    private com.google.gson.Gson gson = new com.google.gson.GsonBuilder().serializeNulls().create();
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    /**
     * Checks the same mobile rules as the pay button, then asks for a one-time password for the
     * selected card's number. It does not require CVV2, expiry or PIN.
     */
    private void requestDynamicPass() {
        // The dynamic password is only requested while the pay button is enabled, so a payment in
        // progress blocks new requests.
        if (!btnPay.isEnabled()) return;
        String mobile = mobileInput.getText();
        // The mobile field holds at most 11 digits, so any number shorter than 11 is incomplete.
        if (mobile.length() < 11) {
            mobileInput.setError(getString(R.string.error_mobile_num));
            return;
        }
        if (packageItem != null) {
            boolean mobileChecked = false;
            // For example, prefixes "0912,0935" accept "09351234567" on the second entry. Any
            // number matching none of them is rejected.
            for (String pre : packageItem.getOperatorPreNum().split(",")) {
                if (mobile.startsWith(pre)) {
                    mobileChecked = true;
                    break;
                }
            }
            if (!mobileChecked) {
                mobileInput.setError(getString(R.string.error_mobile_num));
                return;
            }
        }
        CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
        if (card == null) {
            AppUtils.showMessageRes(getActivity(), R.string.card_select, 1);
            return;
        }
        // Card numbers are shown with spaces, so the spaces are stripped before sending. The price
        // and operator name come from the fragment arguments.
        btnDynamicPass.requestDynamicPass(card.getPan().replaceAll(" ", ""), price, DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(), operatorName, new DynamicPassCallback() {
            @Override
            public void onSuccess() {
                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
            }

            @Override
            public void onError(final ConnectionException exception) {
                // The error callback may arrive off the main thread, so the message is posted back
                // before touching the UI.
                Tasks.runOnMainThread(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                    }
                });
            }
        }, false);
    }

    @Override
    public void onConfirm() {
        // Once the spinner has an adapter, later calls do nothing, so the card list is loaded only
        // once per view.
        if (cardSpinner.getSpinner().getAdapter() != null) return;
        List<CardRoom> cards = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectChosen();
        // With no chosen cards, a dialog offers to open the cards screen. The empty adapter is
        // still installed below, so the spinner stays empty.
        if(cards.size() == 0 && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_card_title));
                    ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.card_select));
                    SinaTextView buttonYes = (SinaTextView) dialog.findViewById(R.id.yes);
                    buttonYes.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView buttonNo = (SinaTextView) dialog.findViewById(R.id.no);
                    buttonYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is dismissed before switching to CardsFragment, which
                            // opens with a position argument of 1.
                            AppUtils.dismissDialog(getActivity());
                            CardsFragment cardsFragment = new CardsFragment();
                            Bundle arguments = new Bundle();
                            arguments.putInt("position", 1);
                            cardsFragment.setArguments(arguments);
                            showFragment(cardsFragment, getString(R.string.cards));
                        }
                    });
                    buttonNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }
        CardAdapter adapter = new CardAdapter(getActivity(), R.layout.row_spinner, cards);
        cardSpinner.setAdapter(adapter);
        // Choosing a card fills CVV2 and expiry from the card's stored, encrypted values, so the
        // user only has to enter them for cards saved without them.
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
     * Called by the SMS receiver with the extracted OTP code. The code becomes the PIN used for
     * payment.
     */
    @Override
    public void onText(String code) {
        assert pinInput != null;
        pinInput.setText(code);
        AppUtils.logDebug("sms code card service charge data card received");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches the contacts picker started by the contacts button. Cancelled
        // picks are ignored.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri contactData = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                Cursor c = getActivity().getContentResolver().query(contactData, projection, null, null, null);
                try {
                if (c != null && c.moveToFirst()) {
                    int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = c.getString(column);
                    // Keeps only digits, so "+98 912 345 6789" becomes "989123456789".
                    number = number.replaceAll("[^\\d]", "");
                    if (number.startsWith("09") || number.startsWith("989")) {
                        // Convert the international 989 prefix to the local 09 form
                        if (number.startsWith("989")) {
                            // Continuing the example, "989123456789" becomes "09123456789", which
                            // has 11 digits and is accepted.
                            number = "09" + number.substring(3);
                        }
                        // Numbers of any other length after conversion are rejected, and the field
                        // is reset to the "09" starting prefix.
                        if (number.length() == 11) {
                            mobileInput.setText(number);
                        } else {
                            AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, 1);
                            mobileInput.setText("09");
                        }
                    } else {
                        AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, 1);
                        mobileInput.setText("09");
                    }
                }
                } finally {
                    // The cursor is closed on every path, including when no row is found.
                    if (c != null) c.close();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_charge_data_card2, container, false);
        // The receiver listens for OTP-type codes and reports them back to this fragment.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setSmsCodeListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);
        if (getArguments() != null) {
            durationInHour = getArguments().getString("durationInHour");
            symTypeId = getArguments().getString("symTypeId");
            itemName = getArguments().getString("name");
            price = getArguments().getString("price");
            operatorName = getArguments().getString("operatorName");
            dataConfigBean = getArguments().getString("dataConfigBean");
            // Parsing runs only when arguments exist. Otherwise packageItem stays null and the
            // operator prefix checks are skipped.
            packageItem = gson.fromJson(dataConfigBean, InternetPackagesItem.class);
            packageId = getArguments().getLong("id");
        }
        timeText = (SinaTextView) root.findViewById(R.id.time);
        typeText = (SinaTextView) root.findViewById(R.id.type);
        operatorNameText = (SinaTextView) root.findViewById(R.id.operator_name);
        nameText = (SinaTextView) root.findViewById(R.id.name);
        amountText = (SinaTextView) root.findViewById(R.id.amount);
        cardSpinner = (SinaSpinnerView) root.findViewById(R.id.card_spinner);
        pinInput = (SinaEditTextView) root.findViewById(R.id.pin);
        btnPay = (SinaButton) root.findViewById(R.id.button);
        cvv2Input = (SinaEditTextView) root.findViewById(R.id.cvv2);
        expDateInput = (SinaEditTextView) root.findViewById(R.id.expdate);
        mobileInput = (SinaMobileFavoriteEditTextView) root.findViewById(R.id.mobile);
        btnContacts = (SinaButton) root.findViewById(R.id.contacts);
        btnDynamicPass = (SinaButtonDynamicPass) root.findViewById(R.id.dynamicPass);

        timeText.setText(durationInHour);
        typeText.setText(symTypeId);
        operatorNameText.setText(operatorName);
        // Shows only the part before the first slash, so "1GB/30 days" displays "1GB". An input of
        // "/" splits to an empty array, and then the full name is shown.
        String[] names = itemName.split("/");
        if (names != null && names.length != 0)
            nameText.setText(names[0]);
        else
            nameText.setText(itemName);
        // Appends a fixed currency label to the formatted price.
        amountText.setText(AppUtils.formatAmount(price) + " ریال ");

        mobileInput.setIcon(R.drawable.mobile);
        mobileInput.setHint(getString(R.string.mobile_number));
        mobileInput.setMax(11);
        mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Starts the field with the mobile prefix and moves the cursor after it, so typing
        // continues the number.
        mobileInput.setText("09");
        mobileInput.setupFavorites();
        mobileInput.setSelection(mobileInput.getText().length());
        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        cardSpinner.setText(getString(R.string.from_card));
        cvv2Input.setIcon(R.drawable.cvv2);
        cvv2Input.setHint(getString(R.string.cvv2));
        cvv2Input.showPasswordToggle();
        cvv2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2Input.setInfo(getString(R.string.cvv2_info));
        cvv2Input.resetInfoTypeface();
        // Accepts up to four CVV2 digits, while the pay check below requires at least three.
        cvv2Input.setMax(4);
        expDateInput.setIcon(R.drawable.expdate);
        expDateInput.setHint(getString(R.string.expdate));
        expDateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateInput.setInfo(getString(R.string.expdate_info));
        expDateInput.enableDollarInput();
        // The expiry starts as four zeros, so the non-empty check on pay passes unless the user
        // clears it.
        expDateInput.setText("0000");
        pinInput.setIcon(R.drawable.pin);
        pinInput.setHint(getString(R.string.pin));
        pinInput.showPasswordToggle();
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btnPay.setIcon(R.drawable.card);
        btnPay.setText(getString(R.string.pay));
        btnContacts.hideIconAndProgress();
        btnContacts.setText(getString(R.string.contacts));
        btnContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // The picker is launched only if some activity can handle the pick intent.
                // Otherwise the click does nothing.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, 1000);
                }
            }
        });
        btnDynamicPass.setText(getString(R.string.get_dynamic_pass));
        btnDynamicPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!btnDynamicPass.isEnabled()) return;
                requestDynamicPass();
            }
        });
        // Validation runs in this order: mobile length, operator prefix, CVV2 of at least three
        // characters, non-empty expiry, PIN of at least five characters, and then a selected card.
        // The first failure shows its error and stops the payment.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!btnPay.isEnabled()) return;
                final String mobile = mobileInput.getText();
                if (mobile.length() < 11) {
                    mobileInput.setError(getString(R.string.error_mobile_num));
                    return;
                }
                if (packageItem != null) {
                    boolean mobileChecked = false;
                    for (String pre : packageItem.getOperatorPreNum().split(",")) {
                        if (mobile.startsWith(pre)) {
                            mobileChecked = true;
                            break;
                        }
                    }
                    if (!mobileChecked) {
                        mobileInput.setError(getString(R.string.error_mobile_num));
                        return;
                    }
                }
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
                if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.card_select, 1);
                    return;
                }
                // The loading state and click blocker stay up until one of the main-thread
                // callbacks below restores the button and hides the blocker.
                btnPay.showLoadingKeepText();
                setupClickBlocker(root);
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        // Reads the spinner and inputs from the background task. Their values are
                        // the ones present when the task runs.
                        CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                        final String pan = card.getPan();
                        try {
                            // CVV2 and expiry are reduced to digits only, and the card number
                            // loses its spaces. The returned list holds the transaction details
                            // for the report dialog.
                            final List list = BankService.getInstance(getActivity()).payInternetPackage(pan.replaceAll(" ", ""), pinInput.getText(), cvv2Input.getText().replaceAll("[^\\d]", ""), expDateInput.getText().replaceAll("[^\\d]", ""), price, mobileInput.getText(), "", packageId + "", "", itemName, true);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Closes any dialog already shown before opening the
                                        // report built from the returned list.
                                        AppUtils.dismissDialog(getActivity());
                                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                        AppUtils.setupTransactionLogDialog(getActivity(), dialog, list);
                                        // Every key is consumed, and only the back key closes the
                                        // report.
                                        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    dialog.dismiss();
                                                }
                                                return true;
                                            }
                                        });
                                        // Clears the secret fields and resets the dynamic password
                                        // button after a payment, so the next payment needs fresh
                                        // entries.
                                        pinInput.setText("");
                                        cvv2Input.setText("");
                                        expDateInput.setText("");
                                        btnDynamicPass.reset();
                                        btnPay.showIcon();
                                        hideClickBlocker();
                                    } catch (Exception ex) {
                                        AppUtils.logException(ex);
                                    }
                                }
                            });
                        } catch (final ConnectionException ex) {
                            // On a connection failure, the entered values are kept and only the
                            // button and blocker are restored, so the user can retry.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                                    btnPay.showIcon();
                                    hideClickBlocker();
                                }
                            });
                            AppUtils.logException(ex);
                        }
                    }
                });
            }
        });
        // Fills the card spinner as soon as the views are ready.
        onConfirm();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so SMS codes stop arriving while the fragment
        // is not in the foreground.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for incoming SMS broadcasts with the filter created at construction.
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }
}
