/*
 * Runs a card-to-card transfer screen: the user picks a source card, then either types another
 * person's card number or picks one of their own cards from a second spinner, enters CVV2, expiry
 * and amount, and confirms. setCards stores copies of the card lists and, 200 ms later, onConfirm
 * either offers to open the cards screen when the list is empty or builds one adapter shared by
 * both spinners. The confirm button validates the form, looks up the destination owner on a
 * high-priority background task, then shows a confirmation dialog where a PIN is entered,
 * optionally after requesting a dynamic pass. Submitting that dialog performs the transfer in the
 * background, then on the main thread shows a report dialog with save-to-contact actions, clears
 * the form and writes the source card's encrypted CVV2 and expiry to the database. pinView and
 * dynamicPassButton are bound only inside that confirmation dialog, so setPinText works only after
 * one has been shown.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.ellevio.mobilebanksina.listener.SmsCodeCallback;
import com.ellevio.mobilebanksina.model.CardOrDepOwnerBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.SMSCodeTransactionType;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the ConfirmCallback whose onConfirm fills the spinners once setCards has supplied the
 * cards. All view fields except pinView and dynamicPassButton are bound in onCreateView; those two
 * come from the confirmation dialog each time it opens.
 */
public final class TransferCardToCardFragment extends BaseTabFragment implements ConfirmCallback
{
    /**
     * Destination input used only when the toOthers segment is checked. Its value may contain
     * spaces, and every reader removes them with replace(" ", "") before comparing or sending it;
     * no other characters are removed from it.
     */
    private SinaCardFavoriteEditTextView destCardEdit;
    /**
     * Source card picker. Its selected CardRoom is read by every validation, and that same object
     * has its CVV2 and expiry overwritten before the transfer and is later saved.
     */
    private SinaSpinnerView cardSpinner;
    /**
     * Segment group holding toOthers and toMe. Its checked id decides which destination view is
     * read; when neither id is checked the destination number stays null and the mobile transfer
     * path is taken.
     */
    private SegmentedGroup typeGroup;
    /**
     * Destination picker for the toMe segment. It is given the same CardAdapter instance as
     * cardSpinner, so both show the same cards in the same order.
     */
    private SinaSpinnerView destCardSpinner;
    /**
     * Amount input; its text can hold grouping commas, which are stripped wherever the amount is
     * sent.
     */
    private SinaEditTextView amountView;
    private SinaButton confirmButton;
    /**
     * Bound from the confirmation dialog, not from the fragment layout, so it stays null until the
     * first confirmation dialog is shown and is rebound to the newest dialog's field each time one
     * opens.
     */
    private SinaEditTextView pinView;
    private SinaEditTextView cvv2View;
    private SinaEditTextView expDateView;
    /**
     * Also bound from the confirmation dialog; it sends the dynamic pass request and is reset
     * after a successful transfer.
     */
    private SinaButtonDynamicPass dynamicPassButton;
    /**
     * Target of the delayed focus request made in onResume.
     */
    private LinearLayout                  focusLayout;
    /**
     * Copy of the list given to setCards; onConfirm reads its size, so setCards has to run before
     * onConfirm is reached.
     */
    private List<CardRoom>                cards;
    /**
     * Labels passed together with cards to CardAdapter; also a copy made in setCards.
     */
    private List<String>                  cardLabels;
    /**
     * Optional listener told before each dynamic pass request; when null the request is sent
     * without telling anyone.
     */
    private SmsCodeCallback               otpListener;
    /**
     * Owner name from the most recent destination lookup; read later by the report dialog's
     * new-contact action. Starts as an empty string.
     */
    private String                        ownerName = "";


    /**
     * Inflates the layout, binds and styles the input views and wires the confirm button. The
     * spinners get no adapter here; that happens in initCardSpinners once cards have arrived.
     */
    @Override public View onCreateView (LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_card_to_card, container, false);

        cardSpinner = view.findViewById(R.id.card_spinner);
        destCardSpinner = view.findViewById(R.id.card_dest);
        typeGroup = view.findViewById(R.id.radioType);
        amountView = view.findViewById(R.id.amount);
        confirmButton = view.findViewById(R.id.button);
        cvv2View = view.findViewById(R.id.cvv2);
        expDateView = view.findViewById(R.id.expdate);
        destCardEdit = view.findViewById(R.id.card_dest_edittext);

        // Destination field gets the card icon, the destination label and bank lookup.
        destCardEdit.setIcon(R.drawable.card_detail);
        destCardEdit.tintIcon(getContext(), R.color.iconColor1);
        destCardEdit.setText(getString(R.string.dest_card));
        destCardEdit.enableBankLookup();

        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        cardSpinner.setText(getString(R.string.from_card));

        destCardSpinner.setIcon(R.drawable.card_detail);
        destCardSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        destCardSpinner.setText(getString(R.string.dest_card));

        amountView.setIcon(R.drawable.amount);
        amountView.applyIconStyle(getContext(), R.color.iconColor1);
        amountView.setHint(getString(R.string.amount));
        // The amount text may carry grouping commas, so every place that sends it calls
        // replaceAll(",", ""), for example "1,250,000" becomes "1250000"; the confirmation dialog
        // shows the text unchanged.
        amountView.setupAmountInput();
        amountView.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountView.setHumanReadable(true);

        cvv2View.setIcon(R.drawable.cvv2);
        cvv2View.applyIconStyle(getContext(), R.color.iconColor1);
        cvv2View.setHint(getString(R.string.cvv2));
        cvv2View.showPasswordToggle();
        // CVV2 is a numeric password field. setMax is called with 4 and the confirm check refuses
        // fewer than 3 characters, so 3 or 4 characters pass.
        cvv2View.setInputType(InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2View.setInfo(getString(R.string.cvv2_info));
        cvv2View.showPasswordToggle();
        cvv2View.setMax(4);

        // Expiry only has to be non-empty to pass the confirm check; before it is encrypted,
        // stripNonDigits keeps its digits only.
        expDateView.setIcon(R.drawable.expdate);
        expDateView.applyIconStyle(getContext(), R.color.iconColor1);
        expDateView.setHint(getString(R.string.expdate));
        expDateView.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateView.setInfo(getString(R.string.expdate_info));
        expDateView.enableDollarInput();

        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
        confirmButton.setText(getString(R.string.confirm_destination));

        // toOthers is checked before the segment listener exists, since that listener is attached
        // in initCardSpinners, so this call does not run the visibility switch.
        typeGroup.check(R.id.toOthers);

        // Checks run in a fixed order: button enabled, CVV2 length, expiry non-empty, a source
        // card selected, the destination for the checked segment, then amount. The first failure
        // sets an error or shows a toast and returns, so one tap reports one problem.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!confirmButton.isEnabled()) {
                    return;
                }
                // Length check only, for example "12" fails while "123" and "1234" pass.
                if (cvv2View.getText().length() < 3) {
                    cvv2View.setError(getString(R.string.error_cvv2));
                    return;
                }
                if (expDateView.getText().length() <= 0) {
                    expDateView.setError(getString(R.string.error_empty));
                    return;
                }
                // destCardSpinner shares cardSpinner's adapter, so this also covers the toMe
                // destination.
                if (cardSpinner.getSelectedItem() == null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.card_select), Toast.LENGTH_LONG);
                    return;
                }
                // For toOthers only spaces are removed from the typed value, while the source PAN
                // goes through stripNonDigits; equal strings mean the user typed the source card
                // itself. Example: typed "1111 2222 3333 4444" becomes "1111222233334444", which
                // matches a source PAN with those digits, so error_dest_host is shown.
                if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                    String destiationCard = destCardEdit.getValue().replace(" ", "");
                    if (destiationCard == null || destiationCard.length() <= 0) {
                        destCardEdit.setError(getString(R.string.error_empty_destination));
                        return;
                    }
                    if (destiationCard.equalsIgnoreCase(
                            AppUtils.stripNonDigits(((CardRoom)cardSpinner.getSelectedItem()).getPan()))) {
                        destCardEdit.setError(getString(R.string.error_dest_host));
                        return;
                    }
                } else if (typeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                    // For toMe the destination comes from the second spinner, which shares the
                    // adapter. With exactly one card both spinners sit on that card, so this
                    // same-card check refuses the transfer.
                    String destiationCard = AppUtils.stripNonDigits(((CardRoom)destCardSpinner.getSelectedItem()).getPan());
                    if (destiationCard == null || destiationCard.length() <= 0) {
                        AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                        return;
                    }
                    if (destiationCard.equalsIgnoreCase(
                            AppUtils.stripNonDigits(((CardRoom)cardSpinner.getSelectedItem()).getPan()))) {
                        AppUtils.showMessage(getActivity(), getString(R.string.error_dest_host), Toast.LENGTH_LONG);
                        return;
                    }
                }
                // Amount must be non-empty; its value is not range-checked here.
                if (amountView.getText().length() <= 0) {
                    amountView.setError(getString(R.string.error_empty));
                    return;
                }
                // Both the success path and the ConnectionException path of the task below call
                // showText to end this loading state.
                confirmButton.showLoading();
                // Owner lookup runs on a high-priority background task; its result and any
                // ConnectionException are handed back with Tasks.runOnMainThread for the UI work.
                Tasks.submitHigh(new PriorityTask() {
                    @Override public void run() {
                        // Kept final so the dialog, transfer and contact callbacks below can
                        // capture it; it is worked out from the same segment check as the
                        // validation.
                        final String destCardNumber;
                        if (typeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                            destCardNumber = AppUtils.stripNonDigits(
                                    ((CardRoom)destCardSpinner.getSelectedItem()).getPan());
                        } else if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                            destCardNumber = destCardEdit.getValue().replace(" ", "");
                        } else {
                            // Null when neither segment is checked; later this chooses
                            // transferCardToCardWithMobile, the MOBILE contact type and a null
                            // contact value.
                            destCardNumber = null;
                        }

                        // The selected CardRoom is changed in place: its CVV2 and expiry become
                        // encrypted copies of the typed values. They reach the database only
                        // through the update after a successful transfer. setCards copied the list
                        // but not its elements, so this is the same object the caller passed in.
                        final CardRoom fromCard = (CardRoom)cardSpinner.getSelectedItem();
                        fromCard.setCvv2(AppUtils.encryptDbValue(cvv2View.getText()));
                        // Example: an expiry typed as "12-34" is reduced to "1234" and then
                        // encrypted.
                        fromCard.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expDateView.getText())));
                        // Commas removed once here; the submit task reuses amountStr.
                        final String       amountStr = amountView.getText().replaceAll(",", "");

                        try {
                            // An empty string stands in when no destination number was resolved;
                            // the second argument is true, as in both transfer calls.
                            CardOrDepOwnerBean bean = BankService.getInstance(getActivity())
                                    .getCardOwner(destCardNumber == null ? "" : destCardNumber, true);
                            // Everything in this runnable runs on the main thread and builds the
                            // confirmation dialog from the lookup result.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override public void run() {
                                    // Ends the confirm button's loading state before the dialog
                                    // appears.
                                    confirmButton.showText();
                                    Dialog dialog = AppUtils.createDialog(getActivity(),
                                                                          R.layout.dialog_confirm_with_bank_with_otp,
                                                                          false);
                                    SinaTextView fromTextView = dialog.findViewById(R.id.fromTextView);
                                    SinaTextView toTextView = dialog.findViewById(R.id.toTextView);

                                    SinaTextView toName = dialog.findViewById(R.id.toNameTextView);

                                    SinaTextView amountTextView = dialog.findViewById(R.id.amount);
                                    SinaTextView bankName = dialog.findViewById(R.id.bank_name);
                                    ImageView    bankLogo = dialog.findViewById(R.id.bank_logo);
                                    SinaTextView saveCard = dialog.findViewById(R.id.save_card);
                                    // Rebinds the pinView and dynamicPassButton fields to this
                                    // dialog's views; setPinText writes into whichever dialog was
                                    // bound last.
                                    pinView = dialog.findViewById(R.id.pin);
                                    dynamicPassButton = dialog.findViewById(R.id.dynamicPass);
                                    pinView.setIcon(R.drawable.pin);
                                    pinView.applyIconStyle(getContext(), R.color.iconColor1);
                                    pinView.setHint(getString(R.string.pin));
                                    pinView.showPasswordToggle();
                                    pinView.setInputType(InputType.TYPE_CLASS_NUMBER |
                                                                 InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                                    dynamicPassButton.setText(
                                            getString(R.string.get_dynamic_pass));
                                    // Re-runs the destination and amount checks of the confirm
                                    // button, but not the CVV2, expiry or source-selected checks,
                                    // since the form behind the dialog can still change before the
                                    // pass is requested.
                                    dynamicPassButton
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override public void onClick(View v) {
                                                    if (!dynamicPassButton.isEnabled()) {
                                                        return;
                                                    }
                                                    if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                                                        String destiationCard =
                                                                destCardEdit.getValue().replace(" ", "");
                                                        if (destiationCard == null || destiationCard
                                                                .length() <= 0) {
                                                            destCardEdit.setError(getString(R.string.error_empty_destination));
                                                            return;
                                                        }
                                                        if (destiationCard.equalsIgnoreCase(
                                                                AppUtils.stripNonDigits(((CardRoom)cardSpinner
                                                                        .getSelectedItem()).getPan()))) {
                                                            destCardEdit.setError(getString(R.string.error_dest_host));
                                                            return;
                                                        }
                                                    } else if (typeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                                                        String destiationCard =
                                                                AppUtils.stripNonDigits(((CardRoom)destCardSpinner
                                                                        .getSelectedItem()).getPan());
                                                        if (destiationCard == null || destiationCard
                                                                .length() <= 0) {
                                                            AppUtils.showMessage(getActivity(),
                                                                       getString(R.string.error_empty_destination),
                                                                       Toast.LENGTH_LONG);
                                                            return;
                                                        }
                                                        if (destiationCard.equalsIgnoreCase(
                                                                AppUtils.stripNonDigits(((CardRoom)cardSpinner
                                                                        .getSelectedItem()).getPan()))) {
                                                            AppUtils.showMessage(getActivity(),
                                                                       getString(R.string.error_dest_host),
                                                                       Toast.LENGTH_LONG);
                                                            return;
                                                        }
                                                    }
                                                    if (amountView.getText().length() <= 0) {
                                                        amountView.setError(getString(R.string.error_empty));
                                                        return;
                                                    }
                                                    // Resolves the destination the same way the
                                                    // background task did; it stays null when neither
                                                    // segment is checked.
                                                    String destinationCard = null;
                                                    if (typeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                                                        destinationCard =
                                                                AppUtils.stripNonDigits(((CardRoom)destCardSpinner
                                                                        .getSelectedItem()).getPan());
                                                    } else if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                                                        destinationCard =
                                                                destCardEdit.getValue().replace(" ", "");
                                                    }
                                                    // When a listener is set it is told first, with
                                                    // SMS_OTP and CARD_TO_CARD, and only then is the
                                                    // request sent.
                                                    if (otpListener != null) {
                                                        otpListener.onSmsCodeRequested(
                                                                SMSCodeType.SMS_OTP,
                                                                SMSCodeTransactionType.CARD_TO_CARD);
                                                    }
                                                    CardRoom selectedCard =
                                                            (CardRoom)cardSpinner.getSelectedItem();
                                                    // Arguments are the source card, the amount without
                                                    // commas, TRANSFER_TO as a string, PAN as the OTP
                                                    // parameter name, the destination (possibly null),
                                                    // the result callback and false.
                                                    dynamicPassButton.requestDynamicPass(selectedCard, amountView
                                                                    .getText().replaceAll(",", ""),
                                                                        DynamicPassType.TRANSFER_TO
                                                                                .toString(),
                                                                        OTPParameterType.PAN.name(),
                                                                        destinationCard,
                                                                        new DynamicPassCallback() {
                                                                            @Override
                                                                            public void onSuccess() {
                                                                                // The success message is shown straight from the
                                                                                // callback.
                                                                                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                                                                            }

                                                                            @Override
                                                                            public void onError(
                                                                                    final ConnectionException ex1) {
                                                                                // The error message is posted with
                                                                                // Tasks.runOnMainThread using getContext before it
                                                                                // is shown.
                                                                                Tasks.runOnMainThread(
                                                                                        getContext(),
                                                                                        new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                AppUtils.showMessage(getActivity(), ex1.getMessage(), Toast.LENGTH_LONG);
                                                                                            }
                                                                                        });
                                                                            }

                                                                        },
                                                                        false);
                                                }
                                            });
                                    // The save-card row gets its label and unchecked box, but it
                                    // is set to GONE below, so its toggle cannot be reached while
                                    // hidden.
                                    saveCard.setText(R.string.add_to_favs);
                                    // One-element array used as a mutable flag, because the
                                    // anonymous listener may only capture effectively final
                                    // locals; each tap flips it and the checkbox mirrors the new
                                    // value.
                                    final boolean[] saveCardChecked = {false};
                                    final CheckBox  saveCardCheckbox;
                                    saveCardCheckbox = dialog.findViewById(R.id.checkBox);
                                    LinearLayout saveCardLayout =
                                            dialog.findViewById(R.id.saveCardLayout);
                                    saveCardCheckbox.setChecked(false);
                                    saveCardLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override public void onClick(View v) {
                                            saveCardChecked[0] = !saveCardChecked[0];
                                            saveCardCheckbox.setChecked(saveCardChecked[0]);
                                        }
                                    });
                                    saveCardLayout.setVisibility(View.GONE);
                                    // getBankNameFromCard always receives a non-null argument: a fixed
                                    // prefix is used when destCardNumber is null. A null result
                                    // shows the "unknown" text and leaves bankLogo unset.
                                    String bankNameStr = AppUtils.getBankNameFromCard(
                                            destCardNumber == null ? "627381" : destCardNumber);
                                    if (bankNameStr == null) {
                                        bankName.setText(getString(R.string.unknown));
                                    } else {
                                        // A known bank name is shown after a fixed prefix, and the
                                        // same name selects the logo through getBankIcon.
                                        bankName.setText("بانک " + bankNameStr);
                                        bankLogo.setImageResource(
                                                AppUtils.getBankIcon(bankNameStr));
                                    }
                                    // The source is shown as its stored PAN; the destination goes
                                    // through spaceEvery4, and a null destination sets the text to
                                    // null.
                                    fromTextView.setText(fromCard.getPan());
                                    toTextView.setText(destCardNumber == null ? null :
                                            AppUtils.spaceEvery4(destCardNumber));
                                    // The owner name is kept in a field because the report's
                                    // createNewContact callback passes it to saveContactWithDetail after
                                    // this runnable has returned.
                                    ownerName = bean.getPanDepOwnerName();
                                    toName.setText(bean.getPanDepOwnerName());
                                    // Amount is shown as typed, commas included, followed by the
                                    // rial label.
                                    amountTextView.setText(amountView.getText() + " " + getString(R.string.rial));

                                    // Cancel closes the dialog through AppUtils.dismissDialog and
                                    // leaves the form values and the changed fromCard as they are,
                                    // unsaved.
                                    final SinaButton returnButton = dialog.findViewById(R.id.returnButton);
                                    returnButton.setBackground(R.drawable.background_rect11);
                                    returnButton.setText(getString(R.string.cancel));
                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                        @Override public void onClick(View v) {
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                                    final SinaButton submitButton =
                                            dialog.findViewById(R.id.submitButton);
                                    submitButton.setIcon(R.drawable.confirm);
                                    submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                                    submitButton.setText(getString(R.string.confirm));
                                    // Submit checks that the button is enabled and the PIN is long
                                    // enough, then shows loading and runs the transfer on a
                                    // high-priority background task.
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override public void onClick(View v) {
                                            if (!submitButton.isEnabled()) {
                                                return;
                                            }
                                            // At least 5 characters are required, for example
                                            // "1234" is refused and "12345" passes.
                                            if (pinView.getText().length() < 5) {
                                                pinView.setError(getString(R.string.error_password_length));
                                                return;
                                            }
                                            submitButton.showLoading();
                                            // The PIN is read here on the main thread and captured
                                            // as a final local, so the background task does not
                                            // read pinView.
                                            final String pin = pinView.getText();
                                            Tasks.submitHigh(new PriorityTask() {
                                                @Override public void run() {
                                                    try {
                                                        Pair pair;
                                                        // A non-null destination uses transferToCard; a null
                                                        // one uses transferCardToCardWithMobile with an
                                                        // empty number and a null last argument. Both
                                                        // receive the same source card, amountStr, PIN,
                                                        // false flag and the owner name read from toName.
                                                        if (destCardNumber != null) {
                                                            pair = BankService.getInstance(getActivity())
                                                                    .transferToCard(fromCard, true,
                                                                                                                destCardNumber, amountStr, pin, false,
						                                    toName.getText().toString());
                                                        } else {
                                                            pair = BankService.getInstance(getActivity())
                                                                    .transferCardToCardWithMobile(fromCard, true,
                                                                       "", amountStr, pin, false, toName.getText().toString(), null);
                                                        }
                                                        // A contact save is offered only for transfers to
                                                        // another person's card (not toMe), and only when
                                                        // hasSavedContactDetail returns false for the destination. When
                                                        // destCardNumber is null, hasSavedContactDetail is called with
                                                        // null.
                                                        final boolean saveContact =
                                                                typeGroup.getCheckedRadioButtonId() != R.id.toMe && (destCardNumber != null ?
                                                                                                                                                                                                                                                                                                                                                                                        !hasSavedContactDetail(destCardNumber) :
                                                                                                                                                                                                                                                                                                                                                                                        !hasSavedContactDetail(
                                                                                                                                                                                                                                                                                                                                                                                                    null));
                                                        // Copied into a final local so the main-thread
                                                        // runnable below can capture it.
                                                        final Pair pair1 =
                                                                pair;
                                                        // On the main thread the steps run in order: close
                                                        // the confirmation dialog, open the report dialog,
                                                        // wire its contact actions and key handling, clear
                                                        // the form, then save the source card.
                                                        Tasks.runOnMainThread(getActivity(),
                                                                              new Runnable() {
                                                                                  @Override
                                                                                  public void run() {
                                                                                      // Closes the confirmation dialog before the report
                                                                                      // dialog is created.
                                                                                      AppUtils
                                                                                              .dismissDialog(getActivity());
                                                                                      final
                                                                                      Dialog dialog1 =
                                                                                              AppUtils
                                                                                                      .createDialog(
                                                                                                              getActivity(),
                                                                                                              R.layout.dialog_report_with_contact,
                                                                                                              true);
                                                                                      // pair1.second is cast to a raw List and passed with
                                                                                      // saveContact; the ActionRegistry supplies the two
                                                                                      // ways of saving the destination.
                                                                                      AppUtils
                                                                                              .setupSaveContactDialog(getActivity(),
                                                                                                                         dialog1,
                                                                                                                         (List) pair1.second,
                                                                                                                         saveContact,
                                                                                                                         new ActionRegistry() {
                                                                                              @Override
                                                                                              public void createNewContact(
                                                                                                      final DoneCallback doneCallback) {
                                                                                                  // New contact: named with ownerName, typed CARD when
                                                                                                  // a destination card number exists and MOBILE
                                                                                                  // otherwise, with the spaced card number or null as
                                                                                                  // the value. The extra DoneCallback calls
                                                                                                  // destCardEdit.applyType only for card destinations.
                                                                                                  saveContactWithDetail(
                                                                                                          ownerName,
                                                                                                          destCardNumber != null ?
                                                                                                                  ContactDetailRoom
                                                                                                                          .ContactDetailType
                                                                                                                          .CARD.name() :
                                                                                                                  ContactDetailRoom
                                                                                                                          .ContactDetailType
                                                                                                                          .MOBILE.name(),
                                                                                                          destCardNumber !=
                                                                                                                  null ?
                                                                                                                  AppUtils.spaceEvery4(
                                                                                                                          destCardNumber) :
                                                                                                                  null,
                                                                                                          doneCallback,
                                                                                                          new DoneCallback() {
                                                                                                              @Override
                                                                                                              public void onDone() {
                                                                                                                  if (destCardNumber
                                                                                                                          !=
                                                                                                                          null) {
                                                                                                                      destCardEdit
                                                                                                                              .applyType();
                                                                                                                  }
                                                                                                              }
                                                                                                          });
                                                                                              }

                                                                                              @Override
                                                                                              public void saveToExistingContact(
                                                                                                      DoneCallback
                                                                                                              doneCallback) {
                                                                                                  // Existing contact: the same type and value rules as
                                                                                                  // a new contact, without a name, and the same
                                                                                                  // applyType step for card destinations.
                                                                                                  chooseContactForDetail(
                                                                                                          destCardNumber != null ?
                                                                                                                  ContactDetailRoom
                                                                                                                          .ContactDetailType
                                                                                                                          .CARD.name() :
                                                                                                                  ContactDetailRoom
                                                                                                                          .ContactDetailType
                                                                                                                          .MOBILE.name(),
                                                                                                          destCardNumber != null ?
                                                                                                                  AppUtils.spaceEvery4(destCardNumber) :
                                                                                                                  null,
                                                                                                          doneCallback,
                                                                                                          new DoneCallback() {
                                                                                                              @Override
                                                                                                              public void onDone() {
                                                                                                                  if (destCardNumber != null) {
                                                                                                                      destCardEdit.applyType();
                                                                                                                  }
                                                                                                              }
                                                                                                          });
                                                                                              }
                                                                                          });
                                                                                      // onKey returns true for every key, so the report
                                                                                      // dialog consumes all key events; back additionally
                                                                                      // dismisses dialog1 and then calls
                                                                                      // AppUtils.dismissDialog.
                                                                                      dialog1.setOnKeyListener(
                                                                                              new DialogInterface
                                                                                                      .OnKeyListener() {
                                                                                                  @Override
                                                                                                  public
                                                                                                  boolean
                                                                                                  onKey(
                                                                                                          DialogInterface
                                                                                                                  dialog,
                                                                                                          int keyCode,
                                                                                                          KeyEvent event) {
                                                                                                      if (
                                                                                                              keyCode ==
                                                                                                                      KeyEvent.KEYCODE_BACK) {
                                                                                                          dialog1
                                                                                                                  .dismiss();
                                                                                                          AppUtils.dismissDialog(getActivity());
                                                                                                      }
                                                                                                      return true;
                                                                                                  }
                                                                                              });
                                                                                      // Clears the destination, PIN, CVV2, expiry, dynamic
                                                                                      // pass and amount. The source selection and the
                                                                                      // checked segment stay as they were, and the typed
                                                                                      // CVV2 and expiry still live, encrypted, inside
                                                                                      // fromCard.
                                                                                      destCardEdit.clearText();
                                                                                      pinView.setText("");
                                                                                      cvv2View.setText("");
                                                                                      expDateView.setText("");
                                                                                      dynamicPassButton.reset();
                                                                                      amountView.setText("");
                                                                                      // Persists fromCard with the encrypted CVV2 and
                                                                                      // expiry set before the transfer; this is reached
                                                                                      // only after the transfer call returned without a
                                                                                      // ConnectionException.
                                                                                      HamrahBankSinaApplication
                                                                                              .getInstance()
                                                                                              .getDatabase()
                                                                                              .cardDao()
                                                                                              .update(fromCard);
                                                                                  }
                                                                              });
                                                    } catch (final ConnectionException ex) {
                                                        // On a failed transfer the confirmation dialog stays
                                                        // open: the message is shown, submit leaves its
                                                        // loading state and return is enabled, so the user
                                                        // can retry or cancel; fromCard keeps its changed
                                                        // values in memory without being saved.
                                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                                                submitButton.showText();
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
                        } catch (final ConnectionException ex) {
                            // On a failed owner lookup no dialog is created; only the confirm
                            // button is restored and the message shown.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override public void run() {
                                    confirmButton.showText();
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        // Bound after the click wiring; onResume uses it.
        focusLayout = view.findViewById(R.id.getFocus);

        return view;
    }

    /**
     * Moves focus onto focusLayout.
     */
    private void focusInput() {
        focusLayout.requestFocus();
    }

    /**
     * onCreateView runs before onResume in the fragment lifecycle, so focusLayout is bound by the
     * time the 250 ms delayed request on the main looper runs.
     */
    @Override public void onResume () {
        super.onResume();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                focusInput();
            }
        }, 250);
    }

    /**
     * Returns early when the fragment has no activity, because the adapter needs one. Builds a
     * single adapter and gives it to both spinners, so the same card order and selection indexes
     * apply to both.
     */
    private void initCardSpinners(){
        if (getActivity() == null) {
            return;
        }
        CardAdapter cardAdapter =
                new CardAdapter(getActivity(), R.layout.row_spinner, cards, cardLabels);
        cardSpinner.setAdapter(cardAdapter);
        // Selects the first card only when the adapter has any.
        if (cardAdapter.getCount() > 0) {
            cardSpinner.setSelection(0);
        }
        cardSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        // Each source selection refills CVV2 and expiry with the card's decrypted
                        // stored values, replacing whatever was typed.
                        CardRoom card = (CardRoom)parent.getItemAtPosition(position);
                        cvv2View.setText(AppUtils.decryptDbValue(card.getCvv2()));
                        expDateView.setText(AppUtils.decryptDbValue(card.getExpireDate()));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Covers the case where toMe is already checked when the spinners are built, since the
        // segment listener below only reacts to later changes.
        if (typeGroup.getCheckedRadioButtonId() == R.id.toMe) {
            destCardSpinner.setAdapter(cardAdapter);
            // With two or more cards the destination starts on the second card so source and
            // destination differ, for example with three cards the source is index 0 and the
            // destination index 1. With one card no selection is made, and the confirm checks
            // refuse the matching pair.
            if (cardAdapter.getCount() > 1) {
                destCardSpinner.setSelection(1);
            }
        }
        // Switching segments swaps which destination view is shown. INVISIBLE keeps each hidden
        // view's space in the layout. Each switch to toMe reattaches the shared adapter and again
        // selects index 1 when there are at least two cards.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.toMe) {
                    destCardEdit.setVisibility(View.INVISIBLE);
                    destCardSpinner.setVisibility(View.VISIBLE);
                    if (cardAdapter != null) {
                        destCardSpinner.setAdapter(cardAdapter);
                        if (cardAdapter.getCount() > 1) {
                            destCardSpinner.setSelection(1);
                        }
                    }
                } else if (checkedId == R.id.toOthers) {
                    destCardEdit.setVisibility(View.VISIBLE);
                    destCardSpinner.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    /**
     * Reached from setCards through a 200 ms delayed post; returns when the fragment has no
     * activity.
     */
    @Override public void onConfirm () {
        if (getActivity() == null) {
            return;
        }
        // With no cards the spinners are left without an adapter and a dialog is posted instead,
        // offering to open the cards screen.
        if (cards.size() == 0) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override public void run() {
                    final Dialog dialog =
                            AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    ((SinaTextView)dialog.findViewById(R.id.delete_title))
                            .setText(getString(R.string.no_card_title));
                    ((SinaTextView)dialog.findViewById(R.id.delete_desc))
                            .setText(getString(R.string.card_select));
                    // yes gets color8, dismisses the dialog and opens CardsFragment with a
                    // "position" argument of 1 under the cards title.
                    final SinaTextView yes = dialog.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView no = dialog.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            CardsFragment cardsFragment = new CardsFragment();
                            Bundle           bundle = new Bundle();
                            bundle.putInt("position", 1);
                            cardsFragment.setArguments(bundle);
                            showFragment(cardsFragment, getString(R.string.cards));
                        }
                    });
                    // no only dismisses the dialog.
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        } else {
            // Runs on each onConfirm call that finds cards, so a later setCards rebuilds the
            // adapter and reattaches both listeners.
            initCardSpinners();
        }
    }
    /**
     * Stores the listener told before dynamic pass requests; passing null turns the notice off.
     */
    public void setOtpListener (SmsCodeCallback otpListener) {
        this.otpListener = otpListener;
    }

    /**
     * Needs a confirmation dialog to have been shown, since pinView is bound only there; the text
     * goes into the most recently bound PIN field.
     */
    public void setPinText (String pin) {
        assert pinView != null;
        pinView.setText(pin);
    }

    /**
     * Copies both lists, not the CardRoom objects inside them, so changes made to a selected card
     * are visible to the caller. onConfirm is posted to the main looper with a 200 ms delay
     * instead of being called directly.
     */
    public void setCards (List<CardRoom> cards, List<String> cardLabels) {
        this.cards = new ArrayList<>(cards);
        this.cardLabels = new ArrayList<>(cardLabels);
        new Handler(Looper.getMainLooper()).postDelayed(this::onConfirm, 200);
    }

    /**
     * Posted to the main thread; the null check skips the work when the views are not bound yet.
     * Only the destination, CVV2 and amount are cleared, while expiry, PIN and the dynamic pass
     * keep their state.
     */
    public void resetForm () {
        Tasks.runOnMainThread(getActivity(), new Runnable() {
            @Override public void run() {
                    if(destCardEdit != null){
                        destCardEdit.clearText();
                        cvv2View.setText("");
                    amountView.setText("");
                }
            }
        });
    }
}
