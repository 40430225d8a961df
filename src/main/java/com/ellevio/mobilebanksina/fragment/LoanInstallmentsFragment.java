/*
 * Lists the installments of the loan supplied by the host LoanDetailTabActivity and lets the user
 * schedule day-by-day payment reminders for them. Rows come from the local Room table through
 * reloadInstallments, which also chooses between the list and the empty view and decides whether
 * the floating button appears. fetchRemoteInstallments and the bulk reminder action call the bank
 * service on a background task, then reload on the main thread. Reminders are created through
 * LoanReminder, and their job ids are kept on each installment as a JSON array so later edits can
 * cancel them. The per-installment dialog works on one row; the floating button's dialog sets
 * reminders for every installment still unpaid before maturity, or clears them all.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoanDetailTabActivity;
import com.ellevio.mobilebanksina.adapter.LoanInstallmentAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.LoanInstallmentCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.service.LoanReminder;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the callback passed to the installment adapter and as the PositionCallback whose
 * position 0 triggers a server refresh.
 */
public final class LoanInstallmentsFragment extends BaseTabFragment implements LoanInstallmentCallback,PositionCallback {

    private ListView installmentList;
    private CircularProgress progressBar;
    private RelativeLayout noDataView;
    private FloatingActionButton fab;
    /**
     * Set from the host activity at the end of onCreateView, before the first reload; every fetch,
     * reload and dialog reads its loan number from here.
     */
    private LoanRoom loan;

    /**
     * Rows from the most recent reloadInstallments; the floating button's delete action and its
     * spinner preset iterate this cached list rather than querying again.
     */
    private List<LoanInstallmentRoom> installments;

    /**
     * Shows the progress indicator, then makes the network call on a high-priority background
     * task; reloading and hiding the indicator are posted back to the main thread because they
     * touch views.
     */
    public void fetchRemoteInstallments() {
        progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                // The task may run after the fragment has been detached, in which case it does
                // nothing.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // After this call returns, reloadInstallments re-reads this loan's rows from
                    // the local database.
                    BankService.getInstance(getActivity()).fetchLoanInstallments(loan.getLoanNumber());
                    Tasks.runOnMainThread(getActivity(), () -> {
                        reloadInstallments();
                        progressBar.setVisibility(View.INVISIBLE);
                    });
                } catch (ConnectionException e) {
                    // On a connection failure the list is left as it was and the exception's
                    // message is shown.
                    Tasks.runOnMainThread(getActivity(), () -> {
                        progressBar.setVisibility(View.INVISIBLE);
                        AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                    });
                }
            }
        });
    }

    @Override
    public void onInstallmentSelected(LoanInstallmentRoom installment) {
        // Opens the reminder dialog for a single installment: the spinner picks how many days
        // before the due date reminders start, confirm replaces that installment's reminders, and
        // delete removes them.
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_reminder_loan, true);
        SinaSpinnerView daySpinner = (SinaSpinnerView) dialog.findViewById(R.id.spinnerview);
        daySpinner.setIcon(R.drawable.date);
        daySpinner.setIconWithContext(getContext(), R.color.iconColor1);
        daySpinner.setText(getString(R.string.reminder_days));
        // Day counts 0 to 5 as strings; the chosen item is parsed back to an int on confirm.
        List<String> cities = new ArrayList<>();
        cities.add("0");
        cities.add("1");
        cities.add("2");
        cities.add("3");
        cities.add("4");
        cities.add("5");
        final StringSpinnerAdapter daySpinnerAdapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, cities);
        daySpinner.setAdapter(daySpinnerAdapter);

        // Gson reads JSON numbers as Double when the target is a raw ArrayList, hence the Double
        // element type and the intValue() calls when cancelling.
        ArrayList<Double> jobIdList = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
        if (jobIdList != null) {
            if (jobIdList.size() > 0 && jobIdList.size() <= daySpinnerAdapter.getCount()) {
                // Picking N days stores N + 1 job ids, so the size minus one restores the earlier
                // choice: 3 stored ids select index 2, the "2" item. A count above the item count
                // leaves the default.
                daySpinner.setSelection(jobIdList.size() - 1);
            }
        }


        final SinaButton confirmButton = (SinaButton) dialog.findViewById(R.id.exitYes);
        confirmButton.setText(getString(R.string.confirm));
        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the button is disabled.
                if (!confirmButton.isEnabled()) {
                    return;
                }
                confirmButton.showLoadingKeepText();
                String selectedItem = (String) daySpinner.getSelectedItem();
                int selectedDay = Integer.parseInt(selectedItem);
                // Every stored job is cancelled before new ones are created, so the installment
                // ends up holding only the new set of reminders.
                ArrayList<Double> jobIdList = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                if (jobIdList != null) {
                    if (jobIdList.size() > 0) {
                        AppUtils.logDebug(jobIdList.toString());
                        for (int i = 0; i < jobIdList.size(); i++) {
                            LoanReminder.getInstance().cancelReminder(jobIdList.get(i).intValue());
                        }

                    }
                }
                PersianDate loanMaturityTime = installment.getPayCalendar();
                long firstReminder = loanMaturityTime.getCalendar().getTimeInMillis();
                List<Integer> jobIds = new ArrayList<>();
                // one reminder per day, from the due date back the chosen number of days
                for (int i = 0; i <= selectedDay; i++) {
                    // i runs from 0 to selectedDay inclusive; with 2 days this schedules jobs at
                    // the due time, one day before and two days before, three jobs in all. The
                    // product uses int arithmetic and at most reaches 5 × 86,400,000 = 432,000,000
                    // ms.
                    long reminderTime = firstReminder - (i * 1000 * 60 * 60 * 24);
                    jobIds.add(LoanReminder.getInstance().createNewReminder(installment.getId(), reminderTime));
                }

                // Start of the range shown to the user, which is the earliest reminder; the end of
                // the range is the due date itself.
                long reminderDate = loanMaturityTime.getCalendar().getTimeInMillis() - (selectedDay * 1000 * 60 * 60 * 24);
                Calendar firstDay = Calendar.getInstance();
                firstDay.setTimeInMillis(reminderDate);
                String fromDate = new PersianDate(firstDay).toDateString();

                firstDay.setTimeInMillis(loanMaturityTime.getCalendar().getTimeInMillis());
                String toDate = new PersianDate(firstDay).toDateString();

                // Both the shown range and the new ids are written back, and the row is updated on
                // the main thread, which runs this click, before the list is reloaded.
                installment.setReminder_time(fromDate + " الی " + toDate);
                installment.setReminder_job_ids(new Gson().toJson(jobIds));
                HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().update(installment);
                AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_set2, 0);
                AppUtils.dismissDialog(getActivity());
                reloadInstallments();
            }
        });

        // Cancels every stored job for this installment and clears both reminder fields, so this
        // button is hidden the next time the dialog opens.
        final SinaButton deleteButton = (SinaButton) dialog.findViewById(R.id.exitNo);
        deleteButton.setText(getString(R.string.delete));
        deleteButton.setBackground(R.drawable.background_rect11);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Double> jobIdList = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                if (jobIdList != null) {
                    if (jobIdList.size() > 0) {
                        AppUtils.logDebug(jobIdList.toString());
                        for (int i = 0; i < jobIdList.size(); i++) {
                            LoanReminder.getInstance().cancelReminder(jobIdList.get(i).intValue());
                        }
                    }
                }

                installment.setReminder_time("");
                installment.setReminder_job_ids("");
                AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_deleted, 0);
                HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().update(installment);
                AppUtils.dismissDialog(getActivity());
                reloadInstallments();
            }
        });

        // Delete is offered only when the installment has stored job ids; null or an empty string
        // hides it.
        if (installment.getReminder_job_ids() == null) {
            deleteButton.setVisibility(View.GONE);
        } else if (installment.getReminder_job_ids().length() == 0) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the loan's installments from the DAO and rebuilds the adapter each time, wrapping
     * it so rows expand through the toggle, expandable and arrow views. Any exception is logged
     * and reported as a generic runtime error instead of propagating.
     */
    public void reloadInstallments() {
        try {
            installments = HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().selectByLoanNumber(loan.getLoanNumber());
            if (installments.size() > 0) {
                noDataView.setVisibility(View.GONE);
                // This fragment is passed in as the LoanInstallmentCallback.
                final LoanInstallmentAdapter listItemAdapter = new LoanInstallmentAdapter(getActivity(), R.layout.row_loan_installment, installments, this);
                installmentList.setAdapter(new com.tjerkw.slideexpandable.library.SlideExpandableListAdapter(listItemAdapter, R.id.toggle, R.id.expandable, R.id.arrow));
                // The floating button appears only for an ACTIVE loan that has at least one
                // installment.
                if (loan.getStatus() == LoanRoom.Status.ACTIVE) {
                    fab.show();
                }
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showMessageRes(getActivity(), R.string.error_runtime, 1);
        }
    }

    @Override
    public void onPositionChanged(int newPosition) {
        // Only position 0 triggers a server refresh; other positions are ignored.
        if (newPosition==0){
            fetchRemoteInstallments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wires the views, keeps the progress indicator and the floating button hidden at first,
        // and loads the cached rows; the empty view doubles as a retry that fetches from the
        // server.
        View v = inflater.inflate(R.layout.fragment_listview_fab, container, false);
        installmentList = (ListView) v.findViewById(R.id.listview);
        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        noDataView = (RelativeLayout) v.findViewById(R.id.no_data);
        noDataView.setOnClickListener(view -> fetchRemoteInstallments());

        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.hide();
        fab.setImageResource(R.drawable.timeout);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bulk version of the reminder dialog: confirm applies the chosen day count to
                // every installment still unpaid before maturity, and delete clears reminders on
                // all cached rows.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_reminder_loan, true);
                SinaSpinnerView daySpinner = (SinaSpinnerView) dialog.findViewById(R.id.spinnerview);
                daySpinner.setIcon(R.drawable.date);
                daySpinner.setIconWithContext(getContext(), R.color.iconColor1);
                daySpinner.setText(getString(R.string.reminder_days));
                List<String> cities = new ArrayList<>();
                cities.add("0");
                cities.add("1");
                cities.add("2");
                cities.add("3");
                cities.add("4");
                cities.add("5");
                final StringSpinnerAdapter daySpinnerAdapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, cities);
                daySpinner.setAdapter(daySpinnerAdapter);

                final SinaButton confirmButton = (SinaButton) dialog.findViewById(R.id.exitYes);
                confirmButton.setText(getString(R.string.confirm));
                confirmButton.setIcon(R.drawable.confirm);
                confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!confirmButton.isEnabled()) {
                            return;
                        }
                        confirmButton.showLoadingKeepText();
                        // Read on the main thread before the task starts, since the spinner is a
                        // view.
                        String selectedItem = (String) daySpinner.getSelectedItem();

                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                int selectedDay = Integer.parseInt(selectedItem);
                                try {
                                    // Refreshes from the server first, so reminders follow the
                                    // current pay status. A ConnectionException skips the whole
                                    // loop and shows its message instead of the main-thread
                                    // step below.
                                    BankService.getInstance(getActivity()).fetchLoanInstallments(loan.getLoanNumber());
                                    // Only rows with status NOT_PAID_BEFORE_MATURITY are
                                    // rescheduled; other rows keep whatever reminders they already
                                    // had.
                                    for (LoanInstallmentRoom installment : HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().selectByLoanNumber(loan.getLoanNumber())) {
                                        if (installment.getPay_status() == LoanInstallmentRoom.Status.NOT_PAID_BEFORE_MATURITY) {


                                            PersianDate loanMaturityTime = installment.getPayCalendar();
                                            long firstReminder = loanMaturityTime.getCalendar().getTimeInMillis();

                                            // The old jobs of each matching row are cancelled
                                            // first, then the row is rescheduled with the same
                                            // per-day loop as the single-installment dialog.
                                            ArrayList<Double> jobIdList = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                                            if (jobIdList != null) {
                                                if (jobIdList.size() > 0) {
                                                    AppUtils.logDebug(jobIdList.toString());
                                                    for (int i = 0; i < jobIdList.size(); i++) {
                                                        LoanReminder.getInstance().cancelReminder(jobIdList.get(i).intValue());
                                                    }
                                                }
                                            }

                                            List<Integer> jobIds = new ArrayList<>();
                                            // one reminder per day, from the due date back the chosen number of days
                                            for (int i = 0; i <= selectedDay; i++) {
                                                long reminderTime = firstReminder - (i * 1000 * 60 * 60 * 24);
                                                jobIds.add(LoanReminder.getInstance().createNewReminder(installment.getId(), reminderTime));
                                            }

                                            long reminderDate = loanMaturityTime.getCalendar().getTimeInMillis() - (selectedDay * 1000 * 60 * 60 * 24);
                                            Calendar firstDay = Calendar.getInstance();
                                            firstDay.setTimeInMillis(reminderDate);
                                            String fromDate = new PersianDate(firstDay).toDateString();

                                            firstDay.setTimeInMillis(loanMaturityTime.getCalendar().getTimeInMillis());
                                            String toDate = new PersianDate(firstDay).toDateString();

                                            installment.setReminder_time(fromDate + " الی " + toDate);
                                            installment.setReminder_job_ids(new Gson().toJson(jobIds));
                                            HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().update(installment);

                                        }
                                    }

                                } catch (ConnectionException e) {
                                    // On failure the dialog stays open, the button gets its icon
                                    // back and the message is shown; returning skips the success
                                    // step.
                                    AppUtils.logException(e);
                                    Tasks.runOnMainThread(getActivity(), () -> {
                                        confirmButton.showIcon();
                                        AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                    });
                                    return;
                                }
                                // Runs only after the fetch and every update have completed:
                                // closes the dialog, restores the button and reloads the list.
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.dismissDialog(getActivity());
                                        confirmButton.showIcon();
                                        reloadInstallments();
                                        AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_set, 0);
                                    }
                                });
                            }
                        });
                    }
                });

                final SinaButton deleteButton = (SinaButton) dialog.findViewById(R.id.exitNo);
                deleteButton.setText(getString(R.string.delete));
                deleteButton.setBackground(R.drawable.background_rect11);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows loading at once; the cancelling and database writes run on a
                        // background task.
                        deleteButton.showLoadingKeepText();
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {


                                // Walks the installments cached by the last reload, not a fresh
                                // query, and clears every one of them whatever its pay status.
                                for (LoanInstallmentRoom installment : installments) {
                                    ArrayList<Double> jobIdList = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                                    if (jobIdList != null) {
                                        if (jobIdList.size() > 0) {
                                            AppUtils.logDebug(jobIdList.toString());
                                            for (int i = 0; i < jobIdList.size(); i++) {
                                                LoanReminder.getInstance().cancelReminder(jobIdList.get(i).intValue());
                                            }
                                        }
                                    }

                                    installment.setReminder_time("");
                                    installment.setReminder_job_ids("");
                                    HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().update(installment);
                                }

                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_deleted, 0);
                                        AppUtils.dismissDialog(getActivity());
                                        reloadInstallments();
                                    }
                                });

                            }
                        });
                    }
                });
                // Delete starts hidden and is shown once any cached installment has stored job
                // ids; the first such row also presets the spinner by the same size-minus-one
                // rule, and the loop stops there.
                deleteButton.setVisibility(View.GONE);
                for (LoanInstallmentRoom installment : installments) {
                    if (installment.getReminder_job_ids() == null || installment.getReminder_job_ids().length() <= 0) {
                        continue;
                    }

                    ArrayList<Double> jobIdList = new Gson().fromJson(installment.getReminder_job_ids(), ArrayList.class);
                    if (jobIdList != null) {
                        if (jobIdList.size() > 0 && jobIdList.size() <= daySpinnerAdapter.getCount()) {
                            daySpinner.setSelection(jobIdList.size() - 1);
                        }

                    }
                    deleteButton.setVisibility(View.VISIBLE);
                    break;
                }

            }
        });

        // Must happen before reloadInstallments, which dereferences loan; the cast expects the
        // host to be a LoanDetailTabActivity and throws ClassCastException otherwise.
        loan = ((LoanDetailTabActivity) getActivity()).getLoan();
        reloadInstallments();
        return v;
    }
}
