/*
 * Runs a card bill-payment screen. The user enters, passes in or scans a bill id and pay id, picks
 * a saved card, and confirms with a PIN that an SMS code can fill in. buildBillInfo validates the
 * ids and queues them as Bill rows in billAdapter, which billListView and the confirm dialog both
 * show. The pay button opens that dialog, and its submit button runs BankService.payBillByCard on
 * a high-priority background task, then posts the outcome to the main thread. The SMS receiver is
 * registered in onResume and unregistered in onPause, so onText only gets codes while the fragment
 * is resumed.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.BarcodeScannerActivity;
import com.ellevio.mobilebanksina.adapter.BillAdapter;
import com.ellevio.mobilebanksina.adapter.CardAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.AcknowledgeCallback;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.TextCallback;
import com.ellevio.mobilebanksina.model.Bill;
import com.ellevio.mobilebanksina.model.BillInfo;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.service.SMSCodeReceiver;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaBillFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TextCallback so the SMS receiver can hand it codes, and ConfirmCallback so onConfirm
 * can fill the card spinner. View fields are looked up in onCreateView, or, for the dialog ones,
 * each time the confirm dialog is built.
 */
public final class BillCardFragment extends BaseTabFragment implements TextCallback, ConfirmCallback {
    private SinaBillFavoriteEditTextView billIdInput;
    private SinaEditTextView payIdInput;
    private SinaEditTextView cvv2Input;
    private SinaEditTextView expDateInput;
    private SinaButton payButton;
    private SinaSpinnerView cardSpinner;
    /**
     * Optional bill passed under the "bill" argument key; when present, its ids prefill the two
     * input fields.
     */
    private BillNotification billNotification;
    /**
     * Type and amount of the bill most recently queued by buildBillInfo, or null after a failed
     * run. The pay and dynamic-pass handlers only refresh it while the list is empty, so a
     * non-empty list keeps the earlier value.
     */
    private BillInfo billInfo;
    /**
     * Found in the confirm dialog, so it stays null until the pay button first opens that dialog,
     * and afterwards points at the latest dialog's field.
     */
    private SinaEditTextView pinInput;
    private ListView confirmListView;
    private ListView billListView;
    private SinaButton returnButton;
    private SinaButton submitButton;
    /**
     * Holds the queued bills. It is created by the first successful buildBillInfo run while the
     * list is missing or empty, and it is shared by billListView and the confirm dialog's
     * confirmListView.
     */
    private BillAdapter billAdapter;
    private SMSCodeReceiver smsReceiver;
    /**
     * The confirm dialog; the return button and the adapter's acknowledge callback dismiss it and
     * put the pay button's icon back.
     */
    private Dialog dialog = null;
    private SinaTextView amountTextView;
    private SinaTextView fromTextView;
    private SinaButtonDynamicPass dynamicPassButton;
    /**
     * Matches incoming SMS broadcasts; used with smsReceiver only between onResume and onPause.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    private ImageView cameraIcon;

    /**
     * Validates the two input fields, appends a Bill to the list and returns its type and amount,
     * or returns null after marking the failing field or showing a message. Checks run in order:
     * the bill id is padded when shorter than 13 characters and tested with isBillIdValid, the pay
     * id needs at least 5 characters, the check digit is tested across both, and the amount from
     * the pay id must not be 0. On success both fields are cleared, so a second call without new
     * input fails.
     */
    private BillInfo buildBillInfo() {
        String type;
        String amountText;
        // With bills already queued, the new one is appended to the existing adapter, and an entry
        // whose bill id and pay id both match a queued bill is refused as a repeat.
        if (billAdapter != null && billAdapter.getCount() > 0) {
            boolean duplicate = false;
            // The duplicate check and the stored Bill use these two values as read here, before
            // the padding below rewrites the field.
            String billId = billIdInput.getValue();
            String payId = payIdInput.getText();
            // Padding rewrites the field itself, so the validity and check-digit tests below read
            // the padded text.
            if (billIdInput.getValue().length() < 13) {
                billIdInput.setText(AppUtils.padToLength13(billIdInput.getValue()));
            }
            if (!AppUtils.isBillIdValid(billIdInput.getValue())) {
                billIdInput.setError(getString(R.string.error_billId));
                return null;
            }

            if (payIdInput.getText().length() < 5) {
                payIdInput.setError(getString(R.string.error_payId));
                return null;
            }
            if (!AppUtils.validateCheckDigit(billIdInput.getValue(), payIdInput.getText())) {
                payIdInput.setError(getString(R.string.error_payId));
                return null;
            }

            for (Bill item : billAdapter.getItems()) {
                if (item.getBillId().equals(billId) && item.getPayId().equals(payId)) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                AppUtils.showMessageRes(getActivity(), R.string.error_bill_repeated, 0);
                return null;
            }


            // The type name comes from the bill id and the amount from the pay id; an amount of 0
            // gets a general input message rather than a field error.
            type = AppUtils.getBillTypeName(billIdInput.getValue(), getContext());
            long amount = AppUtils.billAmountFromPayId(payIdInput.getText());
            if (amount == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_input, 1);
                return null;
            }
            amountText = String.valueOf(amount);
            billAdapter.add(new Bill(billId, payId, type, amountText));

            // Redraws the lists that share this adapter.
            billAdapter.notifyDataSetChanged();
        } else {
            // Missing or empty list: a blank bill id is refused first, and a fresh adapter is
            // built around a one-item list.
            List<Bill> items = new ArrayList<Bill>();

            if (billIdInput.getValue().length() <= 0) {
                billIdInput.setError(getString(R.string.error_bill_empty));
                return null;
            }

            if (billIdInput.getValue().length() < 13) {
                billIdInput.setText(AppUtils.padToLength13(billIdInput.getValue()));
            }

            if (!AppUtils.isBillIdValid(billIdInput.getValue())) {
                billIdInput.setError(getString(R.string.error_billId));
                return null;
            }

            if (payIdInput.getText().length() < 5) {
                payIdInput.setError(getString(R.string.error_payId));
                return null;
            }
            if (!AppUtils.validateCheckDigit(billIdInput.getValue(), payIdInput.getText())) {
                payIdInput.setError(getString(R.string.error_payId));
                return null;
            }
            type = AppUtils.getBillTypeName(billIdInput.getValue(), getContext());
            long amount = AppUtils.billAmountFromPayId(payIdInput.getText());
            if (amount == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_input, 1);
                return null;
            }
            amountText = String.valueOf(amount);
            items.add(0, new Bill(billIdInput.getValue(), payIdInput.getText(), type, amountText));

            // The acknowledge callback reads the dialog field when it runs, so it closes whichever
            // confirm dialog is current, then restores the pay button icon.
            billAdapter = new BillAdapter(getActivity(), R.layout.row_bill, items, billListView, new AcknowledgeCallback() {
                @Override
                public void onAcknowledge() {
                    if (dialog != null) {
                        dialog.dismiss();
                        payButton.showIcon();
                    }
                }
            });
            // Only billListView is rebound here; the confirm dialog binds billAdapter each time it
            // is built, so it picks up the new adapter too.
            billListView.setAdapter(billAdapter);
        }
        // Resizes the list to its measured content height after the change, then clears both
        // inputs for the next bill.
        AppUtils.setListHeight(billListView, AppUtils.measureListHeight(billListView));
        if (billIdInput != null) {
            billIdInput.setText("");
        }
        if (payIdInput != null) {
            payIdInput.setText("");
        }
        // Describes only the bill just added, not earlier queued ones. Example: a pay id giving
        // 250000 yields a BillInfo whose amount text is "250000".
        return new BillInfo(type, amountText);
    }

    @Override
    public void onConfirm() {
        // Only the first call does work: once the spinner holds an adapter, later calls return at
        // once, so cards chosen afterwards are not reloaded here.
        if (cardSpinner.getSpinner().getAdapter() != null) {
            return;
        }
        // Reads the cards marked as chosen straight from the database on the calling thread.
        List<CardRoom> cardItems = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectChosen();
        // With no chosen card and an attached activity, a prompt is posted to the main thread that
        // offers to open CardsFragment. The empty adapter is still installed below, which also
        // makes later calls return early.
        if ((cardItems.size() == 0) && (getActivity() != null)) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    Dialog cardChooseDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    SinaTextView title = (SinaTextView) cardChooseDialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_card_title));
                    SinaTextView desc = (SinaTextView) cardChooseDialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.card_select));
                    SinaTextView yes = (SinaTextView) cardChooseDialog.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView no = (SinaTextView) cardChooseDialog.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            CardsFragment fragment = new CardsFragment();
                            Bundle args = new Bundle();
                            args.putInt("position", 1);
                            fragment.setArguments(args);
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
        CardAdapter adapter = new CardAdapter(getActivity(), R.layout.row_spinner, cardItems);
        cardSpinner.setAdapter(adapter);
        // Choosing a card fills the CVV2 and expiry fields with that card's stored values after
        // decrypting them; the submit task later writes the typed values back in encrypted form.
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CardRoom item = (CardRoom) parent.getItemAtPosition(position);
                cvv2Input.setText(AppUtils.decryptDbValue(item.getCvv2()));
                expDateInput.setText(AppUtils.decryptDbValue(item.getExpireDate()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onText(String code) {
        // pinInput is assigned only when the confirm dialog is built. A code that arrives before
        // then is ignored.
        if (pinInput == null) {
            return;
        }
        // The code comes from smsReceiver, which onCreateView sets to SMS_OTP codes.
        pinInput.setText(code);
        AppUtils.logDebug("sms code card service cart to card received");
    }

    /**
     * Starts the scanner with request code 0; onActivityResult handles any OK result without
     * checking that code.
     */
    public void openBarcodeScanner() {
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    public void showPermissionDenied() {
        AppUtils.showPermissionDenied(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed scans change nothing.
        if (resultCode == FragmentActivity.RESULT_OK) {
            String scanValue = (data.getStringExtra("SCAN_RESULT"));
            // Results shorter than 26 characters are dropped with no message. Longer ones fill the
            // fields only if the bill id is valid and its check digit matches the pay id;
            // otherwise an error is shown and the fields keep their text. Example: a 26-character
            // result splits into a 13-character bill id and a 13-character pay id.
            if (scanValue.length() >= 26) {
                AppUtils.logDebug("onActivityResult ok");
                // The barcode holds the 13-digit bill id followed by the pay id
                String billId = scanValue.substring(0, 13);
                String payId = scanValue.substring(13);
                if (AppUtils.isBillIdValid(billId) && AppUtils.validateCheckDigit(billId, payId)) {
                    billIdInput.setText(billId);
                    payIdInput.setText(payId);
                } else {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_bill_scan), 1);
                }
            }
        }
    }

    /**
     * Builds a new SMS receiver for OTP codes with this fragment as listener, reads the optional
     * bill argument, then sets up each input and the pay and camera buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_bill_card, container, false);
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setSmsCodeListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);
        if (getArguments() != null) {
            // Bundle.getParcelable returns null for an absent key, so billNotification stays null
            // unless a bill was passed.
            billNotification = getArguments().getParcelable("bill");
        }

        cardSpinner = rootView.findViewById(R.id.card_spinner);
        billListView = rootView.findViewById(R.id.stackListView);
        cameraIcon = rootView.findViewById(R.id.camera);
        billIdInput = rootView.findViewById(R.id.billid);
        payIdInput = rootView.findViewById(R.id.payid);
        cvv2Input = rootView.findViewById(R.id.cvv2);
        expDateInput = rootView.findViewById(R.id.expdate);
        payButton = rootView.findViewById(R.id.button);


        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        cardSpinner.setText(getString(R.string.from_card));

        billIdInput.setIcon(R.drawable.billid);
        billIdInput.tintIcon(getContext(), R.color.iconColor1);
        billIdInput.setHint(getString(R.string.billid));
        billIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        billIdInput.setMax(13);
        billIdInput.setType(4);
        if (billNotification != null) {
            billIdInput.setText(billNotification.getBillId());
        }

        payIdInput.setIcon(R.drawable.payid);
        payIdInput.applyIconStyle(getContext(), R.color.iconColor1);
        payIdInput.setHint(getString(R.string.payid));
        payIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        payIdInput.setMax(13);
        if (billNotification != null) {
            payIdInput.setText(billNotification.getPayId());
        }

        cvv2Input.setIcon(R.drawable.cvv2);
        cvv2Input.applyIconStyle(getContext(), R.color.iconColor1);
        cvv2Input.setHint(getString(R.string.cvv2));
        cvv2Input.showPasswordToggle();
        // Masked numeric entry with a visibility toggle; the pay handler needs at least 3
        // characters here.
        cvv2Input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        cvv2Input.setInfo(getString(R.string.cvv2_info));
        cvv2Input.resetInfoTypeface();
        cvv2Input.setMax(4);

        expDateInput.setIcon(R.drawable.expdate);
        expDateInput.applyIconStyle(getContext(), R.color.iconColor1);
        expDateInput.setHint(getString(R.string.expdate));
        expDateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateInput.setInfo(getString(R.string.expdate_info));
        expDateInput.enableDollarInput();

        payButton.setIcon(R.drawable.card);
        payButton.tintIcon(getContext(), R.color.iconColorWhite);
        payButton.setText(getString(R.string.pay));
        // Order: CVV2 length check, queueing of the typed bill if the list is empty, card check,
        // then the confirm dialog showing the total and the card number.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!payButton.isEnabled()) {
                    return;
                }
                // Example: "12" is refused; "123" and "1234" pass.
                if (cvv2Input.getText().length() < 3) {
                    cvv2Input.setError(getString(R.string.error_cvv2));
                    return;
                }

                final String cvv2 = cvv2Input.getText();
                final String expDate = expDateInput.getText();
                // The fields are only read when nothing is queued yet; with bills already listed,
                // the typed ids are left as they are and billInfo keeps its earlier value.
                if (billAdapter == null || billAdapter.getCount() <= 0) {
                    billInfo = buildBillInfo();
                }
                // buildBillInfo marks its own field errors first, so this message follows them
                // when validation failed.
                if (billInfo == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, 1);
                    return;
                }
                // The card is captured here and used by the submit task later, even if the spinner
                // selection changes in the meantime.
                final CardRoom chosenCard = (CardRoom) cardSpinner.getSelectedItem();
                if (chosenCard == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_card_not_selected, 1);
                    return;
                }

                // Each press creates a new dialog and new references to its views; the pin field
                // found here is the one onText fills.
                dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_bill_confirm_with_otp, false);
                returnButton = dialog.findViewById(R.id.returnButton);
                submitButton = dialog.findViewById(R.id.submitButton);
                fromTextView = dialog.findViewById(R.id.fromTextView);
                amountTextView = dialog.findViewById(R.id.amount);
                confirmListView = dialog.findViewById(R.id.confirmListView);
                dynamicPassButton = dialog.findViewById(R.id.dynamicPass);

                pinInput = dialog.findViewById(R.id.pin);
                pinInput.setIcon(R.drawable.pin);
                pinInput.applyIconStyle(getContext(), R.color.iconColor1);
                pinInput.setHint(getString(R.string.pin));
                pinInput.showPasswordToggle();
                pinInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

                dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
                // Repeats the pay handler's list and card checks, then asks for a one-time
                // password for the card, the total amount and the first bill's type.
                dynamicPassButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!dynamicPassButton.isEnabled()) {
                            return;
                        }
                        if (billAdapter == null || billAdapter.getCount() <= 0) {
                            billInfo = buildBillInfo();
                        }
                        if (billInfo == null) {
                            AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, 1);
                            return;
                        }
                        CardRoom cardItem = (CardRoom) cardSpinner.getSelectedItem();
                        if (cardItem == null) {
                            AppUtils.showMessageRes(getActivity(), R.string.error_card_not_selected, 1);
                            return;
                        }
                        List<Bill> items = billAdapter.getItems();
                        // Every queued amount must parse as a long. A value that does not parse
                        // aborts with an input error.
                        long amount = 0;
                        // Example: amounts "120000" and "50000" send "170000".
                        for (int i = 0; i < items.size(); ++i) {
                            try {
                                amount += Long.parseLong(items.get(i).getAmount());
                            } catch (Exception ex) {
                                AppUtils.logException(ex);
                                AppUtils.showMessageRes(getActivity(), R.string.error_input, 1);
                                return;
                            }
                        }
                        // An empty list or a first bill without a type sends an empty string.
                        String billType = "";
                        if (billAdapter.getItems().size() != 0 && billAdapter.getItems().get(0).getType() != null)
                            billType = billAdapter.getItems().get(0).getType();
                        // onError posts to the main thread before showing the message; onSuccess
                        // shows its message directly from the callback.
                        dynamicPassButton.requestDynamicPass(cardItem, String.valueOf(amount), DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(),
                                billType, new DynamicPassCallback() {
                                    @Override
                                    public void onSuccess() {
                                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
                                    }

                                    @Override
                                    public void onError(ConnectionException ex) {
                                        Tasks.runOnMainThread(getContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                                            }
                                        });
                                    }
                                }, false);
                    }
                });

                returnButton.setText(getString(R.string.cancel));
                returnButton.setBackground(R.drawable.background_rect11);

                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.tintIcon(getContext(), R.color.iconColorWhite);

                LinearLayout saveCardLayout = dialog.findViewById(R.id.saveCardLayout);
                // This flow has no save-card option, so that section is hidden.
                saveCardLayout.setVisibility(View.GONE);


                // The dialog lists the same adapter as the screen, so a removal or clear shows in
                // both.
                confirmListView.setAdapter(billAdapter);
                List<Bill> items = billAdapter.getItems();
                // Totals all queued amounts; a non-numeric amount closes the dialog and shows an
                // input error. Example: "120000" and "50000" give 170000, shown through
                // formatAmount followed by the rial label.
                long amount = 0;
                for (int i = 0; i < items.size(); ++i) {
                    try {
                        amount += Long.parseLong(items.get(i).getAmount());
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                        dialog.dismiss();
                        AppUtils.showMessageRes(getActivity(), R.string.error_input, 1);
                        return;
                    }
                }
                amountTextView.setText(AppUtils.formatAmount(amount + "") + " " + getString(R.string.rial));
                fromTextView.setText(chosenCard.getPan());
                // The pay button shows loading while the dialog is open; cancel, the adapter
                // callback or a submit press restores its icon.
                payButton.showLoadingKeepText();

                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        payButton.showIcon();
                    }
                });
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String pin = pinInput.getText();
                        if (!submitButton.isEnabled()) {
                            return;
                        }
                        // The PIN needs at least 5 characters; after that the pay button icon is
                        // restored and the submit button shows loading until the task reports
                        // back.
                        if (pinInput.getText().length() < 5) {
                            pinInput.setError(getString(R.string.error_password_length));
                            return;
                        }
                        payButton.showIcon();
                        submitButton.showLoadingKeepText();

                        // Runs off the main thread as a high-priority task; every UI change inside
                        // it is posted back with runOnMainThread.
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                List<Bill> billList = billAdapter.getItems();
                                // Only a list of exactly one bill is paid; any other count ends
                                // the task with no request and no UI update.
                                if (billList.size() != 1)
                                    return;
                                // The CVV2 and the digits-only expiry typed on this screen are
                                // encrypted into the card object before the request, and are
                                // written to the database only after a successful payment.
                                chosenCard.setCvv2(AppUtils.encryptDbValue(cvv2));
                                chosenCard.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expDate)));
                                String billId = billList.get(0).getBillId();
                                String payId = billList.get(0).getPayId();
                                String billType = billList.get(0).getType();
                                try {
                                    // The report dialog shows response.second as the transaction
                                    // log list; billInfo goes along as the last argument.
                                    Pair response = BankService.getInstance(getActivity()).payBillByCard(billId, payId, chosenCard,
                                            pin, billInfo);
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());
                                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) response.second);

                                            // Stores the bill id as a favorite once. A failed
                                            // lookup is logged and treated as no match, so an
                                            // insert follows.
                                            List<FavoriteRoom> favoriteBillItems = new ArrayList<FavoriteRoom>();
                                            try {
                                                favoriteBillItems = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBillById(billId);
                                            } catch (Exception ex) {
                                                AppUtils.logException(ex);
                                            }
                                            if (favoriteBillItems.size() == 0) {
                                                HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(new FavoriteRoom(billId, billType, "", FavoriteRoom.Type.BILL.name()));
                                            }
                                            billIdInput.setText("");
                                            payIdInput.setText("");
                                            pinInput.setText("");
                                            // The paid bill leaves the list, so the next pay reads
                                            // the fields again.
                                            billAdapter.clear();
                                            AppUtils.setListHeight(billListView, AppUtils.measureListHeight(billListView));
                                            // Saves the card with its newly encrypted CVV2 and
                                            // expiry last, after the screen has been reset.
                                            HamrahBankSinaApplication.getInstance().getDatabase().cardDao().update(chosenCard);
                                        }
                                    });
                                } catch (ConnectionException ex) {
                                    // On a connection error the confirm dialog stays open; the
                                    // message is shown, the return button is enabled and the
                                    // submit icon is restored, so the user can retry or cancel.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                                            returnButton.setEnabled(true);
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

        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera permission is requested through BillCardPermissions, and the outcome
                // returns to it through onRequestPermissionsResult.
                BillCardPermissions.requestCameraPermission(BillCardFragment.this);
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so both calls must stay in matching
        // lifecycle callbacks.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BillCardPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume, so SMS codes reach onText only while the fragment is in the
        // foreground.
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }
}
