/*
 * Lets the user pay a typed amount from one of their chosen deposits to a charity, inside one tab
 * of a tabbed screen. The chosen deposits are read from the local Room database in onCreateView.
 * The charity list arrives later, when the hosting CharityTabsFragment calls setCharities after
 * its network fetch. Pressing pay opens a confirmation dialog filled from both spinners and the
 * amount field. Confirming runs BankService.payCharity on a high-priority background task and
 * posts the transaction report, or an error message, back to the main thread. Picking a deposit
 * separately refreshes its balance on a low-priority task and shows it under the spinner.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CharityInfoAdapter;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.model.CharityInfoBean;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CharityDepositFragment extends BaseTabFragment implements ConfirmCallback {

    /**
     * The view fields are bound in onCreateView, so setCharities and every listener below need
     * that method to have run first.
     */
    private SinaEditTextView amountField;
    private SinaButton payButton;
    private SinaSpinnerView depositSpinner;
    private SinaSpinnerView charitySpinner;

    /**
     * Does nothing; CharityTabsFragment calls it whenever this page becomes the selected tab,
     * because the class implements ConfirmCallback.
     */
    @Override
    public void onConfirm() {

    }

    /**
     * Expects a non-null array, since Arrays.asList dereferences it. The array is copied into an
     * ArrayList because the adapter takes a List. The first charity is then preselected, so the
     * pay flow finds a selected item as soon as the list has loaded.
     */
    public void setCharities(CharityInfoBean[] charityList) {
        AppUtils.logDebug("setcharities1");
        List<CharityInfoBean> list = new ArrayList<>();
        list.addAll(Arrays.asList(charityList));
        CharityInfoAdapter adapter = new CharityInfoAdapter(getActivity(), R.layout.row_spinner, list);
        charitySpinner.setAdapter(adapter);
        charitySpinner.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_charity_deposit, container, false);

        depositSpinner = (SinaSpinnerView) rootView.findViewById(R.id.deposit_spinner);
        charitySpinner = (SinaSpinnerView) rootView.findViewById(R.id.charity_spinner);
        amountField = (SinaEditTextView) rootView.findViewById(R.id.amount);
        payButton = (SinaButton) rootView.findViewById(R.id.button);
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));
        charitySpinner.setIcon(R.drawable.charity);
        charitySpinner.setIconWithContext(getContext(), R.color.iconColor1);
        charitySpinner.setText(getString(R.string.to_charity));
        amountField.setIcon(R.drawable.amount);
        amountField.applyIconStyle(getContext(), R.color.iconColor1);
        amountField.setHint(getString(R.string.amount));
        // Digits-only input. The amount text can still contain commas, which the confirm step
        // strips before sending.
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountField.setupAmountInput();
        amountField.setHumanReadable(true);

        // Only deposits the database marks as chosen are offered. The query runs synchronously on
        // the thread running onCreateView.
        final List<DepositRoom> list = HamrahBankSinaApplication.getInstance()
                .getDatabase().depositDao().selectChosen();
        // With no chosen deposit, a prompt is posted to the main thread, but the code below still
        // runs and binds an empty adapter to the deposit spinner.
        if (list.size() == 0 && getActivity() != null) {


            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    // Reuses the general dialog layout; its title and description views are filled
                    // with the "no deposit" texts.
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                    SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    SinaTextView desc = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    SinaTextView yesText = (SinaTextView) dialog.findViewById(R.id.yes);
                    yesText.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView noText = (SinaTextView) dialog.findViewById(R.id.no);
                    // Yes closes the prompt and opens DepositsFragment with the integer argument
                    // "position" set to 2, so the user can mark deposits as chosen.
                    yesText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment frag = new DepositsFragment();

                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 2);

                            frag.setArguments(bundle);

                            showFragment(frag, getString(R.string.deposits));

                        }
                    });
                    // No only closes the prompt; the screen stays open with an empty deposit
                    // spinner.
                    noText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });


        }
        final DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, list, null);
        depositSpinner.setAdapter(depositAdapter);
        // Selection is set only when there is at least one deposit, so the listener below is never
        // asked about position 0 of an empty list.
        if (depositAdapter.getCount() > 0) {

            depositSpinner.setSelection(0);
        }

        // Each selection saves the deposit as chosen on a low-priority background task. The
        // available balance is then shown under the spinner on the main thread. A
        // ConnectionException clears the balance text.
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The selected DepositRoom is captured as final so the background task and the
                // posted Runnable can both reach it.
                final DepositRoom deposit = (DepositRoom) parent.getItemAtPosition(position);
                PriorityTask task = new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // The balance text below reads getAvailableBalance from this same
                            // deposit object after refreshDepositBalance returns.
                            BankService.getInstance(getActivity()).refreshDepositBalance(deposit);

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The info line is a Persian "withdrawable balance" label,
                                    // then the balance value, then the Persian word for rial.
                                    String avaibalbe = "موجودی قابل برداشت: " + deposit.getAvailableBalance();
                                    avaibalbe += " ریال";
                                    depositSpinner.setInfo(avaibalbe);
                                }
                            });
                        } catch (ConnectionException e) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    depositSpinner.setInfo("");
                                }
                            });
                        }
                    }
                };
                Tasks.submitLow(task);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        payButton.setIcon(R.drawable.card);
        payButton.tintIcon(getContext(), R.color.iconColorWhite);
        payButton.setText(getString(R.string.pay));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are ignored while the button reports itself disabled.
                if (!payButton.isEnabled())
                    return;
                // The only check before confirming is that the amount text is non-empty; an empty
                // field gets an error and no dialog opens.
                if (amountField.getText().length() > 0) {
                    // The loading state starts here. Each way out of the dialog (no selected
                    // deposit, cancel, or confirm) calls payButton.showIcon to restore it.
                    payButton.showLoadingKeepText();
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);

                    final SinaTextView fromText = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                    final SinaTextView toText = (SinaTextView) dialog.findViewById(R.id.toTextView);
                    final SinaTextView amountText = (SinaTextView) dialog.findViewById(R.id.amount);

                    final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                    returnButton.setBackground(R.drawable.background_rect11);
                    returnButton.setText(getString(R.string.cancel));

                    // The confirm layout has a save-card row. For this deposit payment it is
                    // hidden and its box left unchecked.
                    LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                    CheckBox box = (CheckBox) dialog.findViewById(R.id.checkBox);
                    box.setChecked(false);
                    saveCardLayout.setVisibility(View.GONE);

                    // A null selection happens when the deposit list is empty. The dialog is then
                    // dismissed and the pay button restored before anything is filled in.
                    DepositRoom room = (DepositRoom) depositSpinner.getSelectedItem();
                    if (room == null) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                        return;
                    }
                    String from = room.getNumber();

                    fromText.setText(from);
                    // The destination shown is the selected charity's title; the amount line shows
                    // the typed text, commas included, followed by the rial label.
                    toText.setText(((CharityInfoBean) charitySpinner.getSelectedItem()).getTitle());
                    amountText.setText(amountField.getText() + " " + getString(R.string.rial));

                    returnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling only closes the dialog and restores the pay button; the
                            // amount and both selections stay as they were.
                            AppUtils.dismissDialog(getActivity());
                            payButton.showIcon();
                        }
                    });

                    final SinaButton submitButton = (SinaButton) dialog.findViewById(R.id.submitButton);
                    submitButton.setIcon(R.drawable.confirm);
                    submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                    submitButton.setText(getString(R.string.confirm));
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Ignores repeated taps while the submit button reports itself
                            // disabled.
                            if (!submitButton.isEnabled())
                                return;
                            // The pay button goes back to its icon at this point, and the loading
                            // indicator moves onto the submit button for the duration of the
                            // request.
                            payButton.showIcon();
                            submitButton.showLoadingKeepText();
                            Tasks.submitHigh(new PriorityTask() {
                                @Override
                                public void run() {

                                    // The selected charity's service id is sent as the payment
                                    // code, and its title is passed as the tracking-code argument.
                                    final String code = ((CharityInfoBean) charitySpinner.getSelectedItem()).getServiceId();
                                    final String trackingCode = ((CharityInfoBean) charitySpinner.getSelectedItem()).getTitle();
                                    try {
                                        // The amount is sent with its grouping commas removed, so
                                        // "1,500,000" is sent as "1500000". The source account is
                                        // read back from the dialog's from-text, which holds the
                                        // deposit number set above.
                                        final Pair response = BankService.getInstance(getActivity())
                                                .payCharity(code,
                                                        amountField.getText().replaceAll(",", ""),
                                                        fromText.getText().toString(),
                                                        trackingCode);

                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                // On success the confirmation dialog is closed and a
                                                // report dialog is built from response.second, cast
                                                // to a raw List. The amount field is then cleared,
                                                // while the deposit and charity selections are kept
                                                // for another payment.
                                                AppUtils.dismissDialog(getActivity());
                                                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                                AppUtils.setupTransactionLogDialog(getActivity(), dialog,
                                                        (List) response.second);

                                                amountField.setText("");
                                            }
                                        });
                                    } catch (final ConnectionException e) {
                                        // On a ConnectionException the confirmation dialog stays
                                        // open. The error is shown as a long toast, and the submit
                                        // and return buttons are restored so the user can retry or
                                        // cancel.
                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                submitButton.showIcon();
                                                returnButton.setEnabled(true);
                                            }
                                        });

                                    }
                                }
                            });
                        }
                    });
                } else {
                    amountField.setError(getString(R.string.error_empty));
                }

            }
        });

        registerScreen(null);
        hideActionMenuIcons();
        return rootView;
    }
}
