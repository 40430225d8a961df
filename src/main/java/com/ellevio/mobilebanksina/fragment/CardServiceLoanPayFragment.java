/*
 * Lets the user pay a loan from a card through a form with loan number, card, amount, PIN, CVV2
 * and expiry date. The dynamic-pass button checks the card and amount, then asks the service to
 * send a one-time password for the payment. The confirm button checks every field and looks up the
 * loan owner's name on a high-priority background task. It then shows that name in a confirmation
 * dialog on the main thread. Confirming the dialog starts a second background task that pays the
 * loan, stores the card as a favorite if it is new, shows the transaction log and clears the form.
 * All widget fields are bound in onCreateView, and the listeners, both tasks and
 * requestDynamicPass read them afterwards.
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
import android.widget.LinearLayout;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.CardServiceLoanOwnerBean;
import com.ellevio.mobilebanksina.model.CardServiceLoanPayBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaDepositLoanEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.List;

public final class CardServiceLoanPayFragment extends BaseFragment {
    /**
     * Read with getValue. A null value makes the confirm click return without showing an error,
     * and dashes in the value are turned into dots before it is sent.
     */
    private SinaDepositLoanEditTextView loanNumber;
    /**
     * The 19-character check runs on the raw value, before spaces are removed for the requests.
     */
    private SinaCardFavoriteEditTextView cardSpinner;
    /**
     * Its text may carry separators. The OTP request removes only commas, while both loan beans
     * keep only the digits.
     */
    private SinaEditTextView amount;
    private SinaButton confirmButton;
    /**
     * Must be at least 5 characters on confirm and is sent exactly as typed, with nothing
     * stripped.
     */
    private SinaEditTextView pin;
    /**
     * Limited to 4 characters and required to have at least 3, so a 3- or 4-digit code passes, and
     * only its digits are sent.
     */
    private SinaEditTextView cvv2;
    /**
     * Starts as "0000" and is reduced to its digits before sending.
     */
    private SinaEditTextView expDate;
    private SinaButtonDynamicPass dynamicPass;

    /**
     * Requests a payment one-time password for the selected card. Spaces are removed from the card
     * number and commas from the amount, so "1,500,000" is sent as "1500000". It is called from
     * the dynamic-pass click after that handler's checks, and from onActivityResult.
     */
    private void requestDynamicPass() {
        dynamicPass.requestDynamicPass(
                cardSpinner.getValue().replaceAll(" ", ""),
                amount.getText().replaceAll(",", ""),
                DynamicPassType.PAYMENT.toString(),
                OTPParameterType.TEXT.name(),
                getString(R.string.sina_bank),
                new DynamicPassCallback() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
                    }

                    @Override
                    public void onError(final ConnectionException exception) {
                        // The error message is posted through Tasks.runOnMainThread, so showing it
                        // does not depend on the thread the widget calls back on.
                        Tasks.runOnMainThread(getContext(), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                            }
                        });
                    }
                },
                true
        );
    }

    /**
     * Adds the card as a CARDSERVICE_CARD favorite only when the database has no card-service card
     * with this number, so repeated payments from one card leave a single row. It is called from
     * the payment task after payLoan returns, so both database calls run on that background task.
     */
    private void saveFavoriteCard(String cardNumber) {
        List<FavoriteRoom> cards =
                HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(cardNumber);
        // Any existing match, even one, skips the insert.
        if (cards.size() > 0) {
            /// skip save card
            return;
        }
        /// save card
        FavoriteRoom newCard = new FavoriteRoom(
                cardNumber,
                "",
                "",
                FavoriteRoom.Type.CARDSERVICE_CARD.name());
        newCard.setSrc(true);
        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(newCard);
        // Uses the same type value that onCreateView gives the card field.
        cardSpinner.setType(3);
    }

    /**
     * Posts showMessage 100 ms later through a Handler bound to the calling thread's looper, so
     * the title is set after onCreateView has returned.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK starts a new OTP request. Every other result is
        // ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
            requestDynamicPass();
    }

    /**
     * Inflates the form, binds and configures each widget, and wires the dynamic-pass and confirm
     * handlers. Back navigation returns to CardServicesFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_card_service_loan_pay, container, false);

        setTitleDelayed(getString(R.string.card_services_tab11));

        loanNumber = (SinaDepositLoanEditTextView) view.findViewById(R.id.loan_number);
        cardSpinner = (SinaCardFavoriteEditTextView) view.findViewById(R.id.card_spinner);
        amount = (SinaEditTextView) view.findViewById(R.id.amount);
        confirmButton = (SinaButton) view.findViewById(R.id.button);
        pin = (SinaEditTextView) view.findViewById(R.id.pin);
        cvv2 = (SinaEditTextView) view.findViewById(R.id.cvv2);
        expDate = (SinaEditTextView) view.findViewById(R.id.expdate);
        dynamicPass = (SinaButtonDynamicPass) view.findViewById(R.id.dynamicPass);

        ///region loan number
        loanNumber.setIcon(R.drawable.loan_detail);
        loanNumber.applyIconTint(getContext(), R.color.iconColor1);
        loanNumber.setText(getString(R.string.loan_number));
        ///endregion

        ///region amount
        amount.setIcon(R.drawable.amount);
        amount.applyIconStyle(getContext(), R.color.iconColor1);
        amount.setHint(getString(R.string.pay_amount));
        // Because the amount may be shown in human-readable form, every later read strips it to
        // digits before sending.
        amount.setupAmountInput();
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setHumanReadable(true);
        ///endregion

        ///region card spinner
        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.tintIcon(getContext(), R.color.iconColor1);
        cardSpinner.setText(getString(R.string.from_card));
        cardSpinner.enableBankLookup();
        // saveFavoriteCard sets this same type again after inserting a card.
        cardSpinner.setType(3);
        ///endregion

        ///region pin
        pin.setIcon(R.drawable.pin);
        pin.applyIconStyle(getContext(), R.color.iconColor1);
        pin.setHint(getString(R.string.pin));
        pin.showPasswordToggle();
        // Combining the number class with the password variation gives a numeric keypad with
        // masked digits.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        ///endregion

        ///region cvv2
        cvv2.setIcon(R.drawable.cvv2);
        cvv2.applyIconStyle(getContext(), R.color.iconColor1);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.showPasswordToggle();
        cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.showPasswordToggle();
        cvv2.setMax(4);
        ///endregion

        ///region expdate
        expDate.setIcon(R.drawable.expdate);
        expDate.applyIconStyle(getContext(), R.color.iconColor1);
        expDate.setHint(getString(R.string.expdate));
        expDate.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDate.setInfo(getString(R.string.expdate_info));
        expDate.enableDollarInput();
        // The field starts filled, so the confirm check for an empty expiry date passes unless the
        // user clears it. After a successful payment it is set to an empty string, not back to
        // this value.
        expDate.setText("0000");
        ///endregion

        ///region dynamic pass
        dynamicPass.setText(getString(R.string.get_dynamic_pass));
        // The checks run in order: card empty, card length not 19, amount empty. The first failure
        // marks that field and stops. The PIN, CVV2, expiry and loan number are not needed to
        // request the password.
        dynamicPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dynamicPass.isEnabled())
                    return;
                if (cardSpinner.getValue().length() <= 0) {
                    cardSpinner.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardSpinner.getValue().length() != 19) {
                    cardSpinner.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                if (amount.getText().length() <= 0) {
                    amount.setError(getString(R.string.error_empty));
                    return;
                }
                requestDynamicPass();
            }
        });
        ///endregion

        ///region confirmButton
        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
        confirmButton.setText(getString(R.string.confirm_destination));
        // The checks run in order: loan number null, card empty, card length, CVV2 under 3
        // characters, expiry empty, PIN under 5 characters, amount empty. Each failure except the
        // null loan number marks its field with an error.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmButton.isEnabled())
                    return;
                // A null loan number stops the click without any error message.
                if (loanNumber.getValue() == null)
                    return;
                if (cardSpinner.getValue().length() <= 0) {
                    cardSpinner.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardSpinner.getValue().length() != 19) {
                    cardSpinner.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                if (cvv2.getText().length() < 3) {
                    cvv2.setError(getString(R.string.error_cvv2));
                    return;
                }
                if (expDate.getText().length() <= 0) {
                    expDate.setError(getString(R.string.error_empty));
                    return;
                }
                if (pin.getText().length() < 5) {
                    pin.setError(getString(R.string.error_password_length));
                    return;
                }
                if (amount.getText().length() <= 0) {
                    amount.setError(getString(R.string.error_empty));
                    return;
                }
                // Every path after this ends in showText on the main thread. The dialog path
                // stops at 256 and the lookup-failure path at 352.
                confirmButton.showLoading();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        final String cardNumber = cardSpinner.getValue().replaceAll(" ", "");
                        // Dashes become dots, so a loan number of "12-345-6" is sent as
                        // "12.345.6".
                        final String loanId = loanNumber.getValue().replaceAll("-", ".");
                        try {
                            // Built from the same inputs as the later payment bean. The character
                            // class removes every non-digit from the CVV2, expiry and amount, so
                            // "1,500,000" becomes "1500000", while the PIN passes unchanged.
                            final CardServiceLoanOwnerBean ownerBean = new CardServiceLoanOwnerBean(
                                    cardNumber,
                                    pin.getText(),
                                    cvv2.getText().replaceAll("[^\\d]", ""),
                                    expDate.getText().replaceAll("[^\\d]", ""),
                                    amount.getText().replaceAll("[^\\d]", ""),
                                    loanId
                            );
                            // Blocking service call on the background task. A ConnectionException
                            // skips the dialog and reaches the handler at the end of this task.
                            final String loanOwnerAccountName = BankService.getInstance(getActivity()).getLoanOwnerName(ownerBean);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The loading state ends before the dialog opens, so the
                                    // button is back to text while the user decides.
                                    confirmButton.showText();
                                    final Dialog dialog =
                                            AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name, false);
                                    final SinaTextView fromTextView = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                                    final SinaTextView toTextView = (SinaTextView) dialog.findViewById(R.id.toTextView);
                                    final SinaTextView amountTextView = (SinaTextView) dialog.findViewById(R.id.amount);
                                    final SinaTextView toNameTextView = (SinaTextView) dialog.findViewById(R.id.toNameTextView);
                                    toNameTextView.setText(loanOwnerAccountName);
                                    // The card number is captured once here and reused by the
                                    // payment. The PIN, CVV2, expiry, amount and loan number are
                                    // read again when the dialog's confirm button is pressed.
                                    final String selectedCardNumber = cardSpinner.getValue().replaceAll(" ", "");
                                    fromTextView.setText(AppUtils.spaceEvery4(selectedCardNumber));
                                    loanNumber.useDotSeparator();
                                    toTextView.setText(loanNumber.getValue());
                                    // The amount is shown as typed, separators included, followed
                                    // by the rial label.
                                    amountTextView.setText(amount.getText() + " " + getString(R.string.rial));
                                    final LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                                    // The save-card option is hidden because a successful payment
                                    // stores a new card by itself through saveFavoriteCard.
                                    saveCardLayout.setVisibility(View.GONE);
                                    final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                                    returnButton.setBackground(R.drawable.background_rect11);
                                    returnButton.setText(getString(R.string.cancel));
                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Cancel closes the dialog without any request, and
                                            // the form keeps its values.
                                            AppUtils.dismissDialog(getActivity());
                                            confirmButton.showText();
                                        }
                                    });
                                    final SinaButton button1 = (SinaButton) dialog.findViewById(R.id.submitButton);
                                    button1.setIcon(R.drawable.confirm);
                                    button1.tintIcon(getContext(), R.color.iconColorWhite);
                                    button1.setText(getString(R.string.confirm));
                                    button1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!button1.isEnabled())
                                                return;
                                            button1.showLoading();
                                            Tasks.submitHigh(new PriorityTask() {
                                                @Override
                                                public void run() {
                                                    // The loan ID is read again at payment time with the
                                                    // same dash-to-dot conversion used for the lookup.
                                                    final String loanId = loanNumber.getValue().replaceAll("-", ".");
                                                    try {
                                                        final CardServiceLoanPayBean loanPayBean = new CardServiceLoanPayBean(
                                                                selectedCardNumber,
                                                                pin.getText(),
                                                                cvv2.getText().replaceAll("[^\\d]", ""),
                                                                expDate.getText().replaceAll("[^\\d]", ""),
                                                                amount.getText().replaceAll("[^\\d]", ""),
                                                                loanId
                                                        );
                                                        // The second element of the result is cast to a raw
                                                        // List and handed to the transaction log dialog.
                                                        final Pair result =
                                                                BankService.getInstance(getActivity()).payLoan(loanPayBean);
                                                        // Reached only when payLoan returns without a
                                                        // ConnectionException, so the card is stored only
                                                        // after a successful payment.
                                                        saveFavoriteCard(selectedCardNumber);
                                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The confirmation dialog is closed before the
                                                                // report dialog is created.
                                                                AppUtils.dismissDialog(getActivity());
                                                                final Dialog succeedDialog =
                                                                        AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                                                AppUtils.setupTransactionLogDialog(getActivity(), succeedDialog, (List) result.second);
                                                                // Every key event is consumed because the listener
                                                                // returns true. Back closes the report, and other
                                                                // keys do nothing.
                                                                succeedDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                            AppUtils.dismissDialog(getActivity());
                                                                        }
                                                                        return true;
                                                                    }
                                                                });
                                                                // Clears every input so the next payment starts from
                                                                // an empty form.
                                                                cardSpinner.clearText();
                                                                pin.setText("");
                                                                cvv2.setText("");
                                                                expDate.setText("");
                                                                loanNumber.clear();
                                                                amount.setText("");
                                                                confirmButton.showText();
                                                            }
                                                        });
                                                    } catch (final ConnectionException ex1) {
                                                        // On a payment failure both buttons go back to text
                                                        // and the confirmation dialog stays open, so the
                                                        // user can confirm again or cancel.
                                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                confirmButton.showText();
                                                                button1.showText();
                                                                AppUtils.showMessage(getActivity(), ex1.getMessage(), 1);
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
                            // Reached when the owner lookup fails. No dialog was built, so only
                            // the confirm button is restored before the error is shown.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.showText();
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                                }
                            });
                        }
                    }
                });
            }
        });
        ///endregion

        hideMenuButtons();
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new CardServicesFragment(), getString(R.string.card_services));
            }
        });
        return view;
    }
}
