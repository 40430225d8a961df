/*
 * Screen for buying mobile top-up credit paid from one of the user's chosen deposits. onCreateView
 * wires up three inputs: a deposit spinner backed by the local database, a fixed list of amounts,
 * and a mobile number field that the contact picker can fill through onActivityResult. Picking a
 * deposit fetches its balance in the background and shows it under the spinner. Pressing pay
 * checks the inputs and opens a confirm dialog. Confirming calls BankService.chargeMobile off the
 * main thread, then shows either a transaction report or the error, touching views only through
 * Tasks.runOnMainThread.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaMobileFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public final class ChargeDepositFragment extends BaseTabFragment implements ConfirmCallback {

    /**
     * Views are looked up once in onCreateView and then shared by the listeners and by
     * onActivityResult, so those callbacks assume the view has already been created.
     */
    private SinaSpinnerView amountSpinner;
    private SinaMobileFavoriteEditTextView mobileField;
    private SinaSpinnerView depositSpinner;
    private SinaButton payButton;
    private SinaButton contactsButton;
    private String[] mobilePrefixes = {"0932","0931","0934","092"};


    @Override
    public void onConfirm() {

    }

    /**
     * Handles the result of the contact picker started by the contacts button, using the same
     * request code 1000. It puts the contact's number into the mobile field only if the number can
     * be read as an 11-digit local mobile number; otherwise it shows an error and resets the field
     * to "09".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 1000) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Get the URI and query the content provider for the phone number
                if (data != null && data.getData() != null) {
                    Uri contactUri = data.getData();
                    String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};

                    // If the cursor returned is valid, get the phone number
                    Cursor cursor = getActivity().getContentResolver().query(contactUri, projection, null, null, null);

                    // A null or empty cursor leaves the field unchanged and shows no message.
                    if (cursor != null && cursor.moveToFirst()) {
                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        // Removes every non-digit, so spaces, dashes and a leading plus sign go
                        // away before the prefix checks.
                        String number = cursor.getString(numberIndex).replaceAll("[^\\d]", "");
                        if (number.startsWith("09") || number.startsWith("989")) {
                            // Rewrites the international form to the local one. Example: "+98 912
                            // 000 0000" becomes "989120000000", and "09" + substring(3) gives
                            // "09120000000", which is 11 characters long and is accepted.
                            if (number.startsWith("989"))
                                number = "09" + number.substring(3);
                            if (number.length() == 11)
                                mobileField.setText(number);
                            else {
                                AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, 1);
                                mobileField.setText("09");
                            }
                        } else {
                            AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, 1);
                            mobileField.setText("09");
                        }
                    }
                    // The cursor is closed whether or not it had a row.
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment machinery
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_charge_deposit, container, false);

        depositSpinner = view.findViewById(R.id.deposit_spinner);
        amountSpinner = view.findViewById(R.id.amount_spinner);
        mobileField = view.findViewById(R.id.mobile);
        payButton = view.findViewById(R.id.button);
        contactsButton = view.findViewById(R.id.contacts);

        amountSpinner.setIcon(R.drawable.amount2);
        amountSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        amountSpinner.setText(getString(R.string.charge_amount));
        amountSpinner.initAmountListener();

        mobileField.setIcon(R.drawable.mobile);
        mobileField.applyIconStyle(getContext(), R.color.iconColor1);
        mobileField.setHint(getString(R.string.mobile_number));
        // The field is preset to "09" and the cursor is placed after it, so the user only types
        // the remaining digits of an 11-digit number.
        mobileField.setMax(11);
        mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileField.setText("09");
        mobileField.setupFavorites();
        mobileField.setSelection(mobileField.getText().length());

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));
        depositSpinner.initAmountListener();

        payButton.setIcon(R.drawable.card);
        payButton.tintIcon(getContext(), R.color.iconColorWhite);
        payButton.setText(getString(R.string.pay));

        contactsButton.hideIconAndProgress();
        contactsButton.setText(getString(R.string.contacts));
        contactsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for a phone-type contact entry, so the URI returned in onActivityResult can
                // be queried directly for the NUMBER column.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // The picker is started only when some activity can handle the intent; otherwise
                // the click does nothing.
                if (contactPickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(contactPickerIntent, 1000);
                }
            }
        });

        final HamrahBankSinaApplication app = HamrahBankSinaApplication.getInstance();
        // The deposit list is read from the database synchronously, inside onCreateView, and the
        // same list feeds the adapter below.
        List<DepositRoom> deposits = app.getDatabase().depositDao().selectChosenExceptLongs();
        // With no deposits, a dialog is posted that offers to open the deposits screen so the user
        // can choose one. The empty adapter is still set up afterward, so the spinner stays empty.
        if (deposits.size() == 0 && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = AppUtils.createDialog(getActivity(),
                            R.layout.dialog_general, true);

                    SinaTextView title = dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    SinaTextView desc = dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    SinaTextView yes = dialog.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView no = dialog.findViewById(R.id.no);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            // Opens DepositsFragment with a "position" argument of 2, which that
                            // fragment reads from its arguments.
                            DepositsFragment fragment = new DepositsFragment();
                            Bundle bundle = new Bundle();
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
        }
        final DepositAdapter adapter = new DepositAdapter(getActivity(),
                R.layout.row_spinner, deposits, null);
        depositSpinner.setAdapter(adapter);
        // Selecting the first entry makes the listener below fire, so the first deposit's balance
        // loads without any user action.
        if (adapter.getCount() > 0)
            depositSpinner.setSelection(0);
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The old balance text is cleared first, so a failed refresh leaves the label
                // blank instead of showing the previous deposit's balance.
                depositSpinner.setInfo("");
                final DepositRoom depositRoom = (DepositRoom) parent.getItemAtPosition(position);
                // The network refresh runs on a high-priority background task, and only the label
                // update goes back to the main thread. The depositRoom object updated by
                // refreshDepositBalance is the one read for getAvailableBalance.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).refreshDepositBalance(depositRoom);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // Builds the label from the deposit's available balance
                                    // followed by the rial unit.
                                    String text = "موجودی قابل برداشت: " + depositRoom.getAvailableBalance();
                                    text += " ریال";
                                    depositSpinner.setInfo(text);
                                }
                            });
                        } catch (ConnectionException e) {
                            // the balance is simply not shown on failure
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //do nothing
            }
        });

        // The amounts are display strings with thousands separators; the commas are removed just
        // before the charge request is sent.
        List<String> items = new ArrayList<>();
        items.add("20,000");
        items.add("50,000");
        items.add("100,000");
        items.add("200,000");
        items.add("500,000");
        items.add("1,000,000");

        StringSpinnerAdapter amountAdapter = new StringSpinnerAdapter(getActivity(),
                R.layout.row_spinner, items);
        amountSpinner.setAdapter(amountAdapter);
        amountSpinner.setSelection(0);

        // Validates the form and opens the confirm dialog; no money moves until the dialog's
        // submit button is pressed.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the button is disabled.
                if (!payButton.isEnabled())
                    return;

                final String phone = mobileField.getText();
                // Rejects numbers shorter than 11 characters or not starting with "09". Example:
                // the preset "09" alone fails the length check and shows the error on the field.
                if (phone.length() < 11) {
                    mobileField.setError(getString(R.string.error_mobile_num));
                    return;
                }
                if (!phone.startsWith("09")) {
                    mobileField.setError(getString(R.string.error_mobile_num));
                    return;
                }

                // With no deposits loaded the spinner has no selection, and the cast below would
                // have nothing to read.
                if (depositSpinner.getSelectedItem() == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.deposit_select, 1);
                    return;
                }

                // The pay button stays in its loading state until the dialog is cancelled or
                // submitted.
                payButton.showLoadingKeepText();

                final Dialog dialog = AppUtils.createDialog(getActivity(),
                        R.layout.dialog_confirm, false);

                final SinaTextView fromView = dialog.findViewById(R.id.fromTextView);
                final SinaTextView toView = dialog.findViewById(R.id.toTextView);
                final SinaTextView amountView = dialog.findViewById(R.id.amount);

                DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
                fromView.setText(deposit.getNumber());
                toView.setText(phone);
                final String amount = String.valueOf(amountSpinner.getSelectedItem());
                amountView.setText(amount + " " + getString(R.string.rial));

                final SinaButton returnButton = dialog.findViewById(R.id.returnButton);
                returnButton.setText(getString(R.string.cancel));
                LinearLayout saveCardLayout = dialog.findViewById(R.id.saveCardLayout);
                CheckBox checkBox = dialog.findViewById(R.id.checkBox);
                checkBox.setChecked(false);
                // The save-card option in the shared confirm layout is hidden and unchecked, since
                // a deposit charge does not use it.
                saveCardLayout.setVisibility(View.GONE);
                returnButton.setBackground(R.drawable.background_rect11);
                // Cancel closes the dialog and puts the pay button back to its normal icon.
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });
                final SinaButton submitButton = dialog.findViewById(R.id.submitButton);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.tintIcon(getContext(), R.color.iconColorWhite);

                // Submitting restores the pay button and turns the submit button into a spinner
                // while the charge request runs in the background.
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!submitButton.isEnabled())
                            return;

                        payButton.showIcon();
                        submitButton.showLoadingKeepText();
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                // The deposit is read from the spinner again when the task runs,
                                // not taken from when the dialog was built.
                                DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
                                try {
                                    // The phone number sent is the text shown in the dialog, and
                                    // the amount has its commas removed; for example, "1,000,000"
                                    // is sent as "1000000".
                                    final Pair results =
                                            BankService.getInstance(getActivity()).chargeMobile( false, null, null,
                                                    deposit, toView.getText().toString(),
                                                    amount.replaceAll(",",""));
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // On success the confirm dialog is replaced by a
                                            // report dialog built from the second element of the
                                            // result pair, treated as a list of log entries.
                                            AppUtils.dismissDialog(getActivity());
                                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);

                                            AppUtils.setupTransactionLogDialog(getActivity(),
                                                    dialog, (List) results.second);
                                            // The field is cleared to an empty string, not reset
                                            // to the "09" preset used elsewhere.
                                            mobileField.setText("");
                                        }
                                    });
                                } catch (final ConnectionException e) {
                                    // On failure the confirm dialog stays open: the server message
                                    // is shown, the submit button gets its icon back, and cancel
                                    // is enabled again so the user can retry or leave.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                            submitButton.showIcon();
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

        return view;
    }

}
