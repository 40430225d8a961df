/*
 * Shows one card's details taken from the hosting CardDetailTabActivity, takes PIN, CVV2 and
 * expiry date from the user, and refreshes the card's balances through BankService. The refresh
 * writes the typed CVV2 and expiry into the card object on a high-priority task and asks the bank.
 * Then, back on the main thread, it saves the card through the card DAO and redraws both balances.
 * A dynamic-password button requests a one-time code for a balance inquiry. An SMS receiver,
 * registered only between onResume and onPause, hands an incoming code to onText, which fills the
 * PIN field.
 */
package com.ellevio.mobilebanksina.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.CardDetailTabActivity;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.TextCallback;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.service.SMSCodeReceiver;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

/**
 * Implements TextCallback so the SMS receiver built in onCreateView can deliver a received code to
 * onText.
 */
public final class CardDetailFragment extends BaseTabFragment implements TextCallback {
    private SinaEditTextView pinField, cvv2Field, expDateField;
    private SinaButton getInfoButton;
    private SinaButtonDynamicPass dynamicPassButton;
    private CardRoom card;
    private SinaTextView realBalanceText, availBalanceText, cardNumberText;
    /**
     * Created in onCreateView, which runs before onResume, so it exists when onResume registers
     * it.
     */
    private SMSCodeReceiver smsReceiver;
    /**
     * Matches the platform broadcast for incoming SMS, so the receiver sees each arriving message
     * while registered.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    private RelativeLayout infoLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_detail, container, false);
        // The receiver is told to look for SMS_OTP codes and to report them to this fragment.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setSmsCodeListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_OTP);
        infoLayout = (RelativeLayout) v.findViewById(R.id.info_rel);
        realBalanceText = (SinaTextView) v.findViewById(R.id.realbalance);
        availBalanceText = (SinaTextView) v.findViewById(R.id.availbalance);
        cardNumberText = (SinaTextView) v.findViewById(R.id.card_number);
        cardNumberText = (SinaTextView) v.findViewById(R.id.card_number);
        pinField = (SinaEditTextView) v.findViewById(R.id.pin);
        cvv2Field = (SinaEditTextView) v.findViewById(R.id.cvv2);
        expDateField = (SinaEditTextView) v.findViewById(R.id.expdate);
        getInfoButton = (SinaButton) v.findViewById(R.id.button);
        dynamicPassButton = (SinaButtonDynamicPass) v.findViewById(R.id.dynamicPass);
        // The cast requires the host to be CardDetailTabActivity; any other host throws
        // ClassCastException here. The refresh below writes into the object returned here.
        card = ((CardDetailTabActivity) getActivity()).getCard();
        cardNumberText.setText(card.getPan());
        cardNumberText.setTextColor(getResources().getColor(android.R.color.black));
        AppUtils.underlineText(cardNumberText);
        // Tapping the underlined card number copies its shown text to the clipboard and shows a
        // short confirmation.
        cardNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(cardNumberText.getText().toString());
                AppUtils.showMessageRes(getActivity(), R.string.copied, Toast.LENGTH_SHORT);
            }
        });
        realBalanceText.setText(card.getBalance());
        realBalanceText.setTextColor(getResources().getColor(android.R.color.black));
        ((SinaTextView) v.findViewById(R.id.realrial)).setTextColor(getResources().getColor(android.R.color.black));
        // Available balance gets a fixed unit label appended after a space. The real balance is
        // shown bare, with its label in the separate realrial view.
        availBalanceText.setText(card.getAvailableBalance() + " " + "ریال");
        availBalanceText.setTextColor(getResources().getColor(android.R.color.black));
        pinField.setIcon(R.drawable.pin);
        pinField.applyIconStyle(getContext(), R.color.iconColor1);
        pinField.setHint(getString(R.string.pin));
        pinField.showPasswordToggle();
        pinField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.applyIconStyle(getContext(), R.color.iconColor1);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.showPasswordToggle();
        cvv2Field.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        // The stored CVV2 goes through decryptDbValue before prefilling. The refresh applies
        // encryptDbValue before writing it back to the card.
        cvv2Field.setText(AppUtils.decryptDbValue(card.getCvv2()));
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInfoTypeface();
        // Caps CVV2 at 4 characters; the refresh requires at least 3, so only 3 or 4 pass.
        cvv2Field.setMax(4);
        expDateField.setIcon(R.drawable.expdate);
        expDateField.applyIconStyle(getContext(), R.color.iconColor1);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.enableDollarInput();
        // The stored expiry is prefilled after decryptDbValue. The refresh stores it with
        // non-digits stripped, so the prefill may lack whatever separator enableDollarInput adds.
        expDateField.setText(AppUtils.decryptDbValue(card.getExpireDate()));
        expDateField.setInfo(getString(R.string.expdate_info));
        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // Ignores clicks while the button is disabled.
                                                     if (!dynamicPassButton.isEnabled())
                                                         return;
                                                     // Asks for a one-time code tied to this card for a
                                                     // balance inquiry. Success shows a long titled
                                                     // message directly.
                                                     dynamicPassButton.requestDynamicPass(card, "", DynamicPassType.BALANCE_INQUIRY.toString(), null, null, new DynamicPassCallback() {
                                                         @Override
                                                         public void onSuccess() {
                                                             AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                                                         }

                                                         @Override
                                                         public void onError(final ConnectionException e) {
                                                             // Errors are shown through Tasks.runOnMainThread
                                                             // with the exception's own message.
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
        );
        getInfoButton.setIcon(R.drawable.get_info);
        getInfoButton.tintIcon(getContext(), R.color.iconColorWhite);
        getInfoButton.setText(getString(R.string.get_info));
        getInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getInfoButton.isEnabled())
                    return;
                // Checks run in order and stop at the first failure, so only one field shows an
                // error per tap. For example, a 4-character PIN is rejected here even if CVV2 is
                // also short.
                if (pinField.getText().length() < 5) {
                    pinField.setError(getString(R.string.error_password_length));
                    return;
                }
                if (cvv2Field.getText().length() < 3) {
                    cvv2Field.setError(getString(R.string.error_cvv2));
                    return;
                }
                // Expiry text must be exactly 5 characters as typed, including any non-digit the
                // field adds.
                if (expDateField.getText().length() != 5) {
                    expDateField.setError(getString(R.string.error_expdate));
                    return;
                }
                // The loading state lasts until one of the two runnables below calls showIcon.
                getInfoButton.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        // These run before the request, so the in-memory card carries the new CVV2
                        // and expiry even if the request fails. Only the success path saves them
                        // to the database.
                        card.setCvv2(AppUtils.encryptDbValue(cvv2Field.getText()));
                        card.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expDateField.getText())));
                        try {
                            // Blocking call on the background task with the typed PIN; its return
                            // value is unused. The screen is later redrawn from the card's own
                            // getters.
                            BankService.getInstance(getActivity()).getCardInfo(card, pinField.getText());
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    getInfoButton.showIcon();
                                    // The DAO update runs inside the main-thread runnable, after
                                    // the bank call returned without exception.
                                    HamrahBankSinaApplication.getInstance().getDatabase().cardDao().update(card);
                                    realBalanceText.setText(card.getBalance());
                                    availBalanceText.setText(card.getAvailableBalance() + " " + "ریال");
                                    AppUtils.showMessageRes(getActivity(), R.string.card_updated, Toast.LENGTH_SHORT);
                                    // Resets the dynamic-password button once the card info has
                                    // been fetched.
                                    dynamicPassButton.reset();
                                }
                            });
                        } catch (final ConnectionException e) {
                            // On ConnectionException the button leaves the loading state and the
                            // exception's message is shown; nothing is written to the database.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    getInfoButton.showIcon();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay matched.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receives SMS only while the fragment is resumed. A code arriving while paused is not
        // seen.
        getActivity().registerReceiver(smsReceiver, smsFilter);

    }

    @Override
    public void onText(String text) {
        assert pinField != null;
        pinField.setText(text);
        AppUtils.logDebug("sms code card details received");
    }
}
