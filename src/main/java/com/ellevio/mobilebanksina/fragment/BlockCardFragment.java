/*
 * Builds a screen that blocks a bank card: the user picks or types a card number, may request a
 * one-time dynamic password for it, enters PIN, CVV2 and expiry, confirms in a dialog, and a
 * background task submits the request through BankService. onCreateView wires every widget and
 * click handler and keeps the views in fields that requestDynamicPass, showSaveCardDialog and the
 * submit task later read. Input is checked before any network call, the submit runs through
 * Tasks.submitHigh, and its success and failure updates are posted back with
 * Tasks.runOnMainThread. After a successful block the form is cleared and, if the card is not
 * already stored, the user is offered to save it as a favorite.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.CardServiceBlockCardBean;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

public final class BlockCardFragment extends BaseFragment {

    /**
     * Holds the card number as displayed, with spaces; checks use that form, while every request
     * and the saved favorite use it with spaces removed.
     */
    private SinaCardFavoriteEditTextView cardSpinner;
    private SinaButton blockButton;
    /**
     * Read only when the block is confirmed: cvv2 and expDate are reduced to digits before
     * sending, pin is sent as typed.
     */
    private SinaEditTextView pin, cvv2, expDate;
    private SinaButtonDynamicPass dynamicPass;

    /**
     * Sends the space-free card number with the fixed "1" argument and the
     * PASSWORD_CONFIRM_REQUEST type; the callback only reports the outcome and changes no field of
     * this fragment.
     */
    private void requestDynamicPass() {

        // get dynamic pass
        dynamicPass.requestDynamicPass(cardSpinner.getValue().replaceAll(" ", ""), "1",
                DynamicPassType.PASSWORD_CONFIRM_REQUEST.toString(), null, null, new DynamicPassCallback() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp),
                                1);
                    }

                    @Override
                    public void onError(final ConnectionException exception) {
                        // Unlike onSuccess, the error path posts its message through
                        // Tasks.runOnMainThread before touching the activity.
                        Tasks.runOnMainThread(getContext(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                            }
                        });
                    }
                }, true);
    }

    /**
     * Offers to store cardNumber as a card-service favorite; it is called after a successful block
     * with the number captured before the form was cleared.
     */
    private void showSaveCardDialog(final String cardNumber) {

        // A card already present under this number gets no dialog, so the same number is never
        // inserted twice from here.
        if (HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(cardNumber).size() > 0)
            return;

        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

        SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
        title.setText(getString(R.string.save_card));

        SinaTextView desc = (SinaTextView) dialog.findViewById(R.id.delete_desc);
        desc.setText(getString(R.string.save_card_desc));

        SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
        yes.setTextColor(getResources().getColor(R.color.color8));

        SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the number and the CARDSERVICE_CARD type carry data; the two other fields
                // are empty strings and the entry is marked with setSrc(true).
                FavoriteRoom favorite = new FavoriteRoom(cardNumber, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());

                favorite.setSrc(true);

                HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favorite);

                // Repeats the setType(3) call made when the view was built, now after the new
                // favorite has been inserted.
                cardSpinner.setType(3);

                AppUtils.dismissDialog(getActivity());
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    /**
     * Posts showMessage on a Handler bound to the calling thread's looper, so when called from
     * onCreateView the message appears about 100 ms later, after the view has been returned.
     */
    private void loadCardDelayed(final String message) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showMessage(message);
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 100 with RESULT_OK leads to a dynamic-password request; cancelled or
        // other results are ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            // request dynamic pass
            requestDynamicPass();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_card_service_block_card, container, false);

        // Scheduled before the views are bound; the 100 ms delay lets onCreateView finish first.
        loadCardDelayed(getString(R.string.card_services_tab16));

        cardSpinner = (SinaCardFavoriteEditTextView) view.findViewById(R.id.card_spinner);
        blockButton = (SinaButton) view.findViewById(R.id.button);
        pin = (SinaEditTextView) view.findViewById(R.id.pin);
        dynamicPass = (SinaButtonDynamicPass) view.findViewById(R.id.dynamicPass);
        cvv2 = (SinaEditTextView) view.findViewById(R.id.cvv2);
        expDate = (SinaEditTextView) view.findViewById(R.id.expdate);

        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.tintIcon(getContext(), R.color.iconColor1);
        cardSpinner.enableBankLookup();
        cardSpinner.setText(getString(R.string.sina_card));
        cardSpinner.setType(3);

        pin.setIcon(R.drawable.pin);
        pin.applyIconStyle(getContext(), R.color.iconColor1);
        pin.setHint(getString(R.string.pin));
        pin.showPasswordToggle();
        // Combining the number class with the password variation gives a numeric keypad whose
        // input is masked unless the toggle is used.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        cvv2.setIcon(R.drawable.cvv2);
        cvv2.applyIconStyle(getContext(), R.color.iconColor1);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.showPasswordToggle();
        cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.resetInfoTypeface();
        // Together with the length check in the block handler, this keeps CVV2 to three or four
        // characters.
        cvv2.setMax(4);

        expDate.setIcon(R.drawable.expdate);
        expDate.applyIconStyle(getContext(), R.color.iconColor1);
        expDate.setHint(getString(R.string.expdate));
        expDate.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDate.setInfo(getString(R.string.expdate_info));
        expDate.enableDollarInput();
        // Starts as "0000", so the empty-expiry check passes until the field is cleared after a
        // successful block.
        expDate.setText("0000");

        dynamicPass.setText(getString(R.string.get_dynamic_pass));
        dynamicPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A disabled button still receives clicks here, so the guard stops a second
                // request while one is pending.
                if (!dynamicPass.isEnabled())
                    return;

                if (cardSpinner.getValue().length() <= 0) {
                    cardSpinner.setError(getString(R.string.error_empty));
                    return;
                } else if (cardSpinner.getValue().length() != 19) {
                    cardSpinner.setError(getString(R.string.error_invalid_card_number));
                    return;
                }

                // request dynamic pass
                requestDynamicPass();
            }
        });

        blockButton.setIcon(R.drawable.confirm);
        blockButton.tintIcon(getContext(), R.color.iconColorWhite);
        blockButton.setText(getString(R.string.block_card_title));
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!blockButton.isEnabled())
                    return;

                // Checks run in a fixed order and stop at the first failure, so only one field
                // shows an error at a time: card empty, card length, card issuer, CVV2, expiry,
                // then PIN.
                if (cardSpinner.getValue().length() <= 0) {
                    cardSpinner.setError(getString(R.string.error_empty));
                    return;

                } else if (cardSpinner.getValue().length() != 19) {
                    cardSpinner.setError(getString(R.string.error_invalid_card_number));
                    return;

                } else if (!AppUtils.isSinaCard(cardSpinner.getValue().replace(" ", ""))) {
                    cardSpinner.setError(getString(R.string.error_card_not_sina));
                    return;

                } else if (cvv2.getText().length() < 3) {
                    cvv2.setError(getString(R.string.error_cvv2));
                    return;

                } else if (expDate.getText().length() <= 0) {
                    expDate.setError(getString(R.string.error_empty));
                    return;

                } else if (pin.getText().length() < 5) {
                    pin.setError(getString(R.string.error_password_length));
                    return;
                }

                // Nothing is sent until the user presses yes in this confirmation dialog; no just
                // closes it.
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.block_card_title));

                SinaTextView desc = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                // The card number is shown with its spaces removed and then regrouped by
                // spaceEvery4.
                desc.setText("\u0622\u06cc\u0627 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u06a9\u0627\u0631\u062a \n" + AppUtils.spaceEvery4(
                        cardSpinner.getValue().replaceAll(" ", "")) + "\n\u0645\u0633\u062f\u0648\u062f \u06af\u0631\u062f\u062f\u061f");

                SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                yes.setTextColor(getResources().getColor(R.color.color8));

                SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The loading state is set before the dialog closes and is undone with
                        // showIcon on both the success and the failure path.
                        blockButton.showLoadingKeepText();

                        AppUtils.dismissDialog(getActivity());

                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {

                                // The number is captured once so that clearing cardSpinner on
                                // success cannot change what is offered for saving.
                                final String cardNumber = cardSpinner.getValue().replaceAll(" ", "");

                                try {
                                    // Non-digit characters are removed from CVV2 and expiry, so
                                    // any separator typed or inserted in those fields never
                                    // reaches the bean.
                                    CardServiceBlockCardBean result = new CardServiceBlockCardBean(cardNumber,
                                            pin.getText(), cvv2.getText().replaceAll("[^\\d]", ""), expDate.getText().replaceAll("[^\\d]", ""));

                                    // A failure surfaces as ConnectionException, which skips the
                                    // success block and reaches the catch below.
                                    BankService.getInstance(getActivity()).submitBlockCard(result);

                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            blockButton.showIcon();
                                            // The fields are cleared in this order, but
                                            // showSaveCardDialog works from the captured number,
                                            // so clearing first is harmless.
                                            cardSpinner.clearText();
                                            pin.setText("");

                                            showSaveCardDialog(cardNumber);

                                            cvv2.setText("");
                                            expDate.setText("");
                                            // Resetting the dynamic-password button means the next
                                            // block needs a fresh password request.
                                            dynamicPass.reset();

                                            AppUtils.showMessage(getActivity(), getString(R.string.success_card_block), 0);
                                        }
                                    });
                                } catch (final ConnectionException ex) {
                                    // On failure only the button is restored; the entered card,
                                    // PIN, CVV2 and expiry stay in place so the user can retry.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {

                                            blockButton.showIcon();

                                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                                        }
                                    });
                                }
                            }
                        });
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

        hideMenuButtons();

        // setting back button
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new CardServicesFragment(), getString(R.string.card_services));
            }
        });

        return view;
    }
}
