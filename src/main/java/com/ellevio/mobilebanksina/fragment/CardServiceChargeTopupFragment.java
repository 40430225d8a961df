/*
 * Collects a card, its CVV2, expiry date and PIN, a mobile number and a fixed top-up amount, and
 * sends a mobile charge purchase paid from that card. onCreateView builds and styles every input
 * and wires three flows. The dynamic-pass button checks the card and mobile, then asks for a
 * one-time password through requestDynamicPass. The contacts button opens a phone picker whose
 * result lands in onActivityResult. The pay button checks every field, shows a confirm dialog, and
 * on confirm runs the request on a background task, then reports the result and saves the card as
 * a favorite.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.CardServiceChargeTopupBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaMobileFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.ArrayList;
import java.util.List;

public final class CardServiceChargeTopupFragment extends BaseFragment {
    private SinaCardFavoriteEditTextView cardInput;
    private SinaEditTextView pinInput;
    private SinaSpinnerView amountSpinner;
    private SinaMobileFavoriteEditTextView mobileInput;
    private SinaButton payButton;
    private SinaEditTextView cvv2Input;
    private SinaEditTextView expDateInput;
    private SinaButton contactsButton;
    private String[] operatorPrefixes = new String[]{"0932", "0931", "0934", "092"};
    private SinaButtonDynamicPass dynamicPassButton;

    /**
     * Stops at the first bad mobile number and marks the field. Because onCreateView caps the
     * mobile input at 11 characters, the length test in practice requires exactly 11 digits
     * starting with "09". The card value has its spaces removed and the amount its commas, so
     * "50,000" is sent as "50000". onError reposts its message to the main thread before showing
     * it, while onSuccess shows its message directly.
     */
    private void requestDynamicPass(){
        final String mobile = mobileInput.getText();

        if (mobile.length() < 11){
            mobileInput.setError(getString(R.string.error_mobile_num));
            return;

        }else if(!mobile.startsWith("09")) {
            mobileInput.setError(getString(R.string.error_mobile_num));
            return;
        }
        dynamicPassButton.requestDynamicPass(cardInput.getValue().replaceAll(" ", ""), ((String) amountSpinner.getSelectedItem()).replaceAll(",", ""), DynamicPassType.PAYMENT.toString(), OTPParameterType.MOBILE.name(),mobile, new DynamicPassCallback() {
            @Override
            public void onSuccess() {
                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
            }

            @Override
            public void onError(final ConnectionException exception) {
                Tasks.runOnMainThread(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                    }
                });
            }
        },true);
    }

    /**
     * Runs inside the background payment task, right after a successful top-up. The lookup by
     * number stops the same card from being stored twice, so repeat payments with one card add
     * only a single row. A new row gets empty strings for its other two text fields and is marked
     * as a source card. Afterwards the card input is set back to type 3, the same type it gets in
     * onCreateView.
     */
    private void saveCardFavorite(String number){
        List<FavoriteRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(number);
        if (list.size() > 0){
            //found
            return;
        }
        FavoriteRoom favoriteRoom = new FavoriteRoom(number, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
        favoriteRoom.setSrc(true);
        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
        cardInput.setType(3);
    }

    private void setTitleDelayed(final String title) {
        // A Handler built with no arguments uses the looper of the calling thread, which is the
        // main thread when this runs from onCreateView. The title is therefore shown 100 ms later
        // on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(title);
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Code 1000 is the request that the contacts button starts. A cancelled pick, or a result
        // with no data URI, leaves the mobile field unchanged.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri contactUri = data.getData();

                    // Only the phone-number column is read. An empty cursor skips all handling,
                    // and the finally block closes the cursor on every path.
                    Cursor c = getActivity().getContentResolver().query(contactUri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                    try {
                    if ((c != null) && (c.moveToFirst())) {

                        // Every non-digit is stripped before the prefix checks. For example, "+98
                        // 912 345 6789" becomes "989123456789"; it starts with "989", so it is
                        // rewritten as "09" plus "123456789", giving "09123456789". That is 11
                        // digits, so it fills the field.
                        String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[^\\d]", "");
                        if (number.startsWith("09") || number.startsWith("989")) {
                            if (number.startsWith("989")) {
                                number = "09" + number.substring(3);
                            }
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
                        if (c != null) {
                            c.close();
                        }
                    }

                }
            }
        }
        // A successful result for request code 100 repeats the one-time password request, and with
        // it the mobile check in requestDynamicPass.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            requestDynamicPass();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_service_charge_topup, container, false);
        setTitleDelayed(getString(R.string.card_services_tab3));
        cardInput = (SinaCardFavoriteEditTextView) view.findViewById(R.id.card_edittext);
        pinInput = (SinaEditTextView) view.findViewById(R.id.pin);
        amountSpinner = (SinaSpinnerView) view.findViewById(R.id.amount_spinner);
        mobileInput = (SinaMobileFavoriteEditTextView) view.findViewById(R.id.mobile);
        payButton = (SinaButton) view.findViewById(R.id.button);

        cvv2Input = (SinaEditTextView) view.findViewById(R.id.cvv2);
        expDateInput = (SinaEditTextView) view.findViewById(R.id.expdate);
        contactsButton = (SinaButton) view.findViewById(R.id.contacts);
        dynamicPassButton = (SinaButtonDynamicPass) view.findViewById(R.id.dynamicPass);


        amountSpinner.setIcon(R.drawable.amount2);
        amountSpinner.setIconWithContext(this.getContext(), R.color.iconColor1);
        amountSpinner.setText(getString(R.string.charge_amount));
        amountSpinner.initAmountListener();

        mobileInput.setIcon(R.drawable.mobile);
        mobileInput.applyIconStyle(this.getContext(), R.color.iconColor1);
        mobileInput.setHint(getString(R.string.mobile_number));
        // An 11-character limit fits the "09" prefix plus nine digits. The field starts with "09",
        // and the cursor is placed after those two characters so typing continues the number.
        mobileInput.setMax(11);
        mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileInput.setText("09");
        mobileInput.setupFavorites();
        mobileInput.setSelection(mobileInput.getText().length());


        cardInput.setIcon(R.drawable.card_detail);
        cardInput.tintIcon(this.getContext(), R.color.iconColor1);
        cardInput.setText(getString(R.string.from_card));
        cardInput.enableBankLookup();
        cardInput.setType(3);

        cvv2Input.setIcon(R.drawable.cvv2);
        cvv2Input.applyIconStyle(this.getContext(), R.color.iconColor1);
        cvv2Input.setHint(getString(R.string.cvv2));
        cvv2Input.showPasswordToggle();
        // Combining the number class with the password variation keeps a digit keypad while
        // masking what is typed. The limit of 4 goes with the pay check, which needs at least 3
        // digits.
        cvv2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2Input.setInfo(getString(R.string.cvv2_info));
        cvv2Input.resetInfoTypeface();
        cvv2Input.setMax(4);


        expDateInput.setIcon(R.drawable.expdate);
        expDateInput.applyIconStyle(this.getContext(), R.color.iconColor1);
        expDateInput.setHint(getString(R.string.expdate));
        expDateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateInput.setInfo(getString(R.string.expdate_info));
        expDateInput.enableDollarInput();
        // Because the field starts filled with "0000", the pay check that the expiry date is not
        // empty passes unless the user clears the field.
        expDateInput.setText("0000");

        pinInput.setIcon(R.drawable.pin);
        pinInput.applyIconStyle(this.getContext(), R.color.iconColor1);
        pinInput.setHint(getString(R.string.pin));
        pinInput.showPasswordToggle();
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        payButton.setIcon(R.drawable.card);
        payButton.tintIcon(this.getContext(), R.color.iconColorWhite);
        payButton.setText(getString(R.string.pay));


        contactsButton.hideIconAndProgress();
        contactsButton.setText(getString(R.string.contacts));
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // The picker starts only if some activity can handle the pick intent. Otherwise
                // the click does nothing.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, 1000);
                }
            }
        });

        // Fixed amounts in rial, shown with thousands separators. Every later use removes the
        // commas before sending, and selection 0 makes "10,000" the default.
        List<String> list = new ArrayList<>();
        list.add("10,000");
        list.add("20,000");
        list.add("50,000");
        list.add("100,000");
        list.add("200,000");
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, list);

        amountSpinner.setAdapter(adapter);
        amountSpinner.setSelection(0);

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dynamicPassButton.isEnabled()) {
                    return;
                }
                // The length of 19 is checked on the displayed value, which still has its spaces.
                // For instance, 16 digits in four groups of four with three spaces make 19
                // characters, and the spaces are removed before sending. The mobile number is
                // checked later, inside requestDynamicPass.
                if (cardInput.getValue().length() <= 0) {
                    cardInput.setError(getString(R.string.error_empty));
                    return;

                } else if (cardInput.getValue().length() != 19) {
                    cardInput.setError(getString(R.string.error_invalid_card_number));
                    return;
                }

                requestDynamicPass();

            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!payButton.isEnabled()) {
                    return;
                }

                // The checks run in a fixed order, mobile, card, CVV2, expiry and PIN, and return
                // at the first failure, so only one field shows an error per click.
                final String mobile = mobileInput.getText();

                if (mobile.length() < 11){
                    mobileInput.setError(getString(R.string.error_mobile_num));
                    return;

                }else if(!mobile.startsWith("09")) {
                    mobileInput.setError(getString(R.string.error_mobile_num));
                    return;
                }

                if (cardInput.getValue().length() <= 0) {
                    cardInput.setError(getString(R.string.error_empty));
                    return;

                } else if (cardInput.getValue().length() != 19) {
                    cardInput.setError(getString(R.string.error_invalid_card_number));
                    return;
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

                // The pay button stays in its loading state while the confirm dialog is open. Both
                // the cancel handler and the confirm handler return it to its icon.
                payButton.showLoadingKeepText();

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
                final SinaTextView fromTextView = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                SinaTextView balanceLable = (SinaTextView) dialog.findViewById(R.id.balanceCacheLable);
                // Sets a fixed label on the confirm dialog's balance line, and the save-card row
                // is hidden because the card is saved automatically after success.
                balanceLable.setText("خرید شارژ برای");
                final SinaTextView toTextView = (SinaTextView) dialog.findViewById(R.id.toTextView);

                final SinaTextView amount = (SinaTextView) dialog.findViewById(R.id.amount);
                fromTextView.setText(cardInput.getValue());
                toTextView.setText(mobile);
                amount.setText(amountSpinner.getSelectedItem() + " " + getString(R.string.rial));
                LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                saveCardLayout.setVisibility(View.GONE);

                final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                returnButton.setText(getString(R.string.cancel));
                returnButton.setBackground(R.drawable.background_rect11);
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });

                final SinaButton submitButton = (SinaButton) dialog.findViewById(R.id.submitButton);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This guard makes clicks on a disabled confirm button do nothing. The
                        // request runs on a high-priority background task so the network call
                        // stays off the main thread.
                        if (!submitButton.isEnabled()) {
                            return;
                        }
                        payButton.showIcon();
                        submitButton.showLoadingKeepText();
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                final String number = cardInput.getValue().replaceAll(" ", "");
                                try {

                                    // The CVV2 and expiry are reduced to digits, and the amount
                                    // loses its commas. The mobile number is read from the
                                    // dialog's "to" text, which holds the value checked when pay
                                    // was clicked, not the field's current contents.
                                    CardServiceChargeTopupBean bean = new CardServiceChargeTopupBean(number, pinInput.getText(), cvv2Input.getText().replaceAll("[^\\d]", ""), expDateInput.getText().replaceAll("[^\\d]", ""), ((String) amountSpinner.getSelectedItem()).replaceAll(",", ""), toTextView.getText().toString());
                                    // If the call throws ConnectionException, the catch block
                                    // shows the error and the card is not saved. The result's
                                    // second element is later cast to a List for the report
                                    // dialog.
                                    final Pair result = BankService.getInstance(getActivity()).cardServiceChargeTopup(bean);
                                    saveCardFavorite(number);
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());
                                            Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupTransactionLogDialog(getActivity(), reportDialog, (List) result.second);
                                            // The listener returns true for every key, so the
                                            // report dialog consumes all key events. Back
                                            // dismisses it here rather than through the default
                                            // handling.
                                            reportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                        AppUtils.dismissDialog(getActivity());
                                                    }
                                                    return true;
                                                }
                                            });

                                            // After success, the mobile, card and PIN fields are
                                            // cleared and the dynamic-pass button is reset. The
                                            // CVV2 and expiry fields keep their values.
                                            mobileInput.setText("");
                                            cardInput.clearText();
                                            pinInput.setText("");

                                            dynamicPassButton.reset();
                                        }
                                    });
                                } catch (final ConnectionException exception) {
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                                            // On failure the confirm dialog stays open and the
                                            // confirm button gets its icon back, so the user can
                                            // retry or cancel.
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
        });
        hideMenuButtons();
        // Back from this screen returns to the card services screen instead of following the
        // default navigation.
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new CardServicesFragment(), getString(R.string.card_services));

            }
        });
        return view;
    }
}
