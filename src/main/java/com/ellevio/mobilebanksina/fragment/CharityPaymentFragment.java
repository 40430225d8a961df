/*
 * Runs a charity payment screen: the user picks a charity, enters a card, amount, PIN, CVV2 and
 * expiry, can ask for a one-time dynamic password, then confirms and pays. onCreateView inflates
 * and sets up the widgets, wires the buttons and starts loadCharities, which fetches the charity
 * list on a background task and fills the charity spinner on the main thread. The charities array
 * is state shared across threads, and requestOtp and the pay handler both stop while it is null or
 * empty. Paying goes through a confirmation dialog whose submit button calls payCharity in the
 * background. On success it stores the card as a favorite, shows a transaction report and clears
 * the form; a ConnectionException is shown as a message on the main thread.
 */
package com.ellevio.mobilebanksina.fragment;

import android.text.InputType;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CharityChildAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.CardServiceCharityPayBean;
import com.ellevio.mobilebanksina.model.CardServiceGetCharityBean;
import com.ellevio.mobilebanksina.model.CharityChildBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.Arrays;
import java.util.List;

/**
 * Final fragment built on BaseFragment, whose showMessage, hideMenuButtons, setScreenListener and
 * showFragment helpers set the title, the menu and back navigation.
 */
public final class CharityPaymentFragment extends BaseFragment {

    private SinaCardFavoriteEditTextView cardInput;
    private SinaEditTextView amountInput;
    private SinaButton payButton;
    private SinaEditTextView pinInput;
    private SinaEditTextView cvv2Input;
    private SinaEditTextView expDateInput;
    /**
     * Written by the background task in loadCharities and read on the main thread. It stays null
     * until the first load succeeds, and on a failed first load it stays null, so every path that
     * needs a charity checks it first.
     */
    private CharityChildBean[] charities;
    private SinaSpinnerView provinceSpinner;
    private SinaSpinnerView charitySpinner;
    /**
     * Requests the one-time password for the current card and amount; after a successful payment
     * its icon and progress are hidden.
     */
    private SinaButtonDynamicPass dynamicPassButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled. With RESULT_OK it repeats the OTP request; any other
        // result or code is ignored.
        switch (requestCode) {
            case 100: {
                if (resultCode == Activity.RESULT_OK) {
                    requestOtp();
                }
            }
            // Sits outside the case block's braces but still ends case 100, so control does not
            // fall out of the switch.
            break;
        }
    }


    /**
     * Shared by the dynamic pass button and onActivityResult. It needs a loaded, non-empty charity
     * list because the selected charity's title is sent along with the request.
     */
    private void requestOtp() {
        if (charities == null || charities.length == 0) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_charity_not_found), 1);
            return;
        }
        // The cast holds because the only adapter given to the spinner, in loadCharities, is a
        // CharityChildAdapter over CharityChildBean items, with item 0 selected.
        String title = ((CharityChildBean) charitySpinner.getSelectedItem()).getTitle();
        // Card and amount are normalised before sending: "1234 5678 9012 3456" becomes
        // "1234567890123456" and "1,500,000" becomes "1500000". The request type is PAYMENT and
        // the parameter type is TEXT.
        dynamicPassButton.requestDynamicPass(cardInput.getValue().replaceAll(" ", ""), amountInput.getText().replaceAll(",", ""), DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name()
                , title, new DynamicPassCallback() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
                    }

                    @Override
                    public void onError(final ConnectionException exception) {
                        // The error is moved onto the main thread before the message dialog is
                        // shown.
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
     * Runs on the background thread after a payment succeeds. If the DAO finds any card-service
     * card with this number it returns, so a card is stored only once. Otherwise it inserts a
     * CARDSERVICE_CARD row with two empty string fields and src set, then reapplies input type 3
     * to the card field.
     */
    private void saveFavoriteCard(String cardNumber) {
        //save card to favorite if not exists
        List<FavoriteRoom> favoriteRoomList = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(cardNumber);
        if (favoriteRoomList.size() > 0) {
            return;
        }

        FavoriteRoom favoriteRoom = new FavoriteRoom(cardNumber, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
        favoriteRoom.setSrc(true);
        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
        cardInput.setType(3);
    }

    private void loadCharities() {
        // The network call runs as a high-priority background task so the view is not blocked
        // while charities load.
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    // The request body carries the fixed "CHARITY_APP" value.
                    CardServiceGetCharityBean body = new CardServiceGetCharityBean("CHARITY_APP");
                    // Blocking call whose result replaces the shared array before anything is
                    // posted back to the UI.
                    charities = BankService.getInstance(getActivity()).getCharities(body);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // With an empty or null result the error is shown and the spinner gets
                            // no adapter, so payment and OTP requests stay blocked by their own
                            // checks.
                            if (charities == null || charities.length == 0) {
                                AppUtils.showMessage(getActivity(), getString(R.string.error_charity_not_found), 1);
                                return;
                            }
                            CharityChildAdapter adapter = new CharityChildAdapter(getActivity(), R.layout.row_spinner, Arrays.asList(charities));
                            charitySpinner.setAdapter(adapter);
                            // Selecting item 0 means getSelectedItem returns a charity as soon as
                            // the list is non-empty.
                            charitySpinner.setSelection(0);
                        }
                    });
                } catch (final ConnectionException ex) {
                    // Any load failure is logged and its message shown, and the charities field
                    // keeps its previous value.
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logError(ex);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * A Handler made here uses the calling thread's looper. Called from onCreateView on the main
     * thread, it shows the title 100 ms later, after onCreateView has returned.
     */
    private void setTitleDelayed(final String title) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(title);
            }
        }, 100);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view itself.
        View rootView = inflater.inflate(R.layout.fragment_card_service_charity, container, false);

        setTitleDelayed(getString(R.string.card_services_tab15));


        cardInput = rootView.findViewById(R.id.card_spinner);
        amountInput = rootView.findViewById(R.id.amount);
        payButton = rootView.findViewById(R.id.button);
        pinInput = rootView.findViewById(R.id.pin);
        cvv2Input = rootView.findViewById(R.id.cvv2);
        expDateInput = rootView.findViewById(R.id.expdate);
        provinceSpinner = rootView.findViewById(R.id.province_spinner);
        charitySpinner = rootView.findViewById(R.id.charity_spinner);
        dynamicPassButton = rootView.findViewById(R.id.dynamicPass);

        provinceSpinner.setIcon(R.drawable.location);
        provinceSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        provinceSpinner.setText(getString(R.string.province));

        charitySpinner.setIcon(R.drawable.charity);
        charitySpinner.setIconWithContext(getContext(), R.color.iconColor1);
        charitySpinner.setText(getString(R.string.charity_name));

        amountInput.setIcon(R.drawable.amount);
        amountInput.applyIconStyle(getContext(), R.color.iconColor1);
        amountInput.setHint(getString(R.string.pay_amount));
        amountInput.setupAmountInput();
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The amount is shown grouped, for example "1,500,000". The OTP request strips commas and
        // the payment body strips every non-digit.
        amountInput.setHumanReadable(true);

        cardInput.setIcon(R.drawable.card_detail);
        cardInput.tintIcon(getContext(), R.color.iconColor1);
        cardInput.setText(getString(R.string.from_card));
        cardInput.enableBankLookup();
        cardInput.setType(3);


        cvv2Input.setIcon(R.drawable.cvv2);
        cvv2Input.applyIconStyle(getContext(), R.color.iconColor1);
        cvv2Input.setHint(getString(R.string.cvv2));
        cvv2Input.showPasswordToggle();
        cvv2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2Input.setInfo(getString(R.string.cvv2_info));
        cvv2Input.resetInfoTypeface();
        // Four characters at most; the pay handler needs at least three, so a CVV2 of three or
        // four digits passes.
        cvv2Input.setMax(4);

        expDateInput.setIcon(R.drawable.expdate);
        expDateInput.applyIconStyle(getContext(), R.color.iconColor1);
        expDateInput.setHint(getString(R.string.expdate));
        expDateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateInput.setInfo(getString(R.string.expdate_info));
        expDateInput.enableDollarInput();
        // Prefilled with "0000", so the pay handler's empty check passes unless the user clears
        // the field. After a payment the field is set to "" instead.
        expDateInput.setText("0000");

        pinInput.setIcon(R.drawable.pin);
        pinInput.applyIconStyle(getContext(), R.color.iconColor1);
        pinInput.setHint(getString(R.string.pin));
        pinInput.showPasswordToggle();
        // The pay handler rejects a PIN shorter than five characters.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        // Checks only the card and the amount before asking for the one-time password; CVV2,
        // expiry and PIN are not needed at this step.
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dynamicPassButton.isEnabled()) {
                    return;
                }

                if (cardInput.getValue().length() <= 0) {
                    cardInput.setError(getString(R.string.error_empty));
                    return;
                }

                // Nineteen characters means sixteen digits in four groups with three spaces, which
                // later code strips. Any other length is rejected as invalid.
                if (cardInput.getValue().length() != 19) {
                    cardInput.setError(getString(R.string.error_invalid_card_number));
                    return;
                }

                if (amountInput.getText().length() <= 0) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }
                requestOtp();
            }
        });

        payButton.setIcon(R.drawable.card);
        payButton.tintIcon(getContext(), R.color.iconColorWhite);
        payButton.setText(getString(R.string.pay));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, and the first failure shows its error and stops:
                // charity list, enabled state, card, CVV2, expiry, PIN, amount.
                if (charities == null || charities.length == 0) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_charity_not_found), 1);
                    return;
                }
                if (!payButton.isEnabled()) {
                    return;
                }

                if (cardInput.getValue().length() <= 0) {
                    cardInput.setError(getString(R.string.error_empty));
                    return;
                }

                if (cardInput.getValue().length() != 19) {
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

                if (amountInput.getText().length() <= 0) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }

                // The pay button stays loading while the confirmation dialog is open. Cancel, or a
                // failed payment, restores it with showIcon.
                payButton.showLoadingKeepText();
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
                SinaTextView fromTextView = dialog.findViewById(R.id.fromTextView);
                SinaTextView toTextView = dialog.findViewById(R.id.toTextView);
                SinaTextView amountTextView = dialog.findViewById(R.id.amount);
                final SinaButton button = dialog.findViewById(R.id.returnButton);
                button.setBackground(R.drawable.background_rect11);
                button.setText(getString(R.string.cancel));

                LinearLayout layout = dialog.findViewById(R.id.saveCardLayout);
                // The save-card option is hidden here because saveFavoriteCard stores the card
                // after a successful payment anyway.
                layout.setVisibility(View.GONE);

                // The digits-only number is captured for the background task, while the dialog
                // shows the formatted value.
                final String cardNumber = cardInput.getValue().replaceAll(" ", "");
                fromTextView.setText(cardInput.getValue());
                // The charity is captured when the dialog opens, so changing the spinner
                // afterwards does not change which charity is paid.
                final CharityChildBean charity = (CharityChildBean) charitySpinner.getSelectedItem();
                toTextView.setText(charity.getTitle());
                // Shows the formatted amount with the rial label, for example "1,500,000 "
                // followed by that string.
                amountTextView.setText(amountInput.getText() + " " + getString(R.string.rial));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });

                final SinaButton submitButton = dialog.findViewById(R.id.submitButton);
                submitButton.setIcon(R.drawable.confirm);
                submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns early when the submit button reports itself disabled; otherwise
                        // it switches to its loading state before the request starts.
                        if (!submitButton.isEnabled()) {
                            return;
                        }
                        submitButton.showLoadingKeepText();
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                try {
                                    // CVV2, expiry and amount keep only their digits, so
                                    // "1,500,000" is sent as "1500000". The PIN is sent as typed,
                                    // and the charity's title and id come from the captured
                                    // selection.
                                    CardServiceCharityPayBean body = new CardServiceCharityPayBean(cardNumber,
                                            pinInput.getText(),
                                            cvv2Input.getText().replaceAll("[^\\d]", ""),
                                            expDateInput.getText().replaceAll("[^\\d]", ""),
                                            amountInput.getText().replaceAll("[^\\d]", ""),
                                            charity.getTitle(),
                                            charity.getChrId());
                                    // Only the pair's second element is used; it is passed as a
                                    // List to build the transaction report.
                                    final Pair pair = BankService.getInstance(getActivity()).payCharity(body);
                                    // Runs only after payCharity has returned without throwing, so
                                    // failed payments never store the card.
                                    saveFavoriteCard(cardNumber);

                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // The confirmation dialog is closed before the report
                                            // dialog opens.
                                            AppUtils.dismissDialog(getActivity());
                                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) pair.second);
                                            // The listener returns true for every key, so keys are
                                            // consumed. Back dismisses the report through AppUtils
                                            // instead of the default handling.
                                            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                        AppUtils.dismissDialog(getActivity());
                                                    }
                                                    return true;
                                                }
                                            });

                                            // Resets the form for the next payment. Expiry becomes
                                            // empty, not "0000", and the charity selection is
                                            // kept.
                                            cardInput.clearText();
                                            pinInput.setText("");
                                            amountInput.setText("");
                                            payButton.showIcon();
                                            cvv2Input.setText("");
                                            expDateInput.setText("");
                                            dynamicPassButton.hideIconAndProgress();
                                        }
                                    });
                                } catch (final ConnectionException ex) {
                                    // On failure both buttons are restored and the confirmation
                                    // dialog stays open, so the user can submit again.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            payButton.showIcon();
                                            submitButton.showIcon();
                                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                                        }
                                    });
                                }
                            }
                        });

                    }
                });
            }
        });
        // Loading starts after all listeners are set. Until it finishes, charities is null and the
        // pay and OTP paths show the not-found error.
        loadCharities();
        hideMenuButtons();
        // Back navigation from this screen opens CardServicesFragment with the card services
        // title.
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new CardServicesFragment(), getString(R.string.card_services));
            }
        });
        return rootView;
    }
}
