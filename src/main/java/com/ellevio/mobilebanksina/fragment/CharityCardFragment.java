/*
 * Pays a charity from one of the user's saved cards. The user picks a charity and a card and
 * enters the CVV2, expiry date and amount, then confirms in a dialog that asks for a PIN; the PIN
 * can be filled from an SMS one-time code. onConfirm fills the card spinner from the chosen cards
 * in the local database, and setCharities fills the charity spinner. The confirm dialog's submit
 * runs payCharity on a background task, then shows a transaction report, clears the inputs and
 * writes the encrypted CVV2 and expiry back to the card row. The SMS receiver is registered in
 * onResume and unregistered in onPause, and it sends codes to onText.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CardAdapter;
import com.ellevio.mobilebanksina.adapter.CharityInfoAdapter;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.TextCallback;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.CharityInfoBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.service.SMSCodeReceiver;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CharityCardFragment extends BaseTabFragment implements TextCallback, ConfirmCallback {

    private SinaSpinnerView charitySpinner;
    private SinaSpinnerView cardSpinner;
    private SinaEditTextView cvv2Field;
    private SinaEditTextView expDateField;
    private SinaEditTextView amountField;
    /**
     * Refers to the PIN field inside the most recent confirm dialog, not the fragment layout, so
     * it stays null until the pay button first builds that dialog.
     */
    private SinaEditTextView pinField;
    private SinaButton payButton;

    /**
     * Also taken from the confirm dialog on each pay tap, and reset after a successful payment.
     */
    private SinaButtonDynamicPass dynamicPassButton;

    /**
     * Created in onCreateView with this fragment as its code listener, so codes it extracts reach
     * onText.
     */
    private SMSCodeReceiver smsReceiver;
    /**
     * Built once in the constructor so that each onResume can register the receiver with the same
     * filter.
     */
    private IntentFilter smsFilter;

    public CharityCardFragment() {
        super();
        this.smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    }

    @Override
    public void onText(String text) {
        // pinField is only assigned when the confirm dialog is built, so a code arriving before
        // the first pay tap is ignored.
        if (this.pinField == null)
            return;
        // Puts the received code straight into the PIN field of the open dialog, replacing
        // anything the user typed.
        this.pinField.setText(text);

        AppUtils.logDebug("sms code card service charge top up received");
    }

    public void setCharities(CharityInfoBean[] charities) {
        AppUtils.logDebug("setcharities2");
        List<CharityInfoBean> charityInfoList = new ArrayList<CharityInfoBean>();
        // Copies the fixed-size list from Arrays.asList into an ArrayList before it goes to the
        // adapter.
        charityInfoList.addAll(Arrays.asList(charities));

        CharityInfoAdapter adapter = new CharityInfoAdapter(getActivity(),
                R.layout.row_spinner, charityInfoList);
        // charitySpinner is assigned in onCreateView, so this method needs the view to have been
        // created first.
        this.charitySpinner.setAdapter(adapter);
        // Selecting the first entry means getSelectedItem returns a charity before the user
        // touches the spinner; the pay, dynamic-pass and submit handlers cast that item and read
        // its title without a null check.
        this.charitySpinner.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_charity_card, container, false);

        this.smsReceiver = new SMSCodeReceiver();
        this.smsReceiver.setSmsCodeListener(this);
        // Restricts the receiver to one-time-password codes, which feed the PIN field.
        this.smsReceiver.setCodeType(SMSCodeType.SMS_OTP);

        this.charitySpinner = root.findViewById(R.id.charity_spinner);
        this.amountField = root.findViewById(R.id.amount);
        this.payButton = root.findViewById(R.id.button);

        this.cardSpinner = root.findViewById(R.id.card_spinner);
        this.cvv2Field = root.findViewById(R.id.cvv2);
        this.expDateField = root.findViewById(R.id.expdate);

        this.charitySpinner.setIcon(R.drawable.charity);
        this.charitySpinner.setIconWithContext(getContext(), R.color.iconColor1);
        this.charitySpinner.setText(getString(R.string.to_charity));

        this.cardSpinner.setIcon(R.drawable.card_detail);
        this.cardSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        this.cardSpinner.setText(getString(R.string.from_card));

        this.cvv2Field.setIcon(R.drawable.cvv2);
        this.cvv2Field.applyIconStyle(getContext(), R.color.iconColor1);
        this.cvv2Field.setHint(getString(R.string.cvv2));
        this.cvv2Field.showPasswordToggle();
        // A numeric input with the password variation masks the digits; with a maximum of 4, a 3-
        // or 4-digit CVV2 fits, and the pay handler rejects anything shorter than 3.
        this.cvv2Field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        this.cvv2Field.setInfo(getString(R.string.cvv2_info));
        this.cvv2Field.resetInfoTypeface();
        this.cvv2Field.setMax(4);

        this.expDateField.setIcon(R.drawable.expdate);
        this.expDateField.applyIconStyle(getContext(), R.color.iconColor1);
        this.expDateField.setHint(getString(R.string.expdate));
        this.expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.expDateField.setInfo(getString(R.string.expdate_info));
        this.expDateField.enableDollarInput();

        this.amountField.setIcon(R.drawable.amount);
        this.amountField.applyIconStyle(getContext(), R.color.iconColor1);
        this.amountField.setHint(getString(R.string.amount));
        this.amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.amountField.setupAmountInput();
        // The amount is shown formatted, so the dynamic-pass and payment calls strip commas first;
        // for example "1,500,000" is sent as "1500000".
        this.amountField.setHumanReadable(true);

        this.payButton.setIcon(R.drawable.card);
        this.payButton.tintIcon(getContext(), R.color.iconColorWhite);
        this.payButton.setText(getString(R.string.pay));
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the button is disabled.
                if (!payButton.isEnabled())
                    return;

                // Checks run in order (CVV2, then expiry, then amount), and only the first failure
                // shows an error; for example a CVV2 of "12" stops here even if the amount is
                // empty.
                if (cvv2Field.getText().length() < 3) {
                    cvv2Field.setError(getString(R.string.error_cvv2));
                    return;
                }
                if (expDateField.getText().length() <= 0) {
                    expDateField.setError(getString(R.string.error_empty));
                    return;
                }
                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }
                // The loading state lasts until showIcon restores it, which happens on cancel,
                // when no card is selected, or when the submit is accepted.
                payButton.showLoadingKeepText();

                Dialog confirm = AppUtils.createDialog(CharityCardFragment.this.getActivity(), R.layout.dialog_confirm_with_otp, false);

                final SinaTextView fromTextView = confirm.findViewById(R.id.fromTextView);
                final SinaTextView toTextView = confirm.findViewById(R.id.toTextView);
                final SinaTextView amount = confirm.findViewById(R.id.amount);
                final SinaButton cancel = confirm.findViewById(R.id.returnButton);
                // Reassigns the fragment field so that onText writes SMS codes into this dialog's
                // PIN field.
                pinField = confirm.findViewById(R.id.pin);
                dynamicPassButton = confirm.findViewById(R.id.dynamicPass);
                pinField.setIcon(R.drawable.pin);
                pinField.applyIconStyle(getContext(), R.color.iconColor1);
                pinField.setHint(getString(R.string.pin));
                pinField.showPasswordToggle();
                pinField.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

                dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
                // Requests a one-time password for the selected card, the comma-free amount and
                // the charity title. The code then arrives by SMS and fills the PIN.
                dynamicPassButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!dynamicPassButton.isEnabled())
                            return;

                        // Only the amount is checked again here; the card and charity are read
                        // directly from the spinners.
                        if (amountField.getText().length() <= 0) {
                            amountField.setError(getString(R.string.error_empty));
                            return;
                        }

                        CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                        CharityInfoBean charity = (CharityInfoBean) charitySpinner.getSelectedItem();
                        String desc = charity.getTitle();
                        dynamicPassButton.requestDynamicPass(card, amountField.getText().replaceAll(",", ""), DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(), desc,
                                new DynamicPassCallback() {
                                    @Override
                                    public void onSuccess() {
                                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
                                    }

                                    @Override
                                    public void onError(final ConnectionException e) {
                                        // onError switches to the main thread before showing the
                                        // message, while onSuccess shows its message directly.
                                        Tasks.runOnMainThread(getContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                            }
                                        });
                                    }
                                }, false);
                    }
                });

                cancel.setBackground(R.drawable.background_rect11);
                cancel.setText(getString(R.string.cancel));

                LinearLayout saveCardLayout = confirm.findViewById(R.id.saveCardLayout);

                CheckBox saveCardCheckbox = confirm.findViewById(R.id.checkBox);
                saveCardCheckbox.setChecked(false);
                // The save-card option is unchecked and hidden in this flow.
                saveCardLayout.setVisibility(View.GONE);

                final CardRoom card = (CardRoom) cardSpinner.getSelectedItem();

                // With no selected card the dialog is closed and the pay button is restored.
                if (card == null) {
                    AppUtils.dismissDialog(getActivity());
                    payButton.showIcon();
                    return;
                }
                fromTextView.setText(card.getPan());
                CharityInfoBean charity = (CharityInfoBean) charitySpinner.getSelectedItem();
                toTextView.setText(charity.getTitle());
                // The amount is shown as the user typed it, with commas, followed by the currency
                // word.
                amount.setText(amountField.getText() + " " + getString(R.string.rial));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });
                final SinaButton button = confirm.findViewById(R.id.submitButton);
                button.setIcon(R.drawable.confirm);
                button.tintIcon(CharityCardFragment.this.getContext(), R.color.iconColorWhite);
                button.setText(getString(R.string.confirm));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!button.isEnabled())
                            return;

                        // A PIN shorter than 5 characters is rejected before any network call.
                        if (pinField.getText().length() < 5) {
                            pinField.setError(getString(R.string.error_password_length));
                            return;
                        }
                        // The pay button goes back to its icon while the submit button takes over
                        // the loading state for the request.
                        payButton.showIcon();
                        button.showLoadingKeepText();
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                // Reads the selected card again on the worker thread and stores
                                // the CVV2 and expiry on it in encrypted form; the expiry passes
                                // through stripNonDigits first. payCharity receives these values
                                // on the card object, and the same object is saved after success.
                                final CardRoom card = (CardRoom) cardSpinner.getSelectedItem();
                                card.setCvv2(AppUtils.encryptDbValue(cvv2Field.getText()));
                                card.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expDateField.getText())));
                                CharityInfoBean charity = (CharityInfoBean) charitySpinner.getSelectedItem();
                                String id = charity.getServiceId();
                                String desc = charity.getTitle();
                                try {
                                    // Sends the charity service id, the amount without commas, the
                                    // card, the PIN and the charity title. response.second is
                                    // treated as the list of transaction rows for the report
                                    // dialog.
                                    final Pair response = BankService.getInstance(getActivity()).payCharity(id, amountField.getText().replaceAll(",", ""),
                                            card, pinField.getText(), desc);
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // After success, the confirm dialog is closed and a
                                            // report dialog opens, built from the response.
                                            AppUtils.dismissDialog(getActivity());
                                            final Dialog confirm = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupTransactionLogDialog(getActivity(), confirm, (List) response.second);

                                            // Clearing the inputs and resetting the dynamic-pass
                                            // button prepares the screen for a new payment.
                                            pinField.setText("");
                                            cvv2Field.setText("");
                                            expDateField.setText("");
                                            amountField.setText("");
                                            dynamicPassButton.reset();

                                            // Saves the card with its encrypted CVV2 and expiry,
                                            // which onItemSelected decrypts to prefill the fields
                                            // the next time this card is selected.
                                            HamrahBankSinaApplication.getInstance()
                                                    .getDatabase()
                                                    .cardDao()
                                                    .update(card);
                                        }
                                    });
                                } catch (final ConnectionException e) {
                                    // On failure the confirm dialog stays open with its submit
                                    // button restored and cancel enabled, so the user can retry or
                                    // back out.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                            button.showIcon();
                                            cancel.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
        this.registerScreen(null);

        this.hideActionMenuIcons();
        return root;
    }

    @Override
    public void onConfirm() {
        // The card spinner is filled only once: if an adapter is already set, the method returns.
        if (cardSpinner.getSpinner().getAdapter() != null)
            return;
        // Loads the cards the database marks as chosen.
        List<CardRoom> userCards = HamrahBankSinaApplication.getInstance().getDatabase()
                .cardDao()
                .selectChosen();
        // With no chosen cards and an attached activity, a dialog on the main thread offers to
        // open the cards screen; the adapter below is still set, with the empty list.
        if (userCards.size() == 0 && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog confirm = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    SinaTextView text = confirm.findViewById(R.id.delete_title);
                    text.setText(getString(R.string.no_card_title));

                    text = confirm.findViewById(R.id.delete_desc);
                    text.setText(getString(R.string.card_select));

                    final SinaTextView yes = confirm.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    final SinaTextView no = confirm.findViewById(R.id.no);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            // Opens CardsFragment with a "position" argument of 1, after closing
                            // the dialog.
                            CardsFragment cardsFragment = new CardsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 1);
                            cardsFragment.setArguments(bundle);
                            showFragment(cardsFragment, getString(R.string.cards));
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

        CardAdapter adapter = new CardAdapter(getActivity(),
                R.layout.row_spinner, userCards);
        // Setting the adapter here also makes later calls hit the early return at the top.
        this.cardSpinner.setAdapter(adapter);

        this.cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a card overwrites the CVV2 and expiry fields with that card's stored
                // values, decrypted.
                final CardRoom card = (CardRoom) parent.getItemAtPosition(position);
                cvv2Field.setText(AppUtils.decryptDbValue(card.getCvv2()));
                expDateField.setText(AppUtils.decryptDbValue(card.getExpireDate()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        // Paired with the registration in onResume, so the receiver is registered only while the
        // fragment is resumed.
        activity.unregisterReceiver(this.smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Registers for the platform's SMS-received broadcast so that codes arriving while the
        // screen is visible fill the PIN.
        activity.registerReceiver(this.smsReceiver, this.smsFilter);
    }
}
