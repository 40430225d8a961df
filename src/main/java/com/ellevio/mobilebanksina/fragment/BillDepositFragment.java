/*
 * Lets the user stack one or more bills, each a bill id plus a pay id, and pay them all from a
 * chosen deposit. The add and pay buttons validate the inputs through buildBillInfo, which appends
 * the bill to the stack list. The pay button then opens a confirmation dialog showing the total,
 * and its submit button sends the whole stack to BankService.payBills on a background task. On
 * success the bill ids are stored as favorites and the stack is emptied. A barcode scan, or a
 * notification passed in the arguments, can prefill the two inputs.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.BarcodeScannerActivity;
import com.ellevio.mobilebanksina.adapter.BillAdapter;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.model.Bill;
import com.ellevio.mobilebanksina.model.BillInfo;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaBillFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment state lives in view fields and in the stack adapter, which is created on the first
 * successful add and replaced with an empty one after a payment.
 */
public final class BillDepositFragment extends BaseTabFragment implements ConfirmCallback {
    private SinaSpinnerView depositSpinner;
    private SinaButton payButton;
    private SinaButton addToStackButton;
    private SinaButton submitButton;
    private SinaButton returnButton;
    private SinaBillFavoriteEditTextView billIdInput;
    private SinaEditTextView payIdInput;
    private ImageView cameraButton;
    /**
     * Null until the first bill is added, so every reader checks it for null and for a zero count.
     */
    private BillAdapter stackAdapter;
    /**
     * Rebuilt on each pay click from the stack's items and shown only inside the confirmation
     * dialog.
     */
    private BillAdapter confirmAdapter;
    private ListView stackListView;
    private ListView confirmListView;
    private SinaTextView fromTextView;
    private SinaTextView amountTextView;
    /**
     * Type and amount of the latest bill added through the add button, or built directly by the
     * pay button when the stack was empty.
     */
    private BillInfo billInfo;
    /**
     * Read from the "bill" argument in onCreateView, and used only to prefill the bill id and pay
     * id inputs.
     */
    private BillNotification billNotification;
    /**
     * Validates the two inputs and, if they pass, appends one Bill to the stack and returns its
     * type and amount; returns null after showing a field error or toast. The stack is cleared and
     * the inputs emptied only on success, so a failed check leaves the user's text in place to
     * correct.
     */
    private BillInfo buildBillInfo() {
        String type;
        String amount;

        // The first branch appends to an existing non-empty stack and checks for a repeated bill
        // id. The else branch creates a fresh list and adapter, because the adapter may still be
        // null.
        if (stackAdapter != null && stackAdapter.getCount() > 0) {
            String billId = billIdInput.getValue();
            String payId = payIdInput.getText();

            if (billId.length() <= 0) {
                billIdInput.setError(getString(R.string.error_bill_empty));
                return null;
            }

            // A bill id shorter than 13 characters is written back into the input as the result of
            // padToLength13, and the padded value is re-read so the later checks and the stored
            // Bill use it.
            if (billId.length() < 13) {
                billIdInput.setText(AppUtils.padToLength13(billIdInput.getValue()));
                billId = billIdInput.getValue();
            }

            if (!AppUtils.isBillIdValid(billId)) {
                billIdInput.setError(getString(R.string.error_billId));
                return null;
            }

            // A pay id shorter than 5 characters is rejected before the check-digit test, which
            // needs both ids.
            if (payId.length() < 5) {
                payIdInput.setError(getString(R.string.error_payId));
                return null;
            }

            if (!AppUtils.validateCheckDigit(billId, payId)) {
                payIdInput.setError(getString(R.string.error_payId));
                return null;
            }

            // Linear scan over the stacked bills by exact bill id equality. The comparison uses
            // the padded id, so "123" and its padded form count as the same bill.
            boolean repetitious = false;

            for (Bill bill : stackAdapter.getItems()) {
                if (bill.getBillId().equals(billId)) {
                    repetitious = true;
                    break;
                }
            }

            if (repetitious) {
                AppUtils.showMessageRes(getActivity(), R.string.error_bill_repeated, Toast.LENGTH_SHORT);
                return null;
            }

            // The type is taken from the bill id and the amount from the pay id; nothing the user
            // typed as an amount is involved.
            type = AppUtils.getBillTypeName(billIdInput.getValue(), getContext());
            long m = AppUtils.billAmountFromPayId(payIdInput.getText());

            // A zero amount from the pay id is refused with a general input error, so no
            // zero-value bill ever enters the stack.
            if (m == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return null;
            }

            // The amount is kept as its decimal string, e.g. 12000 becomes "12000", which the pay
            // flow later parses back with Long.parseLong.
            amount = m + "";
            stackAdapter.add(new Bill(billId, payId, type, amount));
            stackAdapter.notifyDataSetChanged();
        } else {
            // No duplicate check is needed here, since this list only ever holds the one new bill.
            List<Bill> items = new ArrayList<>();

            if (billIdInput.getValue().length() <= 0) {
                billIdInput.setError(getString(R.string.error_bill_empty));
                return null;
            }

            // The padded text is not copied into a local; each later check reads
            // billIdInput.getValue() again, so it sees the padded value.
            if (billIdInput.getValue().length() < 13) {
                billIdInput.setText(AppUtils.padToLength13(billIdInput.getValue()));
            }

            if (!AppUtils.isBillIdValid(billIdInput.getValue())) {
                billIdInput.setError(getString(R.string.error_billId));
                return null;
            }

            if (payIdInput.getText().length() < 5) {
                payIdInput.setError(getString(R.string.error_payId));
                return null;
            }

            if (!AppUtils.validateCheckDigit(billIdInput.getValue(), payIdInput.getText())) {
                payIdInput.setError(getString(R.string.error_payId));
                return null;
            }

            type = AppUtils.getBillTypeName(billIdInput.getValue(), getContext());
            long m = AppUtils.billAmountFromPayId(payIdInput.getText());

            if (m == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return null;
            }

            amount = m + "";
            items.add(0, new Bill(billIdInput.getValue(), payIdInput.getText(), type, amount));
            // A new adapter bound to the stack list view; later adds go through the first branch
            // and reuse it.
            stackAdapter = new BillAdapter(getActivity(), R.layout.row_bill, items, stackListView);
            stackListView.setAdapter(stackAdapter);
        }

        // The list is resized to the measured height of its rows, so it shows every stacked bill
        // rather than scrolling.
        int height = AppUtils.measureListHeight(stackListView);
        AppUtils.setListHeight(stackListView, height);

        // Clearing both inputs readies them for the next bill; this runs only after the bill was
        // added.
        if (billIdInput != null) {
            billIdInput.setText("");
        }

        if (payIdInput != null) {
            payIdInput.setText("");
        }

        // Describes only the bill just added, not the stack total, which the pay dialog computes
        // itself.
        return new BillInfo(type, amount);
    }

    /**
     * Required by ConfirmCallback; does nothing here.
     */
    @Override
    public void onConfirm() {
    }

    /**
     * Opens the barcode scanner with request code 0. Its result comes back through
     * onActivityResult, which ignores the request code.
     */
    public void startScanner() {
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        startActivityForResult(intent, 0);

        // Called after startActivityForResult so the custom enter and exit animations apply to
        // that transition.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Toast telling the user that the camera permission is needed.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * Hands the denied-permission message to AppUtils for the hosting activity.
     */
    public void showPermissionDenied() {
        AppUtils.showPermissionDenied(getActivity());
    }


    /**
     * Reads the "SCAN_RESULT" extra when the scanner returns RESULT_OK; other result codes are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            String res = intent.getStringExtra("SCAN_RESULT");

            // Shorter scans are silently ignored. For a 26-character scan the first 13 characters
            // become the bill id and the remaining 13 the pay id; longer scans put every character
            // after index 13 into the pay id.
            if (res.length() >= 26) {
                String billId = res.substring(0, 13);
                String payId = res.substring(13);

                // Both ids are filled only when the bill id and check digit pass. Otherwise the
                // inputs keep their old text and a scan error is shown.
                if (AppUtils.isBillIdValid(billId) && AppUtils.validateCheckDigit(billId, payId)) {
                    billIdInput.setText(billId);
                    payIdInput.setText(payId);
                } else {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_bill_scan), Toast.LENGTH_LONG);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_deposit, container, false);

        // Arguments are optional; without them billNotification stays null and the inputs start
        // empty.
        if (getArguments() != null) {
            billNotification = getArguments().getParcelable("bill");
        }

        depositSpinner = view.findViewById(R.id.deposit_spinner);
        stackListView = view.findViewById(R.id.stackListView);
        cameraButton = view.findViewById(R.id.camera);
        billIdInput = view.findViewById(R.id.billid);
        payIdInput = view.findViewById(R.id.payid);
        payButton = view.findViewById(R.id.button);
        addToStackButton = view.findViewById(R.id.addToStack);
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));
        billIdInput.setIcon(R.drawable.billid);
        billIdInput.tintIcon(getContext(), R.color.iconColor1);
        billIdInput.setHint(getString(R.string.billid));
        billIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The bill id input also gets setType(4), used as it stands.
        billIdInput.setMax(13);
        billIdInput.setType(4);

        // A notification prefills the bill id here and the pay id below; nothing is validated
        // until add or pay is pressed.
        if (billNotification != null) {
            billIdInput.setText(billNotification.getBillId());
        }

        payIdInput.setIcon(R.drawable.payid);
        payIdInput.applyIconStyle(getContext(), R.color.iconColor1);
        payIdInput.setHint(getString(R.string.payid));
        payIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        payIdInput.setMax(13);

        if (billNotification != null) {
            payIdInput.setText(billNotification.getPayId());
        }

        addToStackButton.setIcon(R.drawable.add_to_stack);
        addToStackButton.tintIcon(getContext(), R.color.iconColorWhite);
        addToStackButton.setBackground(R.drawable.background_rect11);
        addToStackButton.setText(getString(R.string.add_to_stack));
        addToStackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field keeps the result of the latest successful add, which the pay button
                // reads when bills are already stacked.
                BillInfo info = buildBillInfo();

                if (info != null) {
                    billInfo = info;
                }
            }
        });

        // Deposits for the spinner are read synchronously from the local database while the view
        // is being created.
        List<DepositRoom> deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosenExceptLongs();

        // With no deposits, a dialog is posted to the main thread offering to open the deposits
        // screen. The spinner adapter is still built below over the empty list.
        if (deposits.size() == 0) {
            if (getActivity() != null) {
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        final Dialog dialog;
                        SinaTextView yesTextView, noTextView;
                        dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                        ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_deposit_title));
                        ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.deposit_select));
                        yesTextView = dialog.findViewById(R.id.yes);

                        yesTextView.setTextColor(getResources().getColor(R.color.color8));
                        noTextView = dialog.findViewById(R.id.no);
                        yesTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The yes choice closes the dialog and shows DepositsFragment with
                                // a "position" argument of 2; the no choice only closes it.
                                AppUtils.dismissDialog(getActivity());
                                DepositsFragment fragment = new DepositsFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", 2);
                                fragment.setArguments(bundle);
                                showFragment(fragment, getString(R.string.deposits));
                            }
                        });
                        noTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissDialog(getActivity());
                            }
                        });
                    }
                });
            }
        }

        // The spinner lists the same deposits queried above; the first one is selected only if the
        // list is non-empty.
        DepositAdapter stateAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, null);
        depositSpinner.setAdapter(stateAdapter);

        if (stateAdapter.getCount() > 0) {
            depositSpinner.setSelection(0);
        }

        // Every selection, including the initial setSelection(0), triggers a balance refresh for
        // that deposit.
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final DepositRoom deposit = (DepositRoom) parent.getItemAtPosition(position);
                // The balance refresh runs off the main thread at low priority, and the text is
                // set back on the main thread. On ConnectionException the info line is cleared.
                Tasks.submitLow(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).refreshDepositBalance(deposit);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The info text is a fixed label, the deposit's available
                                    // balance after the refresh, and a fixed currency suffix.
                                    String str = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: " + deposit.getAvailableBalance();
                                    str += " \u0631\u06cc\u0627\u0644";
                                    depositSpinner.setInfo(str);
                                }
                            });
                        } catch (ConnectionException e) {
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
        payButton.setIcon(R.drawable.card);
        payButton.tintIcon(getContext(), R.color.iconColorWhite);
        payButton.setText(getString(R.string.pay));
        // Validates the stack and deposit, then opens the confirmation dialog. The payment itself
        // starts only from that dialog's submit button.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled pay button ignores clicks.
                if (!payButton.isEnabled()) {
                    return;
                }

                // With bills already stacked, the billInfo kept from the last add is used as is.
                // With an empty stack, the current inputs are validated and added now, so a single
                // bill can be paid without pressing add.
                if (stackAdapter != null && stackAdapter.getCount() > 0) {
                } else {
                    billInfo = buildBillInfo();
                }

                // Null here means either validation failed just now or nothing was ever added.
                if (billInfo == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                    return;
                }

                // Both checks run before the dialog is built, so a missing deposit never opens the
                // confirmation.
                final DepositRoom selectedDeposit = (DepositRoom) depositSpinner.getSelectedItem();

                if (selectedDeposit == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_deposit_not_selected, Toast.LENGTH_LONG);
                    return;
                }

                //Confirmation
                FragmentActivity activity = getActivity();
                final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_bill_confirm, false);

                returnButton = dialog.findViewById(R.id.returnButton);
                submitButton = dialog.findViewById(R.id.submitButton);
                fromTextView = dialog.findViewById(R.id.fromTextView);
                amountTextView = dialog.findViewById(R.id.amount);
                confirmListView = dialog.findViewById(R.id.confirmListView);

                returnButton.setText(getString(R.string.cancel));
                returnButton.setBackground(R.drawable.background_rect11);

                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.tintIcon(getContext(), R.color.iconColorWhite);

                // The save-card checkbox is unchecked and its row hidden; this dialog never offers
                // it.
                LinearLayout saveCardLayout = dialog.findViewById(R.id.saveCardLayout);
                ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(false);
                saveCardLayout.setVisibility(View.GONE);

                fromTextView.setText(selectedDeposit.getNumber());
                // The confirmation list shows the same bills as the stack, using the row_bill2
                // layout.
                confirmAdapter = new BillAdapter(getActivity(), R.layout.row_bill2, stackAdapter.getItems(), confirmListView);
                confirmListView.setAdapter(confirmAdapter);

                // The total is the sum of the stacked amounts, e.g. "12000" and "8500" give 20500,
                // shown formatted with the rial label. An amount that does not parse as long closes
                // the dialog with an input error.
                List<Bill> bills = stackAdapter.getItems();
                long sum = 0;

                for (int i = 0; i < bills.size(); i++) {
                    try {
                        sum += Long.parseLong(bills.get(i).getAmount());
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        AppUtils.dismissDialog(getActivity());
                        AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                        return;
                    }
                }

                amountTextView.setText(AppUtils.formatAmount(sum + "") + " " + getString(R.string.rial));
                // Cancelling closes the dialog and restores the pay button icon replaced by the
                // loading state set just below.
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });
                // The pay button shows loading while the dialog is open, until return or submit
                // restores its icon.
                payButton.showLoadingKeepText();
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A disabled submit button ignores taps.
                        if (!submitButton.isEnabled()) {
                            return;
                        }

                        // The loading state moves from the pay button to the submit button while
                        // the request runs.
                        payButton.showIcon();
                        submitButton.showLoadingKeepText();
                        // High-priority background task, so the network call does not block the
                        // main thread.
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                String from = selectedDeposit.getNumber();
                                List<Bill> bills = stackAdapter.getItems();
                                // Four parallel arrays, index-aligned with the stack: entry i of
                                // each belongs to bill i.
                                String[] billIds = new String[bills.size()];
                                String[] payIds = new String[bills.size()];
                                String[] types = new String[bills.size()];
                                String[] amounts = new String[bills.size()];

                                for (int i = 0; i < bills.size(); i++) {
                                    billIds[i] = bills.get(i).getBillId();
                                    payIds[i] = bills.get(i).getPayId();
                                    types[i] = bills.get(i).getType();
                                    amounts[i] = bills.get(i).getAmount();
                                }

                                try {
                                    // BankService returns a Pair whose second element is passed,
                                    // as a List, to the transaction log dialog.
                                    final Pair data = BankService.getInstance(getActivity()).payBills(billIds, payIds, from, types, amounts);
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());
                                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            // The confirmation dialog is closed first, then the
                                            // report dialog is filled from the payment result.
                                            AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) data.second);

                                            //Save the paid bills as favorites
                                            for (int i = 0; i < bills.size(); i++) {
                                                // A failed favorites lookup is logged and treated as
                                                // an empty result, so the bill is inserted.
                                                List<FavoriteRoom> lst = new ArrayList<>();

                                                try {
                                                    lst = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBillById(bills.get(i).getBillId());
                                                } catch (Exception e) {
                                                    AppUtils.logException(e);
                                                }

                                                // Inserts only bill ids with no stored favorite, so
                                                // paying the same bill again adds no duplicate.
                                                if (lst.size() == 0) {
                                                    HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(
                                                            new FavoriteRoom(bills.get(i).getBillId(), bills.get(i).getType(), "", FavoriteRoom.Type.BILL.name())
                                                    );
                                                }
                                            }

                                            //Reset the inputs and the bill stack
                                            billIdInput.setText("");
                                            payIdInput.setText("");
                                            // A new empty adapter replaces the old one, and the
                                            // list is resized to its now empty content.
                                            stackAdapter = new BillAdapter(getActivity(), R.layout.row_bill, new ArrayList<Bill>(), stackListView);
                                            stackListView.setAdapter(stackAdapter);
                                            int height = AppUtils.measureListHeight(stackListView);
                                            AppUtils.setListHeight(stackListView, height);
                                        }
                                    });
                                } catch (ConnectionException e) {
                                    // On a connection failure the confirmation stays open; the
                                    // server message is shown, return is re-enabled, and submit
                                    // gets its icon back so the user can retry or cancel.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                            returnButton.setEnabled(true);
                                            submitButton.showIcon();
                                        }
                                    });
                                    AppUtils.logException(e);
                                }

                            }
                        });
                    }
                });

            }
        });
        // The camera button goes through the permission helper rather than opening the scanner
        // directly.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillDepositPermissions.requestCameraPermission(BillDepositFragment.this);
            }
        });

        return view;
    }

    /**
     * Passes the request code and grant results to
     * BillDepositPermissions.onCameraPermissionResult, which handles the camera request started by
     * the camera button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BillDepositPermissions.onCameraPermissionResult(this, requestCode, grantResults);
    }
}
