/*
 * Pays one bill from a card. The user types the bill id and pay id, gets them prefilled from a
 * "bill" argument, or reads them from a barcode scan, then adds PIN, CVV2 and expiry and confirms
 * in a dialog before anything is sent. Both the dynamic-password button and the pay button first
 * call buildBillInfo, which validates the bill fields and replaces billAdapter with a one-bill
 * adapter. requestOtp, the confirm dialog and the submit task all read the bill back from that
 * adapter, so it must be rebuilt before any of them run. The payment call runs on a high-priority
 * background task and posts its result to the main thread, where a report dialog is shown, the
 * bill is saved as a favorite when absent and the form is cleared.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.BarcodeScannerActivity;
import com.ellevio.mobilebanksina.adapter.BillAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.AcknowledgeCallback;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.Bill;
import com.ellevio.mobilebanksina.model.BillInfo;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.CardServiceBillPayBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaBillFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.ArrayList;
import java.util.List;

public final class CardServiceBillFragment extends BaseFragment {

    private SinaCardFavoriteEditTextView cardEditText;
    private ImageView cameraImage;
    private SinaBillFavoriteEditTextView billIdField;
    private SinaEditTextView payIdField;
    private SinaEditTextView pinField;
    private SinaEditTextView cvv2Field;
    private SinaEditTextView expDateField;
    private SinaButton payButton;
    private SinaButtonDynamicPass dynamicPassButton;
    /**
     * Read from the "bill" argument in onCreateView; when present, its bill id and pay id prefill
     * the two bill fields.
     */
    private BillNotification billNotification;

    /**
     * Set by the dynamic-password click and reused by onActivityResult for request code 100. It is
     * reset to 0 before each sum, so it holds the last computed total, not a running one.
     */
    private long totalAmount = 0;

    private SinaButton cancelButton;
    private SinaButton submitButton;
    /**
     * Created anew on each valid pay click and also dismissed from the BillAdapter acknowledge
     * callback, which checks it for null because the adapter can exist before any dialog has been
     * built.
     */
    private Dialog confirmDialog = null;
    private ListView confirmListView;
    private SinaTextView fromTextView;
    private SinaTextView amountTextView;
    /**
     * Replaced on every successful buildBillInfo call with an adapter holding exactly that bill.
     * requestOtp and both click handlers read their items from it, so it is null until the first
     * successful build.
     */
    private BillAdapter billAdapter;
    private BillInfo billInfo;


    /**
     * Requests a dynamic password for paying the given amount from the entered card. The bill type
     * sent is that of the first adapter item, or an empty string when the adapter has no items or
     * that item's type is null. Spaces are removed from the card value, and the amount is sent as
     * its decimal string, so 120000 becomes "120000".
     */
    private void requestOtp(long amount){
        String billType = billAdapter.getItems().size() == 0 ? ""
                :(billAdapter.getItems().get(0).getType() != null ?
                billAdapter.getItems().get(0).getType() : "");
        dynamicPassButton.requestDynamicPass(cardEditText.getValue().replaceAll(" ", ""),
                String.valueOf(amount), DynamicPassType.PAYMENT.toString(),
                OTPParameterType.TEXT.name(), billType,
                new DynamicPassCallback() {
            @Override
            public void onSuccess() {
                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
            }

            @Override
            public void onError(final ConnectionException exception) {
                // Errors are posted to the main thread through Tasks.runOnMainThread before the
                // message is shown, while the success message is shown directly from the callback.
                Tasks.runOnMainThread(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }
        }, true);
    }

    /**
     * Stores the card as a card-service favorite marked as source, unless a favorite with that
     * number already exists. The pay flow calls it from the background task with the
     * space-stripped number, after the payment call returned without an exception.
     */
    private void saveCardIfAbsent(String cardNumber) {
        List<FavoriteRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(cardNumber);
        if (list.size() > 0) return;
        FavoriteRoom favorite = new FavoriteRoom(cardNumber, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
        favorite.setSrc(true);
        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favorite);

        // Applies again the same type value that onCreateView sets on the card field, after the
        // insert.
        cardEditText.setType(3);
    }

    /**
     * Posts showMessage with the given text 100 ms later, through a Handler tied to the calling
     * thread's looper. onCreateView calls it, so the message runs only after the view has been
     * returned.
     */
    private void loadDelayed(final String s) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(s);
            }
        }, 100);
    }

    /**
     * Validates the bill id and pay id, then rebuilds billAdapter around one Bill and returns its
     * type and amount. The checks run in order: non-empty bill id, padding, bill id validity, pay
     * id of at least 5 characters, then the check digit across both ids. Each failure sets an
     * error on the failing field or shows a toast, and returns null with billAdapter left
     * unchanged.
     */
    private BillInfo buildBillInfo() {
        List<Bill> list = new ArrayList<>();

        if (billIdField.getValue().length() == 0) {
            billIdField.setError(getString(R.string.error_billId));
            return null;
        }

        // Ids shorter than 13 characters are rewritten in the field through
        // AppUtils.padToLength13. The validity check, the type lookup and the Bill then all use
        // the rewritten value rather than the typed one.
        if (billIdField.getValue().length() < 13) {
            billIdField.setText(AppUtils.padToLength13(billIdField.getValue()));
        }

        if (!AppUtils.isBillIdValid(billIdField.getValue())) {
            billIdField.setError(getString(R.string.error_billId));
            return null;
        }

        if (payIdField.getText().length() < 5) {
            payIdField.setError(getString(R.string.error_payId));
            return null;
        }

        // The check-digit test takes both ids, so it must run after the bill id has been padded
        // and validated above.
        if (!AppUtils.validateCheckDigit(billIdField.getValue(), payIdField.getText())) {
            payIdField.setError(getString(R.string.error_payId));
            return null;
        }

        String billType = AppUtils.getBillTypeName(billIdField.getValue(), getContext());
        // The amount comes from the pay id alone. A result of 0 counts as invalid input: it stops
        // the build with a toast and marks neither field.
        long amt = AppUtils.billAmountFromPayId(payIdField.getText());
        if (amt == 0) {
            AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
            return null;
        }
        String amount = amt + "";
        // The list holds exactly this one bill. The acknowledge callback closes confirmDialog when
        // it is not null and restores the pay button icon.
        list.add(0, new Bill(billIdField.getValue(), payIdField.getText(), billType, amount));
        billAdapter = new BillAdapter(getActivity(), R.layout.row_bill, list, null, new AcknowledgeCallback() {
            @Override
            public void onAcknowledge() {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    payButton.showIcon();
                }
            }
        });

        // Only the type and amount are returned; the bill id and pay id reach the payment through
        // the adapter's Bill.
        return new BillInfo(billType, amount);
    }


    /**
     * Starts the scanner with request code 0 and a custom transition. onActivityResult treats any
     * request code other than 100 as a scan result.
     */
    public void openBarcodeScanner() {
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showPermissionSettings() {
        AppUtils.showPermissionDenied(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 100 with an OK result requests the dynamic password again, using
        // totalAmount from the last dynamic-password click. Any other result code does nothing.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK)
                requestOtp(totalAmount);
        }else {
            if (resultCode == Activity.RESULT_OK) {
                // Scans shorter than 26 characters are ignored. For a 26-character scan,
                // characters 0 to 12 fill the bill id and 13 to 25 the pay id. Longer scans put
                // everything after the thirteenth character into the pay id.
                String barcodeString = intent.getStringExtra("SCAN_RESULT");
                if (barcodeString.length() < 26) return;
                AppUtils.logDebug("onActivityResult ok");
                // the scanned code holds the 13-digit bill id followed by the pay id
                String billId = barcodeString.substring(0, 13);
                String payId = barcodeString.substring(13);
                billIdField.setText(billId);
                payIdField.setText(payId);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_service_bill, container, false);

        // The title message is scheduled before the views are bound, and loadDelayed shows it 100
        // ms later.
        loadDelayed(getString(R.string.card_services_tab4));
        if (getArguments() != null)
            billNotification = getArguments().getParcelable("bill");

        cardEditText = v.findViewById(R.id.card_edittext);
        cameraImage = v.findViewById(R.id.camera);
        billIdField = v.findViewById(R.id.billid);
        payIdField = v.findViewById(R.id.payid);
        pinField = v.findViewById(R.id.pin);
        cvv2Field = v.findViewById(R.id.cvv2);
        expDateField = v.findViewById(R.id.expdate);
        payButton = v.findViewById(R.id.button);
        dynamicPassButton = v.findViewById(R.id.dynamicPass);

        cardEditText.setIcon(R.drawable.card_detail);
        cardEditText.tintIcon(getContext(), R.color.iconColor1);
        cardEditText.setText(getString(R.string.from_card));
        cardEditText.enableBankLookup();
        cardEditText.setType(3);

        billIdField.setIcon(R.drawable.billid);
        billIdField.tintIcon(getContext(), R.color.iconColor1);
        billIdField.setHint(getString(R.string.billid));
        billIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The bill id is capped at 13 characters, the same length used by the scan split and by
        // the padding in buildBillInfo.
        billIdField.setMax(13);
        billIdField.setType(4);
        if (this.billNotification != null)
            billIdField.setText(billNotification.getBillId());

        payIdField.setIcon(R.drawable.payid);
        payIdField.applyIconStyle(getContext(), R.color.iconColor1);
        payIdField.setHint(getString(R.string.payid));
        payIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
        payIdField.setMax(13);
        if (this.billNotification != null)
            payIdField.setText(billNotification.getPayId());


        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.applyIconStyle(getContext(), R.color.iconColor1);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.showPasswordToggle();
        cvv2Field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInfoTypeface();
        // CVV2 accepts up to 4 characters, and the pay click requires at least 3. Non-digits are
        // removed before sending.
        cvv2Field.setMax(4);

        expDateField.setIcon(R.drawable.expdate);
        expDateField.applyIconStyle(getContext(), R.color.iconColor1);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.setInfo(getString(R.string.expdate_info));
        expDateField.enableDollarInput();
        // The expiry starts as "0000", so the pay click's non-empty check passes unless the user
        // clears it. After a successful payment the field is cleared to empty, and the check then
        // fails until a value is entered.
        expDateField.setText("0000");

        pinField.setIcon(R.drawable.pin);
        pinField.applyIconStyle(getContext(), R.color.iconColor1);
        pinField.setHint(getString(R.string.pin));
        pinField.showPasswordToggle();
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        // Checks the card value, rebuilds the bill through buildBillInfo, sums the adapter amounts
        // into totalAmount and passes that total to requestOtp.
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dynamicPassButton.isEnabled()) return;
                if (cardEditText.getValue().length() <= 0) {
                    cardEditText.setError(getString(R.string.error_empty));
                    return;
                }
                // The length check runs on the raw value, spaces included, because spaces are
                // stripped only when the number is sent.
                if (cardEditText.getValue().length() != 19) {
                    cardEditText.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                billInfo = buildBillInfo();
                // A null result has already marked the failing field or shown a message; this
                // toast is shown in addition.
                if (billInfo == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                    return;
                }
                List<Bill> billList = billAdapter.getItems();
                // Reset before summing, so a repeated click does not add to the previous total.
                // With one bill of amount "120000", the total becomes 120000.
                totalAmount = 0;
                for (int i = 0; i < billList.size(); i++) {
                    try {
                        // The total is summed as long, so large amounts do not overflow. An
                        // unparsable amount aborts with an input error.
                        long amount = Long.parseLong(billList.get(i).getAmount());
                        totalAmount += amount;
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                        return;
                    }
                }
                requestOtp(totalAmount);
            }
        });

        payButton.setIcon(R.drawable.card);
        payButton.tintIcon(getContext(), R.color.iconColorWhite);
        payButton.setText(getString(R.string.pay));
        // Validates the card and secret fields before the bill, then opens the confirmation
        // dialog. The payment itself is sent only from the dialog's submit button.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!payButton.isEnabled()) return;

                if (cardEditText.getValue().length() <= 0) {
                    cardEditText.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardEditText.getValue().length() != 19) {
                    cardEditText.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                // Minimum lengths are 3 for CVV2 and 5 for the PIN. The card uses the same
                // 19-character rule as the dynamic-password button.
                if (cvv2Field.getText().length() < 3) {
                    cvv2Field.setError(getString(R.string.error_cvv2));
                    return;
                }
                if (expDateField.getText().length() <= 0) {
                    expDateField.setError(getString(R.string.error_empty));
                    return;
                }

                if (pinField.getText().length() < 5) {
                    pinField.setError(getString(R.string.error_password_length));
                    return;
                }

                billInfo = buildBillInfo();
                if (billInfo == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                    return;
                }

                // A new dialog is built and wired on every valid click. Its save-card option is
                // hidden, and the card is stored instead by saveCardIfAbsent after a successful
                // payment.
                confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_bill_confirm, false);
                cancelButton = confirmDialog.findViewById(R.id.returnButton);
                submitButton = confirmDialog.findViewById(R.id.submitButton);
                fromTextView = confirmDialog.findViewById(R.id.fromTextView);
                amountTextView = confirmDialog.findViewById(R.id.amount);
                confirmListView = confirmDialog.findViewById(R.id.confirmListView);
                cancelButton.setText(getString(R.string.cancel));
                cancelButton.setBackground(R.drawable.background_rect11);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                LinearLayout saveCardLayout = confirmDialog.findViewById(R.id.saveCardLayout);
                saveCardLayout.setVisibility(View.GONE);

                // The list shows the single bill that buildBillInfo just built.
                confirmListView.setAdapter(billAdapter);

                List<Bill> billList = billAdapter.getItems();
                long amount = 0;
                for (int i = 0; i < billList.size(); i++) {
                    try {
                        amount += Long.parseLong(billList.get(i).getAmount());
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        confirmDialog.dismiss();
                        AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                        return;
                    }
                }
                // Re-sums the adapter amounts for display in rials. A parse failure closes the
                // dialog with an input error.
                amountTextView.setText(AppUtils.formatAmount(amount + "") + " " + getString(R.string.rial));
                fromTextView.setText(cardEditText.getValue());

                // The pay button stays in its loading state while the dialog is open. Cancel,
                // submit and the adapter acknowledge callback each restore its icon.
                payButton.showLoadingKeepText();

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        payButton.showIcon();
                    }
                });
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restores the pay button, puts submit into loading, then runs the payment
                        // on a high-priority task off the main thread.
                        if (!submitButton.isEnabled()) return;

                        payButton.showIcon();
                        submitButton.showLoadingKeepText();

                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {

                                List<Bill> billList = billAdapter.getItems();
                                // The payment is sent only when the adapter holds exactly one
                                // bill, which buildBillInfo always produces.
                                if (billList.size() != 1) return;
                                // Values are read from the views inside the task. Spaces are
                                // stripped from the card, and every non-digit is stripped from
                                // CVV2 and expiry, so "12/05" becomes "1205".
                                String fromCard = cardEditText.getValue().replaceAll(" ", "");
                                String billId = billList.get(0).getBillId();
                                String payId = billList.get(0).getPayId();
                                String type = billList.get(0).getType();

                                try {
                                    CardServiceBillPayBean cardServiceBillPayBean = new CardServiceBillPayBean(fromCard,
                                            pinField.getText(),
                                            cvv2Field.getText().replaceAll("[^\\d]", ""),
                                            expDateField.getText().replaceAll("[^\\d]", ""),
                                            billId, payId);
                                    // The second element of the returned Pair is the transaction
                                    // log list, passed to the report dialog below. A
                                    // ConnectionException thrown here is handled at the end of the
                                    // task.
                                    final Pair result = BankService.getInstance(getActivity()).pay(cardServiceBillPayBean);

                                    // The card is saved on the background thread, before switching
                                    // to the main thread.
                                    saveCardIfAbsent(fromCard);

                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // On the main thread, this shows the transaction
                                            // report, then saves the bill as a favorite and clears
                                            // the form.
                                            AppUtils.dismissDialog(getActivity());
                                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) result.second);

                                            // The report dialog consumes every key, and the back
                                            // key also dismisses through AppUtils.dismissDialog.
                                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface arg0, int keyCode,
                                                                     KeyEvent event) {
                                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                        AppUtils.dismissDialog(getActivity());
                                                    }
                                                    return true;
                                                }
                                            });

                                            // A failed lookup is logged and treated as no
                                            // favorite, so the bill is then inserted as a BILL
                                            // favorite with its type.
                                            List<FavoriteRoom> favorites;
                                            try {
                                                favorites = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao()
                                                        .selectBillById(billId);
                                            } catch (Exception e) {
                                                favorites = new ArrayList<>();
                                                AppUtils.logException(e);
                                            }
                                            if (favorites.size() == 0) {
                                                FavoriteRoom favorite = new FavoriteRoom(
                                                        billId, type, "", FavoriteRoom.Type.BILL.name());
                                                HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favorite);
                                            }

                                            // All inputs are cleared and the dynamic-password
                                            // button is reset, so the next payment starts from an
                                            // empty form, expiry included.
                                            billIdField.setText("");
                                            payIdField.setText("");
                                            pinField.setText("");
                                            cardEditText.clearText();
                                            cvv2Field.setText("");
                                            expDateField.setText("");

                                            dynamicPassButton.reset();
                                        }
                                    });
                                } catch (final ConnectionException e) {
                                    // On ConnectionException the message is shown and the dialog
                                    // buttons become usable again, so the user can retry or
                                    // cancel. The confirm dialog itself stays open.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                            cancelButton.setEnabled(true);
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

        // Tapping the camera icon goes through CameraPermissionHelper rather than opening the
        // scanner directly.
        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPermissionHelper.requestCameraPermission(CardServiceBillFragment.this);
            }
        });

        // Back returns to the card services screen.
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new CardServicesFragment(), getString(R.string.card_services));
            }
        });

        hideMenuButtons();
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to CameraPermissionHelper after the base handling.
        CameraPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }
}
