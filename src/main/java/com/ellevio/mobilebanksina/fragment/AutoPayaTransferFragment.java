/*
 * Builds and runs a form for scheduling a recurring transfer to an IBAN. The user picks a source
 * deposit, verifies the destination, and sets amount, reason, start date, interval, unit and
 * count; the fragment then computes the list of run dates. Deposits arrive through setDeposits,
 * which after a short delay fills the deposit spinner via onConfirm and fetches reasons via
 * loadReasons. Network calls run on Tasks background queues, and their results are posted back
 * with Tasks.runOnMainThread. The confirm button validates the form, then showConfirmation
 * rebuilds the schedule, packs it into an AutoPayaTransferRequestBean and opens a dialog whose
 * submit button hands the bean to submitTransfer, which resets the form on success.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.AutoTransferTypeAdapter;
import com.ellevio.mobilebanksina.adapter.ChangeLogItemAdapter;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.adapter.IbanAdapter;
import com.ellevio.mobilebanksina.adapter.ReasonAdapter;
import com.ellevio.mobilebanksina.adapter.SoodDateSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.model.AutoPayaTransferRequestBean;
import com.ellevio.mobilebanksina.model.AutoTransferType;
import com.ellevio.mobilebanksina.model.ChangeLogBean;
import com.ellevio.mobilebanksina.model.IbanInfo;
import com.ellevio.mobilebanksina.model.RtgsAndAchReasonBean;
import com.ellevio.mobilebanksina.model.SoodDateBean;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaShabaFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.calendar.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements ConfirmCallback, so the onConfirm hook either fills the deposit spinner or, when
 * there are no deposits, offers a jump to the deposits screen.
 */
public class AutoPayaTransferFragment extends BaseTabFragment implements ConfirmCallback {

    private SinaShabaFavoriteEditTextView      shabaEditText;
    private SinaEditTextView                   nameEditText;
    private SinaButton                         verifyButton;
    /**
     * Shows the computed run dates; setChangeLog sets its height explicitly to the measured
     * content height.
     */
    private ListView                           listView;
    private SinaEditTextView                   amountEditText;
    private SinaSpinnerView                    depositSpinner;
    private SinaSpinnerView                    reasonSpinner;
    private SinaSpinnerView                    lengthSpinner;
    private SinaSpinnerView                    typeSpinner;
    private SinaSpinnerView                    countSpinner;
    private SinaEditTextView                   fromDateEditText;
    private SinaButton                         confirmButton;
    /**
     * Copies of the lists passed to setDeposits, null until then; onConfirm calls deposits.size()
     * and so expects setDeposits to have run first.
     */
    private List<DepositRoom>                  deposits;
    private List<String>                       depositNames;
    /**
     * Adapter over the computed run dates, replaced on every setChangeLog call. showConfirmation
     * reads its items into the request, and the calculate click at the start of showConfirmation
     * makes sure it exists by then.
     */
    private ChangeLogItemAdapter               changeLogAdapter;
    /**
     * Set once in onCreateView to one day ahead. The confirm check rebuilds tomorrow from it, so
     * that bound stays fixed at the moment the view was created.
     */
    private Calendar                           calendar;
    /**
     * The dialog buttons and the dialog are assigned in showConfirmation and stay null until the
     * first confirmation; submitTransfer reaches submitButton and returnButton only on its failure
     * path.
     */
    private SinaButton                         submitButton           = null;
    private SinaButton                         returnButton           = null;
    private SinaButton                         calculateButton        = null;
    /**
     * submitTransfer checks this for null before dismissing it, and showConfirmation replaces it
     * on each confirmation.
     */
    private Dialog                             confirmationDialog     = null;

    /**
     * Sends the request on the high-priority queue, where BankService.autoPayaTransfer runs off
     * the main thread and returns the logs shown in a report dialog. A ConnectionException is the
     * failure handled here; it restores the confirm, submit and return buttons and shows the
     * message, while the confirmation dialog stays open so the user can submit again.
     */
    private void submitTransfer(final AutoPayaTransferRequestBean autoPayaRequest, final String image) {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    final List logs = BankService.getInstance(getActivity()).autoPayaTransfer(autoPayaRequest);

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // Undoes the loading state that showLoadingKeepText put on the confirm
                            // button when validation passed.
                            confirmButton.showIcon();
                            if (confirmationDialog != null) {
                                confirmationDialog.dismiss();
                            }
                            // The report dialog lists the returned logs through
                            // setupTransactionLogDialog.
                            Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                            AppUtils.setupTransactionLogDialog(getActivity(), d, logs);

                            // refresh
                            amountEditText.setText("");
                            // Clears amount, IBAN and name and selects the first item in every
                            // spinner; the start date field keeps its current text.
                            shabaEditText.clear();
                            nameEditText.setText("");
                            depositSpinner.setSelection(0);
                            lengthSpinner.setSelection(0);
                            typeSpinner.setSelection(0);
                            countSpinner.setSelection(0);
                            reasonSpinner.setSelection(0);
                            // An empty change log clears the date list so the finished schedule is
                            // no longer shown.
                            setChangeLog(new ArrayList<ChangeLogBean>());
                        }
                    });
                } catch (final ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // Failure path: the confirmation dialog is still showing, so its
                            // submit button is restored for another attempt.
                            confirmButton.showIcon();
                            submitButton.showIcon();
                            returnButton.setEnabled(true);
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a fresh adapter instead of updating the old one, so the passed list becomes the one
     * showConfirmation later reads. Dividers and selector are made transparent, and the list is
     * sized to its measured content height so all dates show at once.
     */
    private void setChangeLog(List<ChangeLogBean> changeLogBeans) {
        changeLogAdapter = new ChangeLogItemAdapter(
                getActivity(),
                R.layout.row_change_log,
                R.layout.row_change_log_title,
                changeLogBeans);
        listView.setAdapter(changeLogAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        AppUtils.setListHeight(listView, AppUtils.measureListHeight(listView));
    }

    /**
     * Binds the deposits and their names to the spinner. On each selection, it refreshes that
     * deposit's balance in the background and shows it as info text. Nothing happens when the
     * fragment has no activity.
     */
    private void setupDepositSpinner() {
        if (getActivity() != null) {
            DepositAdapter depositAdapter = new DepositAdapter(
                    getActivity(),
                    R.layout.row_spinner,
                    deposits,
                    depositNames,
                    null);
            depositSpinner.setAdapter(depositAdapter);
            // With no deposits there is no index 0, so selection is set only when the adapter has
            // at least one item.
            if (depositAdapter.getCount() > 0) {
                depositSpinner.setSelection(0);
            }

            depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                    // The same DepositRoom object is passed to refreshDepositBalance and then read
                    // for the info text; the confirm handler later reads getAvailableBalance from
                    // the selected item.
                    final DepositRoom deposit = (DepositRoom) parent.getItemAtPosition(position);

                    // Submitted with low priority, unlike the high-priority transfer, reason and
                    // IBAN inquiry calls.
                    Tasks.submitLow(new PriorityTask() {
                        @Override
                        public void run() {
                            try {
                                BankService.getInstance(getActivity()).refreshDepositBalance(deposit);
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        // The info text joins the available balance read after the
                                        // refresh with the rial label.
                                        final String text = "موجودی قابل برداشت: " + deposit.getAvailableBalance() + " ریال";
                                        // Already on the main thread here, but setInfo is posted
                                        // through the spinner view, so it runs on a later pass of
                                        // the message queue.
                                        depositSpinner.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                depositSpinner.setInfo(text);
                                            }
                                        });
                                    }
                                });
                            } catch (ConnectionException e) {
                                // A failed deposit refresh clears the info text.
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
        }
    }

    /**
     * Clicks the calculate button first, so the change log matches the current length, type, count
     * and start date. It then reads every spinner and field into an AutoPayaTransferRequestBean
     * and fills the confirmation dialog. The casts need a selection in each spinner: the confirm
     * handler checks deposit and reason beforehand, and onCreateView fills the other three.
     */
    private void showConfirmation() {
        calculateButton.performClick();

        String source = ((DepositRoom) depositSpinner.getSelectedItem()).getNumber();
        // Length and count are sent as the day value of the chosen SoodDateBean as text, so the
        // third entry gives "3". Type is sent as the enum constant's name, such as WEEKLY, and the
        // bean also receives the enum itself.
        String length = ((SoodDateBean) lengthSpinner.getSelectedItem()).getDay() + "";
        String type = ((AutoTransferType) typeSpinner.getSelectedItem()).name();
        String number = ((SoodDateBean) countSpinner.getSelectedItem()).getDay() + "";
        // Reason name and title both come from the same selected RtgsAndAchReasonBean.
        String rtgsreason = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getName();
        String rtgsreasondesc = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getTitle();

        // Commas are stripped from the amount, so 1,500,000 becomes 1500000. The change log items
        // come from the adapter that the calculate click just rebuilt.
        final AutoPayaTransferRequestBean autoPayaRequest =
                new AutoPayaTransferRequestBean(
                        amountEditText.getText().replaceAll(",", ""),
                        shabaEditText.getValue(),
                        source,
                        fromDateEditText.getText(),
                        length,
                        (AutoTransferType) typeSpinner.getSelectedItem(),
                        number,
                        rtgsreason,
                        rtgsreasondesc,
                        nameEditText.getText(),
                        changeLogAdapter.getItems());

        confirmationDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_auto_paya_transfer_detail, false);

        // Fill in the transfer details shown in the dialog

        SinaTextView confirm_source = confirmationDialog.findViewById(R.id.deposit_type);
        SinaTextView confirm_destination = confirmationDialog.findViewById(R.id.deposit_currency);
        SinaTextView toNameTextView = confirmationDialog.findViewById(R.id.toNameTextView);
        SinaTextView confirm_amount = confirmationDialog.findViewById(R.id.deposit_amount);
        SinaTextView txtTitle = confirmationDialog.findViewById(R.id.bank_name);
        ImageView imgBanner = confirmationDialog.findViewById(R.id.bank_logo);
        SinaTextView txtDescription = confirmationDialog.findViewById(R.id.deposit);

        confirm_source.setText(autoPayaRequest.getSource());
        confirm_destination.setText(autoPayaRequest.getDestination());
        // The amount is shown re-formatted from the comma-free string, followed by the rial label.
        confirm_amount.setText(AppUtils.formatAmount(autoPayaRequest.getAmount()) + " " + getString(R.string.rial));

        toNameTextView.setText(nameEditText.getText());
        // The bank is derived from the IBAN. When none is recognised, the title shows the unknown
        // string and the banner keeps its layout image.
        String bn = AppUtils.getBankNameFromIban(shabaEditText.getValue());
        if (bn == null) {
            txtTitle.setText(getString(R.string.unknown));
        } else {
            txtTitle.setText("بانک " + bn);
            imgBanner.setImageResource(AppUtils.getBankIcon(bn));
        }

        String desc = "هر " + autoPayaRequest.getLength() + " " + autoPayaRequest.getType().toString() + " ";
        desc += "از تاریخ " + autoPayaRequest.getDate() + " به تعداد " + autoPayaRequest.getCount() + " مرتبه";
        desc += " در تاریخ\u200cهای:";
        txtDescription.setText(desc);

        ListView listViewDialog = confirmationDialog.findViewById(R.id.listview);
        // A separate adapter over the request's own change log list fills the dialog, and the list
        // is sized to show every date.
        listViewDialog.setAdapter(new ChangeLogItemAdapter(
                getActivity(),
                R.layout.row_change_log,
                R.layout.row_change_log_title,
                autoPayaRequest.getChangeLogBeans()));
        listViewDialog.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listViewDialog.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        AppUtils.setListHeight(listViewDialog, AppUtils.measureListHeight(listViewDialog));

        // Set Dialog Buttons
        returnButton = confirmationDialog.findViewById(R.id.returnButton);
        returnButton.setBackground(R.drawable.background_rect11);
        returnButton.setText(getString(R.string.cancel));
        // Cancel closes the dialog and restores the confirm button, leaving the form as it was for
        // further edits.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                confirmButton.showIcon();
            }
        });

        // Set the default Dialog Button, the Submit Button
        submitButton = confirmationDialog.findViewById(R.id.submitButton);
        submitButton.setIcon(R.drawable.confirm);
        submitButton.tintIcon(getContext(), R.color.iconColorWhite);
        submitButton.setText(getString(R.string.confirm));
        // Click on the Submit Button, invoke the Async method
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the button is disabled. Otherwise it enters its loading
                // state and submits the bean captured when this dialog opened; the image argument
                // is passed as null.
                if (!submitButton.isEnabled()) {
                    return;
                }
                submitButton.showLoadingKeepText();
                submitTransfer(autoPayaRequest, null);
            }
        });
    }

    /**
     * Runs from setDeposits: fills the deposit spinner, or shows the no-deposit dialog, and then
     * starts the reasons fetch.
     */
    private void refreshAll() {
        onConfirm();
        loadReasons();
    }

    /**
     * Also the ConfirmCallback hook. With an empty deposit list it shows a general dialog with the
     * no-deposit title and deposit_select text. The yes button of that dialog opens the deposits
     * screen, and no just closes it.
     */
    @Override
    public void onConfirm() {
        if(getActivity() != null) {
            if (deposits.size() == 0) {
                // Only the empty case is posted to the main thread; setupDepositSpinner runs on
                // the caller's thread, which is the main thread when reached through setDeposits.
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                        SinaTextView deleteTitle = d.findViewById(R.id.delete_title);
                        deleteTitle.setText(getString(R.string.no_deposit_title));
                        SinaTextView deleteDescription = d.findViewById(R.id.delete_desc);
                        deleteDescription.setText(getString(R.string.deposit_select));
                        SinaTextView btnYes = d.findViewById(R.id.yes);
                        btnYes.setTextColor(getResources().getColor(R.color.color8));
                        SinaTextView btnNo = d.findViewById(R.id.no);
                        btnYes.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.dismissDialog(getActivity());

                                        // The deposits screen is opened with position 2 in its
                                        // arguments bundle.
                                        DepositsFragment depositsFragment = new DepositsFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("position", 2);
                                        depositsFragment.setArguments(bundle);

                                        showFragment(depositsFragment, getString(R.string.deposits));
                                    }
                                });
                        btnNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissDialog(getActivity());
                            }
                        });
                    }
                });
            }
            else {
                setupDepositSpinner();
            }
        }
    }

    /**
     * Replaces the reason adapter and selects the first reason; it does nothing when detached.
     * loadReasons calls it on the main thread.
     */
    public void setReasons(ArrayList<RtgsAndAchReasonBean> rtgsAndAchReasonBeans) {
        AppUtils.logDebug("setReasons1");
        if(getActivity() != null) {
            ReasonAdapter reasonAdapter = new ReasonAdapter(
                    getActivity(),
                    R.layout.row_spinner,
                    rtgsAndAchReasonBeans
            );
            reasonSpinner.setAdapter(reasonAdapter);
            reasonSpinner.setSelection(0);
        }
    }

    /**
     * Both lists are copied into new ArrayLists, so later changes to the caller's lists do not
     * reach the spinner data.
     */
    public void setDeposits(List<DepositRoom> deposits, List<String> depositNames) {
        this.deposits = new ArrayList<DepositRoom>(deposits);
        this.depositNames = new ArrayList<String>(depositNames);

        AutoPayaTransferFragment f = this;
        // Posting to the main looper makes refreshAll run on the main thread, 200 ms later,
        // whatever thread called setDeposits.
        new Handler(Looper.getMainLooper()).postDelayed(() -> f.refreshAll(), 200);
    }

    /**
     * Fetches transaction reasons on the high-priority queue and hands them to setReasons on the
     * main thread. A ConnectionException is logged and shown as a long toast, and the reason
     * spinner keeps whatever it had before.
     */
    public void loadReasons() {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    final ArrayList<RtgsAndAchReasonBean> reasons = BankService.getInstance(getActivity()).getTransactionReasons();
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            setReasons(reasons);
                        }
                    });

                } catch (final ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logException(e);
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared by the date field and its inner EditText, so a tap on either opens the picker at
     * today's Persian date. A chosen date replaces the field text in formatted form, which the
     * calculate step later splits on '/' into year, month and day.
     */
    private final View.OnClickListener fromDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new PersianDate(), new DatePickerDialog.DatePickerCallback() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDateSelected(Dialog dialog, PersianDate persianDate) {
                    dialog.dismiss();
                    fromDateEditText.setText(persianDate.getFormattedDate());
                }
            }, getString(R.string.from_date));

            // The picker is built in every case, but it is shown only while the activity is
            // attached and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                datePickerDialog.show();
            }
        }
    };

    /**
     * Finds and configures every view and attaches the verify, calculate and confirm listeners.
     * The deposit and reason spinners are not filled here; that happens through setDeposits and
     * loadReasons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View layout = inflater.inflate(R.layout.fragment_transfer_auto_paya, container, false);
        depositSpinner = layout.findViewById(R.id.deposit_spinner);
        lengthSpinner = layout.findViewById(R.id.length_spinner);
        typeSpinner = layout.findViewById(R.id.type_spinner);
        countSpinner = layout.findViewById(R.id.count_spinner);
        amountEditText = layout.findViewById(R.id.amount);
        fromDateEditText = layout.findViewById(R.id.from_date);
        confirmButton = layout.findViewById(R.id.button);
        calculateButton = layout.findViewById(R.id.calculate);
        listView = layout.findViewById(R.id.listview);
        shabaEditText = layout.findViewById(R.id.shaba);
        nameEditText = layout.findViewById(R.id.name);
        verifyButton = layout.findViewById(R.id.verify);
        reasonSpinner = layout.findViewById(R.id.transaction_reason_spinner);

        // Source Deposit Number
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));
        depositSpinner.initAmountListener();

        // Destination Shaba Number
        shabaEditText.setIcon(R.drawable.deposit_detail_shaba);
        shabaEditText.applyIconStyle(getContext(), R.color.iconColor1);
        shabaEditText.setText(getString(R.string.dest_shaba));

        // Receiver Name
        nameEditText.setIcon(R.drawable.deposit_detail_owner);
        nameEditText.applyIconStyle(getContext(), R.color.iconColor1);
        nameEditText.setHint(getString(R.string.shaba_owner));
        nameEditText.disableFocus();
        nameEditText.disableInput();

        // Reason
        reasonSpinner.setText(getString(R.string.transactionReason));
        reasonSpinner.setIcon(R.drawable.shaba_payid);
        reasonSpinner.setIconWithContext(getContext(), R.color.iconColor1);

        // Length
        lengthSpinner.setIcon(R.drawable.date);
        lengthSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        lengthSpinner.setText(getString(R.string.length));
        // Interval choices run from 1 to 30, and each SoodDateBean carries the number as both
        // label and day value. The count spinner below uses the same range.
        List<SoodDateBean> soodDateBeans = new ArrayList<SoodDateBean>();
        for (int i = 1; i<=30; i ++) {
            soodDateBeans.add(new SoodDateBean(i+"", i));
        }
        SoodDateSpinnerAdapter lengthAdapter = new SoodDateSpinnerAdapter(
                getActivity(),
                R.layout.row_spinner,
                soodDateBeans
        );
        lengthSpinner.setAdapter(lengthAdapter);
        lengthSpinner.setSelection(0);

        // Type
        typeSpinner.setIcon(R.drawable.date);
        typeSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        typeSpinner.setText(getString(R.string.period));
        // The order DAILY, WEEKLY, MONTHLY makes DAILY the default at index 0, which is also what
        // submitTransfer resets to.
        List<AutoTransferType> autoTransferTypes = new ArrayList<AutoTransferType>();
        autoTransferTypes.add(AutoTransferType.DAILY);
        autoTransferTypes.add(AutoTransferType.WEEKLY);
        autoTransferTypes.add(AutoTransferType.MONTHLY);
        AutoTransferTypeAdapter typeAdapter = new AutoTransferTypeAdapter(
                getActivity(),
                R.layout.row_spinner,
                autoTransferTypes
        );
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(0);

        // Count
        countSpinner.setIcon(R.drawable.date);
        countSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        countSpinner.setText(getString(R.string.count));
        List<SoodDateBean> soodDateCount = new ArrayList<SoodDateBean>();
        for (int i = 1; i<=30; i ++) {
            soodDateCount.add(new SoodDateBean(i+"", i));
        }
        SoodDateSpinnerAdapter countAdapter = new SoodDateSpinnerAdapter(
                getActivity(),
                R.layout.row_spinner,
                soodDateCount
        );
        countSpinner.setAdapter(countAdapter);
        countSpinner.setSelection(0);

        // From Date
        fromDateEditText.setIcon(R.drawable.deposit_detail_date);
        fromDateEditText.applyIconStyle(getContext(), R.color.iconColor1);
        fromDateEditText.setHint(getString(R.string.from_date));
        // The calendar is moved one day ahead and kept in the field. The default start date is
        // tomorrow, and the confirm check compares against this same value.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        PersianDate tomorrow = new PersianDate(calendar);
        fromDateEditText.setText(tomorrow.getFormattedDate());
        fromDateEditText.disableFocus();
        fromDateEditText.setOnClickListener(fromDateClickListener);
        fromDateEditText.getEditText().setOnClickListener(fromDateClickListener);
        fromDateEditText.setInfo(getString(R.string.error_must_after_today));

        // Amount Input
        amountEditText.setIcon(R.drawable.amount);
        amountEditText.applyIconStyle(getContext(), R.color.iconColor1);
        amountEditText.setHint(getString(R.string.amount));
        amountEditText.setupAmountInput();
        amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEditText.setHumanReadable(true);
        // Posted 50 ms later, the amount is blanked and unfocused after the amount setup calls
        // above have run.
        amountEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                amountEditText.setText("");
                amountEditText.clearFocus();
            }
        }, 50);

        // Confirm Button
        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
        confirmButton.setText(getString(R.string.confirm_destination));

        verifyButton.setIcon(R.drawable.confirm);
        verifyButton.tintIcon(getContext(), R.color.iconColorWhite);
        verifyButton.setText(getString(R.string.confirm_sheba));
        // Validates the IBAN before any network call. An empty value gives error_empty, and any
        // length other than 26 characters gives the invalid error, so a 24-character value never
        // reaches inquireIban.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!verifyButton.isEnabled()) {
                    return;
                }
                String shaba = shabaEditText.getValue();
                if (shaba == null || shaba.length() == 0) {
                    shabaEditText.setError(getString(R.string.error_empty));
                    return;
                }
                if (shabaEditText.getValue().length() != 26) {
                    shabaEditText.setError(getString(R.string.error_invalid_sheba_number));
                    return;
                }
                AppUtils.logDebug("shaba = " + shabaEditText.getValue());
                verifyButton.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // The task ends without a UI update if the fragment has detached by
                            // the time it runs.
                            if (getActivity() == null) {
                                return;
                            }
                            // inquireIban returns an array: its third element becomes the dialog
                            // heading, and its fourth holds owner entries separated by '|'. Each
                            // entry has up to two parts joined by '*'.
                            final String bid[] = BankService.getInstance(getActivity()).inquireIban(shabaEditText.getValue());
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_iban, false);
                                    SinaTextView textView = d.findViewById(R.id.fromTextView);
                                    ListView listViewDialog = d.findViewById(R.id.listview);
                                    textView.setText(bid[2]);
                                    String[] src = bid[3].split("\\|");
                                    List<IbanInfo> iban = new ArrayList<>();
                                    // Each entry becomes an IbanInfo, with an empty second field
                                    // when there is no '*'. For example, "A*B|C" yields (A, B) and
                                    // (C, empty), and the name field gets "A B"; a lone first
                                    // entry "C" would give "C " with a trailing space.
                                    for (int i = 0; i <= src.length - 1; i++) {
                                        String item;
                                        StringBuilder itemBuilder = new StringBuilder();
                                        String[] names = src[i].split("\\*");
                                        itemBuilder.append(names[0]);
                                        itemBuilder.append(" ");
                                        if (names.length > 1) {
                                            itemBuilder.append(names[1]);
                                            iban.add(new IbanInfo(names[0], names[1]));
                                        }
                                        else {
                                            iban.add(new IbanInfo(names[0], ""));
                                        }
                                        item = itemBuilder.toString();

                                        // The first owner fills the receiver name field
                                        if (i == 0) {
                                            nameEditText.setText(item);
                                        }
                                    }
                                    listViewDialog.setAdapter(new IbanAdapter(getActivity(), R.layout.row_iban, iban, listViewDialog));
                                    // Set Dialog Buttons
                                    SinaButton button = d.findViewById(R.id.returnButton);
                                    button.setBackground(R.drawable.background_rect18);
                                    button.setText(getString(R.string.confirm));
                                    // Closing the dialog restores the verify button; the name
                                    // field was already filled while the list was built.
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.dismissDialog(getActivity());
                                            verifyButton.showIcon();
                                        }
                                    });
                                }
                            });
                        } catch (final ConnectionException e) {
                            // On failure the message is shown and the verify button restored, and
                            // the name field keeps its previous text.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    verifyButton.showIcon();
                                }
                            });
                            return;
                        }
                    }
                });
            }
        });

        calculateButton.setIcon(R.drawable.calculate);
        calculateButton.tintIcon(getContext(), R.color.iconColorWhite);
        calculateButton.setText(getString(R.string.calculate_dates));
        // Builds the schedule from the start date text. The first entry is the start date itself
        // and count - 1 more follow, so a count of 1 yields one date. DAILY and WEEKLY add length
        // or length × 7 to the running day number without changing month or year. For example,
        // start 1402/03/10, WEEKLY, length 2, count 3 gives days 10, 24 and 38 in month 3, each
        // handed to setDate as is.
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int length = ((SoodDateBean) lengthSpinner.getSelectedItem()).getDay();
                AutoTransferType type = (AutoTransferType) typeSpinner.getSelectedItem();
                int count = ((SoodDateBean) countSpinner.getSelectedItem()).getDay();

                PersianDate fromPersianDate = new PersianDate();

                // Expects year/month/day separated by '/', as the picker and the default both
                // write it; other text makes the index access or parseInt throw.
                String[] split = fromDateEditText.getText().split("/");
                int year = Integer.parseInt(split[0]);
                int mon = Integer.parseInt(split[1]);
                int day = Integer.parseInt(split[2]);
                fromPersianDate.setDate(year, mon, day);

                List<ChangeLogBean> changeLogBeans = new ArrayList<>();
                AppUtils.logDebug(fromPersianDate.getFullDate());
                changeLogBeans.add(new ChangeLogBean(fromPersianDate.getFullDate()));
                for (int i = 0; i < count - 1; i++ ) {
                    switch (type) {
                        case DAILY:
                            day += length;
                            break;
                        case WEEKLY:
                            day += length * 7;
                            break;
                        case MONTHLY:
                            {
                                // Persian calendar month lengths: 31 days for months 1-6, 30 for 7-11, 29 or 30 for 12
                                int monthLength = 31;
                                // Each date steps length months on from the previous date and
                                // keeps its day, capped at the new month's length.
                                int currentDay = fromPersianDate.getDay();
                                // Example: from month 11 of 1402 with length 3, monthIndex is 13,
                                // so the month becomes 2 and the year 1403. From day 31 of month 5
                                // with length 2, month 7 has 30 days, so the day becomes 30.
                                int monthIndex = fromPersianDate.getMonth() - 1 + length;
                                mon = monthIndex % 12 + 1;
                                year = fromPersianDate.getYear() + monthIndex / 12;
                                if (mon >= 7 && mon <= 12) {
                                    monthLength = 30;
                                }
                                // Month 12 drops to 29 days unless isLeapYear reports the target
                                // year as leap.
                                if (mon == 12 && !fromPersianDate.isLeapYear(year)) {
                                    monthLength = 29;
                                }
                                day = Math.min(currentDay, monthLength);
                                break;
                            }
                        default:
                            break;
                    }

                    // The running fromPersianDate is overwritten on each pass, so the next MONTHLY
                    // step starts from the date just added.
                    fromPersianDate.setDate(year, mon, day);
                    AppUtils.logDebug(fromPersianDate.getFormattedDate());
                    changeLogBeans.add(new ChangeLogBean(fromPersianDate.getFullDate()));
                }
                // The new list replaces the shown one and becomes what showConfirmation sends.
                setChangeLog(changeLogBeans);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmButton.isEnabled()) {
                    return;
                }
                // Checks run in this order: shaba present, shaba not one that isSinaShaba accepts,
                // amount present, receiver name present, start date, deposit and reason chosen,
                // balance. The first failure stops the flow.
                if (shabaEditText.getValue() == null || shabaEditText.getValue().length() == 0) {
                    shabaEditText.setError(getString(R.string.error_empty));
                    return;
                }
                if (AppUtils.isSinaIban(shabaEditText.getValue())) {
                    shabaEditText.setError(getString(R.string.error_sheba_for_sina));
                    return;
                }
                if (amountEditText.getText().length() <= 0) {
                    amountEditText.setError(getString(R.string.error_empty));
                    return;
                }
                if (nameEditText.getText().length() <= 0) {
                    nameEditText.setError(getString(R.string.error_empty));
                    return;
                }
                // Tomorrow is rebuilt from the calendar fixed in onCreateView and passed first to
                // isDateAfter, with the chosen start date second. A true result stops the flow
                // with error_must_after_today.
                PersianDate tomorrow = new PersianDate(calendar);
                if (AppUtils.isDateAfter(tomorrow.getFormattedDate(), fromDateEditText.getText())) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_must_after_today, Toast.LENGTH_LONG);
                    return;
                }
                if (depositSpinner.getSelectedItem() == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.deposit_select, Toast.LENGTH_LONG);
                    return;
                }
                if (reasonSpinner.getSelectedItem() == null) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_empty), Toast.LENGTH_LONG);
                    return;
                }
                try {
                    // Cuts the balance at the first '.' (only when the dot is not the first
                    // character), removes commas, and compares both sides as longs. For example,
                    // "2,000,000.50" against an amount of 2,500,000 shows amount_not_available.
                    // Any exception here, such as an unparsable number, is logged and the flow
                    // goes on to confirmation.
                    String availableBalance = ((DepositRoom) depositSpinner.getSelectedItem()).getAvailableBalance();
                    int pi = availableBalance.indexOf(".");
                    if (pi > 0) {
                        availableBalance = availableBalance.substring(0, pi);
                    }
                    availableBalance = availableBalance.replaceAll(",", "");
                    String amount = amountEditText.getText().replaceAll(",", "");
                    if (Long.parseLong(availableBalance) < Long.parseLong(amount)) {
                        amountEditText.setError(getString(R.string.amount_not_available));
                        return;
                    }
                }  catch (Exception ex) {
                    AppUtils.logException(ex);
                }

                // The confirm button stays in its loading state until the dialog's cancel, a
                // transfer result or a transfer failure calls showIcon.
                confirmButton.showLoadingKeepText();
                showConfirmation();
            }
        });

        return layout;
    }
}
