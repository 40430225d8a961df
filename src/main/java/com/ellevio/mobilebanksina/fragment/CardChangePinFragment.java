/*
 * Lets the user change the PIN of the card supplied by the host activity. The CVV2 and expiry
 * fields are prefilled by decrypting the card's stored values, and the button validates the five
 * fields in a fixed order. When all fields pass, a high-priority background task re-encrypts CVV2
 * and expiry into the card and calls BankService.changePin with the old and new PIN. Only on
 * success is the card saved through the card DAO; a ConnectionException just shows its message.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.CardDetailTabActivity;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public final class CardChangePinFragment extends BaseTabFragment {
    private SinaTextView cardNumberView;
    private SinaEditTextView pinField;
    private SinaEditTextView cvv2Field;
    private SinaEditTextView expDateField;
    private SinaEditTextView newPinField;
    private SinaEditTextView newPinRepeatField;
    private SinaButton changeButton;
    /**
     * Shared between the form and the background task, which writes the new encrypted CVV2 and
     * expiry into this object before the server call.
     */
    private CardRoom card;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_change_pin, container, false);
        this.cardNumberView = (SinaTextView) v.findViewById(R.id.card_number);
        this.cardNumberView = (SinaTextView) v.findViewById(R.id.card_number);
        this.pinField = (SinaEditTextView) v.findViewById(R.id.pin);
        this.newPinField = (SinaEditTextView) v.findViewById(R.id.newpin);
        this.newPinRepeatField = (SinaEditTextView) v.findViewById(R.id.newpin2);
        this.cvv2Field = (SinaEditTextView) v.findViewById(R.id.cvv2);
        this.expDateField = (SinaEditTextView) v.findViewById(R.id.expdate);
        this.changeButton = (SinaButton) v.findViewById(R.id.button);
        // The host must be a CardDetailTabActivity; the card comes from its getCard().
        this.card = ((CardDetailTabActivity) getActivity()).getCard();
        cardNumberView.setText(this.card.getPan());
        cardNumberView.setTextColor(getResources().getColor(android.R.color.black));
        pinField.setIcon(R.drawable.pin);
        pinField.applyIconStyle(getContext(), R.color.iconColor1);
        pinField.setHint(getString(R.string.pin));
        pinField.showPasswordToggle();
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        newPinField.setIcon(R.drawable.pin);
        newPinField.applyIconStyle(getContext(), R.color.iconColor1);
        newPinField.setHint(getString(R.string.newpin));
        newPinField.showPasswordToggle();
        newPinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        newPinRepeatField.setIcon(R.drawable.pin);
        newPinRepeatField.applyIconStyle(getContext(), R.color.iconColor1);
        newPinRepeatField.setHint(getString(R.string.newpin2));
        newPinRepeatField.showPasswordToggle();
        newPinRepeatField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2Field.setIcon(R.drawable.cvv2);
        cvv2Field.applyIconStyle(getContext(), R.color.iconColor1);
        cvv2Field.setHint(getString(R.string.cvv2));
        cvv2Field.showPasswordToggle();
        cvv2Field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The card stores CVV2 and expiry in encrypted form, so they are decrypted with
        // decryptDbValue for display. They are encrypted again with encryptDbValue before being
        // written back.
        cvv2Field.setText(AppUtils.decryptDbValue(this.card.getCvv2()));
        cvv2Field.setInfo(getString(R.string.cvv2_info));
        cvv2Field.resetInfoTypeface();
        // Together with the at-least-three check in the click handler, this limits CVV2 to three
        // or four characters.
        cvv2Field.setMax(4);
        expDateField.setIcon(R.drawable.expdate);
        expDateField.applyIconStyle(getContext(), R.color.iconColor1);
        expDateField.setHint(getString(R.string.expdate));
        expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateField.enableDollarInput();
        expDateField.setText(AppUtils.decryptDbValue(this.card.getExpireDate()));
        expDateField.setInfo(getString(R.string.expdate_info));
        changeButton.setIcon(R.drawable.confirm);
        changeButton.tintIcon(getContext(), R.color.iconColorWhite);
        changeButton.setText(getString(R.string.change_pin));
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!changeButton.isEnabled())
                    return;
                // Checks stop at the first failing field, which gets the error, and nothing is
                // sent. For example, a four-digit old PIN fails here, even if the new PINs also do
                // not match.
                if (pinField.getText().length() < 5) {
                    pinField.setError(getString(R.string.error_password_length));
                    return;
                }
                if (cvv2Field.getText().length() < 3) {
                    cvv2Field.setError(getString(R.string.error_cvv2));
                    return;
                }
                // Expiry must be exactly five characters as typed. Any non-digit characters among
                // them are removed by stripNonDigits before the value is encrypted.
                if (expDateField.getText().length() != 5) {
                    expDateField.setError(getString(R.string.error_expdate));
                    return;
                }
                if (newPinField.getText().length() < 5) {
                    newPinField.setError(getString(R.string.error_password_length));
                    return;
                }
                if (newPinRepeatField.getText().length() < 5) {
                    newPinRepeatField.setError(getString(R.string.error_password_length));
                    return;
                }
                // Both new-PIN fields must be identical as typed; the length checks above have
                // already required each to be at least five characters.
                if (!newPinField.getText().equals(newPinRepeatField.getText())) {
                    newPinRepeatField.setError(getString(R.string.error_repeate_pass));
                    return;
                }
                changeButton.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        // The card object is updated before changePin runs and whatever its
                        // result. It is written to the database only on the success path.
                        card.setCvv2(AppUtils.encryptDbValue(cvv2Field.getText()));
                        card.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expDateField.getText())));
                        try {
                            // The old and new PIN are passed as the fields' plain text, read on
                            // the background thread.
                            BankService.getInstance(getActivity()).changePin(card, pinField
                                            .getText(),
                                    newPinField.getText());
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    changeButton.showIcon();
                                    // Persists the card with the CVV2 and expiry set above, so the
                                    // next prefill of this form shows the values just used.
                                    HamrahBankSinaApplication.getInstance().getDatabase().cardDao().update(card);
                                    AppUtils.showMessageRes(getActivity(), R.string.card_updated, Toast.LENGTH_SHORT);
                                }
                            });
                        } catch (final ConnectionException e) {
                            // On failure the in-memory card keeps the new CVV2 and expiry, but the
                            // database row is not updated.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    changeButton.showIcon();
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
}
