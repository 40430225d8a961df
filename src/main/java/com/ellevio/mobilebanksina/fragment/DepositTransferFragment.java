/*
 * Runs a deposit-to-deposit transfer form: the user picks a source deposit, chooses between a
 * transfer to one of their own deposits (a second spinner) or to another deposit (a free-entry
 * field), and enters an amount, a pay ID and two notes. setDeposits stores copies of the deposit
 * lists and, after a short delay, onConfirm either offers to open the deposits screen when there
 * are none or wires up the spinners. The confirm button validates the form locally, then
 * showConfirmDialog looks up the destination owner's name on a high-priority background task and
 * shows a confirmation dialog whose submit button calls performTransfer. Network calls run through
 * Tasks on background tasks, and their UI updates are posted back with Tasks.runOnMainThread.
 * confirmDialog, submitButton, cancelButton and recipientName are shared across these steps and
 * are only set once a confirmation dialog has been built.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ActionRegistry;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.DoneCallback;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaDepositFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * onConfirm satisfies ConfirmCallback and is also scheduled from setDeposits, so it can run both
 * from outside and from inside this class.
 */
public final class DepositTransferFragment extends BaseTabFragment implements ConfirmCallback {

    private SegmentedGroup transferTypeGroup;
    private SinaSpinnerView depositSpinner, destDepositSpinner;

    private SinaEditTextView amountField, payIdField, sourceNoteField, destinationNoteField;

    private SinaDepositFavoriteEditTextView destDepositEditText;

    /**
     * submitButton and cancelButton stay null until showConfirmDialog builds a dialog;
     * performTransfer's failure path uses both, and performTransfer is only called from that
     * dialog's submit button.
     */
    private SinaButton confirmButton, submitButton = null, cancelButton = null;

    /**
     * Copies made in setDeposits; onConfirm reads deposits.size(), so setDeposits must run before
     * it.
     */
    private List<DepositRoom> deposits;
    private List<String> depositNames;
    private LinearLayout focusLayout;
    /**
     * The confirmation dialog most recently built by showConfirmDialog; it is dismissed by its
     * cancel button or after a successful transfer.
     */
    private Dialog confirmDialog = null;

    public boolean busy = false;
    /**
     * Owner name returned by getDepositOwnerName when the confirmation dialog is built;
     * createNewContact reads this field rather than the method parameter of the same name.
     */
    private String recipientName = "";

    /**
     * Sends the transfer on a high-priority task; sum is passed straight to transferToDeposit, and
     * the only caller here passes null for it.
     */
    private void performTransfer(final String sourceNumber, final String destNumber, final String recipientName, final String sum) {

        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {

                final String destinationNoteText = destinationNoteField.getText();
                // Grouping commas are stripped before sending, so "1,250,000" becomes "1250000".
                final String amount = amountField.getText().replaceAll(",", "");
                try {
                    // response.second is later cast to a raw List and handed to the report dialog;
                    // response.first is not read here.
                    final Pair response = BankService.getInstance(getActivity()).transferToDeposit(sourceNumber, destNumber, amount, recipientName, sourceNoteField.getText(),
                            destinationNoteText, payIdField.getText(), sum);
                    // Offering to save a contact applies only to transfers to others, and only
                    // when destNumber is null or hasSavedContactDetail rejects it. This is computed here, off
                    // the main thread, before the report dialog is built.
                    final boolean saveContact = transferTypeGroup.getCheckedRadioButtonId() != R.id.toMe && (destNumber == null || !hasSavedContactDetail(destNumber));
                    // On success, UI work returns to the main thread: a toast, a report dialog
                    // with the save-contact offer, and a reset of the form.
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessageRes(getActivity(), R.string.success_transaction, Toast.LENGTH_SHORT);
                            AppUtils.dismissDialog(getActivity());
                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);
                            // Both ActionRegistry handlers choose the contact detail type the same
                            // way: a null destNumber gives MOBILE, any other value gives DEPOSIT.
                            AppUtils.setupSaveContactDialog(getActivity(), dialog, (List) response.second, saveContact, new ActionRegistry() {
                                @Override
                                public void createNewContact(DoneCallback callback) {
                                    // After the contact is saved, applyType is called on the
                                    // destination field, but only for a deposit number.
                                    saveContactWithDetail(DepositTransferFragment.this.recipientName, (destNumber == null ? ContactDetailRoom.ContactDetailType.MOBILE : ContactDetailRoom.ContactDetailType.DEPOSIT).name(), destNumber, callback, new DoneCallback() {
                                        @Override
                                        public void onDone() {
                                            if (destNumber != null) {
                                                destDepositEditText.applyType();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void saveToExistingContact(DoneCallback callback) {
                                    chooseContactForDetail((destNumber == null ? ContactDetailRoom.ContactDetailType.MOBILE : ContactDetailRoom.ContactDetailType.DEPOSIT).name(), destNumber, callback, new DoneCallback() {
                                        @Override
                                        public void onDone() {
                                            if (destNumber != null) {
                                                destDepositEditText.applyType();
                                            }
                                        }
                                    });
                                }
                            });
                            // The key listener returns true for every key, so only Back has an
                            // effect: it closes the report dialog and the dialog tracked by
                            // AppUtils.
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode,
                                                     KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.dismiss();
                                        AppUtils.dismissDialog(getActivity());
                                    }

                                    return true;
                                }
                            });

                            // Clears the destination, both notes and the amount after success;
                            // unlike clearForm, the pay ID is left as typed.
                            destDepositEditText.setText("");
                            sourceNoteField.setText("");
                            destinationNoteField.setText("");
                            // Restores the confirm button from the loading state it entered when
                            // validation passed.
                            confirmButton.showIcon();
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                            amountField.setText("");
                        }
                    });
                } catch (final ConnectionException ex) {
                    // On a connection failure the confirmation dialog stays open, the submit
                    // button leaves its loading state and cancel is re-enabled, so the user can
                    // retry or back out.
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                            submitButton.showIcon();
                            cancelButton.setEnabled(true);
                        }
                    });
                }
            }

        });
    }

    /**
     * Builds one DepositAdapter over deposits and depositNames and shares it between the source
     * spinner and, for own-deposit transfers, the destination spinner.
     */
    private void initSpinners() {
        if (getActivity() != null) {
            final DepositAdapter adapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, depositNames, null);
            depositSpinner.setAdapter(adapter);
            // With at least one deposit the first entry is selected, which also fires the
            // selection listener set below once it is attached.
            if (adapter.getCount() > 0) {
                depositSpinner.setSelection(0);
            }
            depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selected item is captured so the background task refreshes and then
                    // displays that same object.
                    final DepositRoom itemAtPosition = (DepositRoom) parent.getItemAtPosition(position);
                    // The balance refresh runs at low priority, one task per selection. A
                    // ConnectionException is logged and the info line is cleared.
                    Tasks.submitLow(new PriorityTask() {
                        @Override
                        public void run() {
                            try {
                                BankService.getInstance(getActivity()).refreshDepositBalance(itemAtPosition);
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        final StringBuilder builder = new StringBuilder();
                                        // The info line is fixed text before and after the
                                        // available balance, read after refreshDepositBalance so
                                        // it shows whatever the refresh left on the item.
                                        builder.append("\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a").append(": ").append(itemAtPosition.getAvailableBalance()).append(" \u0631\u06cc\u0627\u0644");
                                        // Posting to the spinner defers setInfo to a later turn of
                                        // the main thread instead of setting it inside this
                                        // runnable.
                                        depositSpinner.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                depositSpinner.setInfo(builder.toString());
                                            }
                                        });
                                    }
                                });
                            } catch (final ConnectionException e) {
                                AppUtils.logException(e);
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        depositSpinner.setInfo("");
                                    }
                                });
                            }
                        }

                    });
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Choosing own deposits hides the text field with INVISIBLE, which keeps its layout
            // space, and shows the spinner with the shared adapter; selecting index 1 means that
            // with two or more deposits the destination differs from the source, which defaults to
            // index 0.
            transferTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.toMe) {
                        destDepositEditText.setVisibility(View.INVISIBLE);
                        destDepositSpinner.setVisibility(View.VISIBLE);
                        if (adapter != null) {
                            destDepositSpinner.setAdapter(adapter);
                            if (adapter.getCount() > 1) {
                                destDepositSpinner.setSelection(1);
                            }
                        }
                    } else if (checkedId == R.id.toOthers) {
                        destDepositEditText.setVisibility(View.VISIBLE);
                        destDepositSpinner.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // The listener only reacts to later changes, so if own-deposit mode is already checked
            // when the spinners are built, the same adapter and default selection are applied
            // here.
            if (transferTypeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                destDepositSpinner.setAdapter(adapter);
                if (adapter.getCount() > 1) {
                    destDepositSpinner.setSelection(1);
                }
            }
        }

    }

    /**
     * Resolves the destination and its owner's name off the main thread, then builds the
     * confirmation dialog on the main thread.
     */
    private void showConfirmDialog() {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {

                // Own-deposit mode takes the destination spinner's deposit number and
                // other-deposit mode the typed value; with neither checked, destination stays
                // null.
                String destination = null;
                if (transferTypeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                    destination = ((DepositRoom) destDepositSpinner.getSelectedItem()).getNumber();
                } else if (transferTypeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                    destination = destDepositEditText.getValue();
                }
                try {
                    final BankService service = BankService.getInstance(getActivity());
                    // A ConnectionException from this lookup skips the dialog; the catch below
                    // restores the confirm button and shows the error message.
                    final String title = service.getDepositOwnerName(destination);
                    final String finalDestination = destination;

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // The confirm button leaves its loading state as soon as the dialog is
                            // about to appear.
                            confirmButton.showIcon();
                            confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name, false);
                            SinaTextView fromTextView = (SinaTextView) confirmDialog.findViewById(R.id.fromTextView);
                            SinaTextView toTextView = (SinaTextView) confirmDialog.findViewById(R.id.toTextView);
                            SinaTextView toNameTextView = (SinaTextView) confirmDialog.findViewById(R.id.toNameTextView);
                            SinaTextView amount = (SinaTextView) confirmDialog.findViewById(R.id.amount);
                            final DepositRoom depositRoom = (DepositRoom) depositSpinner.getSelectedItem();
                            final SinaTextView saveCardLabel = (SinaTextView) confirmDialog.findViewById(R.id.save_card);

                            final LinearLayout saveCardLayout = (LinearLayout) confirmDialog.findViewById(R.id.saveCardLayout);
                            final CheckBox checkBox = (CheckBox) confirmDialog.findViewById(R.id.checkBox);
                            checkBox.setChecked(false);
                            // A one-element array lets the click listener flip the checked state
                            // kept alongside the checkbox; the whole save-card row is then hidden
                            // with GONE.
                            final boolean[] checked = {false};
                            saveCardLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checked[0] = !checked[0];
                                    checkBox.setChecked(checked[0]);
                                }
                            });

                            saveCardLayout.setVisibility(View.GONE);
                            saveCardLabel.setText(R.string.add_to_favs);

                            fromTextView.setText(depositRoom.getNumber());
                            toTextView.setText(finalDestination);
                            toNameTextView.setText(title);
                            // Stored for createNewContact, which names a new contact with it after
                            // the transfer.
                            recipientName = title;
                            // The amount is shown exactly as typed, grouping commas included,
                            // followed by the currency string.
                            amount.setText(amountField.getText() + " " + getString(R.string.rial));

                            cancelButton = (SinaButton) confirmDialog.findViewById(R.id.returnButton);
                            cancelButton.setBackground(R.drawable.background_rect11);
                            cancelButton.setText(getString(R.string.cancel));

                            // Cancel only closes the dialog and restores the confirm button; the
                            // form keeps its values.
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    confirmButton.showIcon();
                                }
                            });

                            submitButton = (SinaButton) confirmDialog.findViewById(R.id.submitButton);
                            submitButton.setIcon(R.drawable.confirm);
                            submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                            submitButton.setText(getString(R.string.confirm));

                            submitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The enabled check and the loading state go before
                                    // performTransfer; the source number and recipient name are
                                    // read back from the dialog's own text views.
                                    if (submitButton.isEnabled()) {
                                        submitButton.showLoadingKeepText();
                                        performTransfer(fromTextView.getText().toString(), finalDestination, toNameTextView.getText().toString(), null);
                                    }
                                }
                            });
                        }
                    });
                } catch (final ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            confirmButton.showIcon();
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    private void requestInitialFocus() {
        focusLayout.requestFocus();
    }

    @Override
    public void onConfirm() {
        if (getActivity() != null) {
            // With no deposits a dialog offers to open the deposits screen; otherwise the spinners
            // are initialised.
            if (deposits.size() == 0) {
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                        ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_deposit_title));
                        ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.deposit_select));
                        SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                        yes.setTextColor(getResources().getColor(R.color.color8));
                        SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissDialog(getActivity());
                                // Opens DepositsFragment with a "position" argument of 2 after
                                // closing the dialog.
                                final DepositsFragment fragment = new DepositsFragment();
                                final Bundle bundle = new Bundle();
                                bundle.putInt("position", 2);
                                fragment.setArguments(bundle);
                                showFragment(fragment, getString(R.string.deposits));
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
            } else {
                initSpinners();
            }
        }
    }


    /**
     * The lists are copied, so later changes to the caller's lists do not reach the spinners'
     * data; onConfirm runs on the main looper 200 ms later and does nothing if the fragment then
     * has no activity.
     */
    public void setDeposits(final List<DepositRoom> deposits, final List<String> depositNames) {
        this.deposits = new ArrayList<>(deposits);
        this.depositNames = new ArrayList<>(depositNames);
        new Handler(Looper.getMainLooper()).postDelayed(this::onConfirm, 200);

    }

    /**
     * Clears the destination, notes, amount and pay ID on the main thread; the null check skips
     * the reset when onCreateView has not yet bound the views.
     */
    public void clearForm() {
        Tasks.runOnMainThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (destDepositEditText != null) {
                    destDepositEditText.clear();
                    destinationNoteField.setText("");
                    amountField.setText("");
                    sourceNoteField.setText("");
                    payIdField.setText("");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the form, binds every field used elsewhere in the class and styles each one;
        // the spinners get their adapters later, in initSpinners.
        final View view = inflater.inflate(R.layout.fragment_transfer_normal, container, false);
        depositSpinner = (SinaSpinnerView) view.findViewById(R.id.deposit_spinner);
        transferTypeGroup = (SegmentedGroup) view.findViewById(R.id.radioType);
        destDepositSpinner = (SinaSpinnerView) view.findViewById(R.id.deposit_dest);
        destDepositEditText = (SinaDepositFavoriteEditTextView) view.findViewById(R.id.deposit_dest_edittext);
        amountField = (SinaEditTextView) view.findViewById(R.id.amount);
        payIdField = (SinaEditTextView) view.findViewById(R.id.txtPayId);
        sourceNoteField = (SinaEditTextView) view.findViewById(R.id.src);
        destinationNoteField = (SinaEditTextView) view.findViewById(R.id.destination);
        confirmButton = (SinaButton) view.findViewById(R.id.button);

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));
        depositSpinner.initAmountListener();

        destDepositEditText.setIcon(R.drawable.deposit_detail_number);
        destDepositEditText.applyIconTint(getContext(), R.color.iconColor1);
        destDepositEditText.setText(getString(R.string.dest_deposit));

        destDepositSpinner.setIcon(R.drawable.deposit_detail_number);
        destDepositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        destDepositSpinner.setText(getString(R.string.dest_deposit));

        payIdField.setIcon(R.drawable.billid);
        payIdField.applyIconStyle(getContext(), R.color.iconColor1);
        payIdField.setHint(getString(R.string.institution_number));
        payIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
        payIdField.setInfo(getString(R.string.institution_number_desc));

        amountField.setIcon(R.drawable.amount);
        amountField.applyIconStyle(getContext(), R.color.iconColor1);
        amountField.setHint(getString(R.string.amount));
        amountField.setupAmountInput();
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountField.setHumanReadable(true);

        sourceNoteField.setIcon(R.drawable.note);
        sourceNoteField.applyIconStyle(getContext(), R.color.iconColor1);
        sourceNoteField.setHint(getString(R.string.src));

        destinationNoteField.setIcon(R.drawable.note);
        destinationNoteField.applyIconStyle(getContext(), R.color.iconColor1);
        destinationNoteField.setHint(getString(R.string.destination));

        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
        confirmButton.setText(getString(R.string.confirm_destination));

        // Other-deposit mode is checked before initSpinners registers the change listener, so this
        // default fires no listener.
        transferTypeGroup.check(R.id.toOthers);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled button swallows the click, so a click while disabled starts no second
                // lookup.
                if (!confirmButton.isEnabled()) {
                    return;
                }
                // In other-deposit mode an empty destination, or one equal to the source number
                // ignoring case, sets an error on the field and stops.
                if (transferTypeGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                    if (destDepositEditText.getValue() == null || destDepositEditText.getValue().length() <= 0) {
                        destDepositEditText.setError(getString(R.string.error_empty_destination));
                        return;
                    } else if (destDepositEditText.getValue().equalsIgnoreCase(((DepositRoom) depositSpinner.getSelectedItem()).getNumber())) {

                        destDepositEditText.setError(getString(R.string.error_dest_host));
                        return;
                    }
                } else if (transferTypeGroup.getCheckedRadioButtonId() == R.id.toMe) {
                    // In own-deposit mode, choosing the same deposit in both spinners shows a
                    // toast and stops.
                    if (((DepositRoom) destDepositSpinner.getSelectedItem()).getNumber().equalsIgnoreCase(((DepositRoom) depositSpinner.getSelectedItem()).getNumber())) {
                        AppUtils.showMessageRes(getActivity(), R.string.error_dest_host, Toast.LENGTH_LONG);
                        return;
                    }

                }


                // An empty amount sets an error and stops before the balance check.
                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }

                try {
                    // compare only the integral part of the available balance
                    String amount = ((DepositRoom) depositSpinner.getSelectedItem()).getAvailableBalance();
                    // For example, a balance of "1,500,000.75" becomes "1,500,000" and then
                    // 1500000; an entered "2,000,000" parses to 2000000, which exceeds it, so the
                    // amount field gets an error.
                    if (amount.indexOf(".") > 0) {
                        amount = amount.substring(0, amount.indexOf("."));
                    }
                    amount = amount.replaceAll(",", "");

                    String amount2 = amountField.getText().replaceAll(",", "");
                    // The check rejects only amounts larger than the balance; an amount equal to
                    // the balance passes.
                    if (Long.parseLong(amount) < Long.parseLong(amount2)) {
                        amountField.setError(getString(R.string.amount_not_available));
                        return;
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }

                // The loading state set here is cleared in showConfirmDialog on both its success
                // and failure paths.
                confirmButton.showLoadingKeepText();
                showConfirmDialog();
            }
        });


        // focusLayout is the view that requestInitialFocus gives focus to when the fragment
        // resumes.
        focusLayout = (LinearLayout) view.findViewById(R.id.getFocus);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 250 ms after each resume, focus moves to that layout, which keeps it off the input
        // fields when the form reappears.
        new Handler(Looper.getMainLooper()).postDelayed(this::requestInitialFocus, 250);
    }


}
