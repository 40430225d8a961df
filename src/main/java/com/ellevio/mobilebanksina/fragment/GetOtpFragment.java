/*
 * Requests a dynamic payment password for a card and a maximum amount, for use on other platforms.
 * onCreateView sets up the card field, the amount field and the button, starts a background fetch
 * of the user's card numbers, and routes back navigation to the card-services screen. The button
 * validates the inputs and calls requestDynamicPass, which strips formatting from both values.
 * onActivityResult with request code 100 and RESULT_OK repeats the same request.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.CardNumberBean;
import com.ellevio.mobilebanksina.model.CardNumbersBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetOtpFragment extends BaseFragment {
    private SinaCardFavoriteEditTextView cardSpinner;
    private SinaEditTextView amountInput;
    private SinaButtonDynamicPass dynamicPassButton;
    /**
     * Filled by loadCardNumbers from the first response bean; starts empty and only grows.
     */
    private List<String> cardNumbers = new ArrayList<>();

    /**
     * Spaces are removed from the card value and commas from the amount, so "1,500,000" becomes
     * "1500000", before both go to the button as a payment OTP request delivered as text.
     */
    private void requestDynamicPass() {
        dynamicPassButton.requestDynamicPass(cardSpinner.getValue().replaceAll(" ", ""), amountInput.getText().replaceAll(",", ""), DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(), getString(R.string.get_otp_for_other_platforms), new DynamicPassCallback() {
            @Override
            public void onSuccess() {
                AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
            }

            @Override
            public void onError(final ConnectionException exception) {
                // The error message is posted to the main thread; the success message is shown
                // directly.
                Tasks.runOnMainThread(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                    }
                });
            }
        }, true);
    }

    private void setTitleDelayed(final String title) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(title);
            }
        }, 100);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_card_services_get_ot, container, false);
        setTitleDelayed(getString(R.string.get_dynamic_pass));
        cardSpinner = root.findViewById(R.id.card_spinner);
        amountInput = root.findViewById(R.id.amount);
        dynamicPassButton = root.findViewById(R.id.button);
        cardSpinner.setIcon(R.drawable.card_detail);
        cardSpinner.tintIcon(getContext(), R.color.iconColor1);
        cardSpinner.setText(getString(R.string.card_number));
        cardSpinner.enableBankLookup();
        cardSpinner.setType(3);
        amountInput.setIcon(R.drawable.amount);
        amountInput.applyIconStyle(getContext(), R.color.iconColor1);
        amountInput.setHint(getString(R.string.max_amount));
        amountInput.setupAmountInput();
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHumanReadable(true);

        loadCardNumbers();
        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the button is disabled.
                if (!dynamicPassButton.isEnabled())
                    return;
                if (cardSpinner.getValue().length() <= 0) {
                    cardSpinner.setError(getString(R.string.error_empty));
                    return;
                }
                // Nineteen characters fit sixteen digits grouped in fours with three spaces, and
                // requestDynamicPass removes those spaces.
                if (cardSpinner.getValue().length() != 19) {
                    cardSpinner.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                // For the amount only emptiness is checked.
                if (amountInput.getText().length() <= 0) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }

                requestDynamicPass();
            }
        });
        hideMenuButtons();
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new CardServicesFragment(), getString(R.string.card_services));
            }
        });
        return root;
    }

    /**
     * Fetches card numbers on a high-priority background task and appends them on the main thread.
     * Only cards[0] is read, and an empty response or a missing list leaves cardNumbers unchanged.
     */
    private void loadCardNumbers() {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    final CardNumbersBean[] cards = BankService.getInstance(getActivity()).getCardNumbers();
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (cards.length > 0 && cards[0].getPubSrvCardNumberRes() != null) {
                                for (CardNumberBean bean : cards[0].getPubSrvCardNumberRes()) {
                                    cardNumbers.addAll(Arrays.asList(bean.getCardNumber()));
                                }
                            }
                        }
                    });
                } catch (final ConnectionException exception) {
                    // Failures are logged and shown on the main thread; cardNumbers stays as it
                    // was.
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logError(exception);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int result, Intent data) {
        // Sends the request again from the current field values, without the checks done on a
        // click.
        if (reqCode == 100 && result == Activity.RESULT_OK) {
            requestDynamicPass();
        }
    }
}
