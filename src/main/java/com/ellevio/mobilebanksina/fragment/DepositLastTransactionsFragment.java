/*
 * Shows a deposit's recent transactions in a list whose scrolling header holds an
 * all/incoming/outgoing filter, from and to date fields and a fetch button. Pressing the button
 * checks the range, runs the bank fetch as a high-priority background task, and then on the main
 * thread reads the matching rows from the local database into the transactions field.
 * refreshAdapter then rebuilds the list from those rows. The filter stores its choice in
 * filterMode and rebuilds the adapter from the same rows, so the adapter field holds the visible
 * subset that the detail dialog and PDF export read. PDF export goes through
 * StoragePermissionHelper, which calls back into showPdfDialog or the permission message methods.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.DepositDetailTabActivity;
import com.ellevio.mobilebanksina.adapter.StringAdapter;
import com.ellevio.mobilebanksina.adapter.TransactionRoomAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.IndexCallback;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.calendar.DatePickerDialog;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements IndexCallback so that TransactionRoomAdapter, which gets this fragment as its
 * callback, can report row taps through onIndexSelected.
 */
public final class DepositLastTransactionsFragment extends BaseTabFragment implements IndexCallback {

    private SegmentedGroup typeGroup;
    private SinaEditTextView fromDateView, toDateView;
    private SinaButton getInfoButton;
    private ListView listView;

    /**
     * Null until the first loadTransactions. It holds the unfiltered rows for the chosen range,
     * and each filter builds its subset from it.
     */
    private List<TransactionRoom> transactions;
    /**
     * Both date pickers open at this date and overwrite it on selection, so either picker opens at
     * the last date chosen in either field.
     */
    private PersianDate currentDate;
    /**
     * Replaced on every refreshAdapter. getTransactions reads its rooms, so the PDF export follows
     * the active filter.
     */
    private TransactionRoomAdapter adapter;
    /**
     * 1 means all, 2 means incoming (amount without a leading "-") and 3 means outgoing. The radio
     * listener sets it and refreshAdapter reads it, so a choice made before the first load is kept
     * and applied once rows arrive.
     */
    private int filterMode = 1;
    private DepositRoom deposit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // the main view
        View view = inflater.inflate(R.layout.fragment_deposit_last_transactions, container, false);

        // the main adapter view
        listView = view.findViewById(R.id.listview);

        // the top layout of the main view
        View top = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_deposit_last_transactions_top, listView, false);

        // add top to the main adapter view so it will scroll with it
        listView.addHeaderView(top);
        listView.setAdapter(null);

        // get active deposit
        deposit = ((DepositDetailTabActivity) getActivity()).getDeposit();

        // find the filter, date and button views
        typeGroup = top.findViewById(R.id.radioType);
        fromDateView = top.findViewById(R.id.from_date);
        toDateView = top.findViewById(R.id.to_date);
        getInfoButton = top.findViewById(R.id.button);

        fromDateView.setIcon(R.drawable.deposit_detail_date);
        fromDateView.applyIconStyle(getContext(), R.color.iconColor1);

        toDateView.setIcon(R.drawable.deposit_detail_date);
        toDateView.applyIconStyle(getContext(), R.color.iconColor1);

        getInfoButton.setIcon(R.drawable.get_info);
        getInfoButton.tintIcon(getContext(), R.color.iconColorWhite);
        getInfoButton.setText(getString(R.string.get_info));

        fromDateView.setHint(getString(R.string.from_date));
        toDateView.setHint(getString(R.string.to_date));

        // Both fields start at today's date in PersianDate's format, which is also the text later
        // split on "/" and passed to AppUtils.
        currentDate = new PersianDate();
        fromDateView.setText(currentDate.format());
        toDateView.setText(currentDate.format());

        // disable focusing on the date fields
        fromDateView.disableFocus();
        toDateView.disableFocus();

        // show all transactions by default
        typeGroup.check(R.id.all);

        // filter type listener
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each known id stores its mode and rebuilds the list; any other id leaves the
                // mode and list unchanged.
                switch (checkedId) {
                    case R.id.all:
                        filterMode = 1;
                        refreshAdapter();
                        break;
                    case R.id.in:
                        filterMode = 2;
                        refreshAdapter();
                        break;
                    case R.id.out:
                        filterMode = 3;
                        refreshAdapter();
                        break;
                }
            }
        });

        // filter from date listener
        fromDateView.setOnClickListener(fromDateClickListener);
        fromDateView.getEditText().setOnClickListener(fromDateClickListener);

        // filter to date listener
        toDateView.setOnClickListener(toDateClickListener);
        toDateView.getEditText().setOnClickListener(toDateClickListener);

        // get info button listener
        getInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // don't get info twice
                if (!getInfoButton.isEnabled())
                    return;

                // Rejects a from date later than the to date before any parsing or network work
                // starts.
                if (AppUtils.isDateAfter(fromDateView.getText(), toDateView.getText())) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_bill_date, 1);
                    return;
                }

                // Splits each "year/month/day" text into a Date and subtracts from-date millis
                // from to-date millis, then divides by 86,400,000 ms per day. Long division
                // truncates before the float conversion, so 60 days and 23 hours gives 60 and
                // passes, while 61 days is rejected.
                String dateIn = toDateView.getText();
                String[] parts = dateIn.split("/");
                Date date1 = new Date();
                date1.setYear(Integer.parseInt(parts[0]));
                date1.setMonth(Integer.parseInt(parts[1]));
                date1.setDate(Integer.parseInt(parts[2]));
                dateIn = fromDateView.getText();
                parts = dateIn.split("/");
                Date date2 = new Date();
                date2.setYear(Integer.parseInt(parts[0]));
                date2.setMonth(Integer.parseInt(parts[1]));
                date2.setDate(Integer.parseInt(parts[2]));
                long diff = date1.getTime() - date2.getTime();
                float daysBetween = (diff / (1000 * 60 * 60 * 24));

                if (daysBetween > 60) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_bill_date2, 1);
                    return;
                }

                // show loading
                getInfoButton.showLoadingKeepText();

                // Runs the network call off the main thread; every view update is posted back
                // through Tasks.runOnMainThread.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {

                        try {
                            // The call's result is not read. The rows shown come from the database
                            // query in loadTransactions, which runs after this call returns.
                            BankService.getInstance(getActivity()).fetchTransactions(deposit.getNumber(), AppUtils.toIsoDate(fromDateView.getText()), AppUtils.toIsoDate(toDateView.getText()), false);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    getInfoButton.showIcon();
                                    // The count picks the message: 0 gives last_bill_updated_0 and
                                    // any other count gives last_bill_updated.
                                    int resultCount = loadTransactions();
                                    if (resultCount != -1) {
                                        AppUtils.showMessageRes(getActivity(), resultCount == 0 ? R.string.last_bill_updated_0 : R.string.last_bill_updated, 0);
                                    }
                                }
                            });
                        } catch (final ConnectionException exception) {
                            // Only ConnectionException is caught here; the button gets its icon
                            // back and the exception's message is shown as an error.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    getInfoButton.showIcon();
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                                }
                            });
                        }
                    }
                });

            }
        });
        return view;
    }

    // from date click listener
    private View.OnClickListener fromDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passing currentDate makes the picker open at the last date chosen in either field.
            final DatePickerDialog dialog = new DatePickerDialog(getActivity(), currentDate, new DatePickerDialog.DatePickerCallback() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDateSelected(Dialog dialog, PersianDate date) {
                    dialog.dismiss();
                    currentDate.setDate(date.getYear(), date.getMonth(), date.getDay());
                    fromDateView.setText(date.format());
                }
            }, getString(R.string.from_date));
            // Skips showing the picker when the activity is gone or finishing.
            if (getActivity() != null && !getActivity().isFinishing())
                dialog.show();
        }
    };

    // to date click listener
    private View.OnClickListener toDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final DatePickerDialog dialog = new DatePickerDialog(getActivity(), currentDate, new DatePickerDialog.DatePickerCallback() {
                @Override
                public void onCancel(Dialog dialog) {
                    // Cancel only closes the dialog, so the field and currentDate keep their
                    // values.
                    dialog.dismiss();
                }

                @Override
                public void onDateSelected(Dialog dialog, PersianDate date) {
                    dialog.dismiss();
                    currentDate.setDate(date.getYear(), date.getMonth(), date.getDay());
                    toDateView.setText(date.format());
                }
            }, getString(R.string.to_date));
            if (getActivity() != null && !getActivity().isFinishing())
                dialog.show();
        }
    };

    // adapters need to be refreshed if the filter is changed.
    private void refreshAdapter() {

        // Nothing is rebuilt before the first load. An empty list replaces the current adapter
        // with an empty one.
        if (transactions == null) {
            return;
        }

        // Each case builds a new TransactionRoomAdapter wrapped in SlideExpandableListAdapter,
        // which uses the toggle, expandable and arrow ids to expand a row. For example, amounts
        // "1,000" and "-500" give one row under mode 2 and the other under mode 3.
        switch (filterMode) {
            case 1:
                adapter = new TransactionRoomAdapter(getActivity(), R.layout.row_deposit_transaction, transactions, this);
                listView.setAdapter(new SlideExpandableListAdapter(adapter, R.id.toggle, R.id.expandable, R.id.arrow));
                break;
            case 2: {
                List<TransactionRoom> items = new ArrayList<>();
                for (TransactionRoom transaction : transactions) {
                    // The direction is taken only from the first character of the amount text.
                    if (!transaction.getAmount().startsWith("-")) {
                        items.add(transaction);
                    }
                }
                adapter = new TransactionRoomAdapter(getActivity(), R.layout.row_deposit_transaction, items, this);
                listView.setAdapter(new SlideExpandableListAdapter(adapter, R.id.toggle, R.id.expandable, R.id.arrow));
                break;
            }
            case 3: {
                List<TransactionRoom> items = new ArrayList<>();
                for (TransactionRoom transaction : transactions) {
                    if (transaction.getAmount().startsWith("-")) {
                        items.add(transaction);
                    }
                }
                adapter = new TransactionRoomAdapter(getActivity(), R.layout.row_deposit_transaction, items, this);
                listView.setAdapter(new SlideExpandableListAdapter(adapter, R.id.toggle, R.id.expandable, R.id.arrow));
                break;
            }
        }
    }

    private int loadTransactions() {

        // The from text becomes the lower bound (true) and the to text the upper bound (false).
        // Both are digit-normalized before selectForLast runs for this deposit's number.
        String from = AppUtils.toDateRangeBound(fromDateView.getText(), true);
        String to = AppUtils.toDateRangeBound(toDateView.getText(), false);
        String fromNormalized = AppUtils.persianToEnglishDigits(from);
        String toNormalized = AppUtils.persianToEnglishDigits(to);

        // Replaces the whole list, so a new range drops rows from the previous one; the current
        // filter is applied by refreshAdapter below.
        transactions = HamrahBankSinaApplication.getInstance().getDatabase().transactionDao().selectForLast(deposit.getNumber(), fromNormalized, toNormalized);
        AppUtils.logDebug("oldtranscations size = " + transactions.size());
        for (TransactionRoom room : transactions) {
            AppUtils.logDebug(room.toString());
        }
        refreshAdapter();
        // The size of the unfiltered list is returned, so the caller's message counts all rows
        // even when a filter hides some.
        return transactions.size();
    }

    /**
     * Request storage permission before opening export dialog.
     */
    public void requestPdfExport() {

        // Export runs only on API 19 (KitKat) or later; older versions get an error message and no
        // permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StoragePermissionHelper.requestStoragePermission(this);

        } else {
            AppUtils.showMessageRes(getActivity(), R.string.error_android_version, 1);
        }
    }

    @Override
    public void onIndexSelected(int index) {

        // get the clicked transaction, skipping the header row
        final TransactionRoom transaction = (TransactionRoom) listView.getAdapter().getItem(index + 1);

        if (transaction == null) return;

        // create dialog with custom layout
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report, true);

        ((SinaTextView) dialog.findViewById(R.id.transaction_desc)).setText(transaction.getDescription());
        ((SinaTextView) dialog.findViewById(R.id.date_tv)).setText(transaction.getDate());
        ((SinaTextView) dialog.findViewById(R.id.time_tv)).setText(transaction.getTime());
        ((SinaTextView) dialog.findViewById(R.id.amount_tv)).setText(transaction.getAmount() + " ریال");
        ((SinaTextView) dialog.findViewById(R.id.remainder_tv)).setText(transaction.getRemainderBalance() + " ریال");

        // set up the share button on this dialog
        SinaButton shareButton = dialog.findViewById(R.id.share);
        shareButton.setText(getString(R.string.share));
        shareButton.setIcon(R.drawable.share);
        shareButton.tintIcon(getContext(), R.color.iconColorWhite);
        shareButton.setBackground(R.drawable.background_rect9);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text puts description, date, time and amount on separate lines, then
                // adds the current date's display text. After sharing, the dialog is dismissed
                // through AppUtils.
                String text =
                        transaction.getDescription() + "\nتاریخ:" + transaction.getDate() + "\nساعت:" + transaction.getTime() + "\nمبلغ: " + transaction.getAmount();
                text += "\n" + new PersianDate().getDisplayText();
                AppUtils.shareText(getActivity(), "گزارش", text);
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    public void selectAllFilter() {
        // Checking the all button fires the radio listener, which sets mode 1 and rebuilds the
        // list.
        this.typeGroup.check(R.id.all);
    }

    /**
     * Show dialog to export to PDF once storage permission is granted.
     */
    public void showPdfDialog() {
        // Same API 19 check as requestPdfExport, because the helper can call this directly when
        // permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // create dialog with custom layout
            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_pdf, true);

            // get create pdf button
            final SinaButton shareButton = dialog.findViewById(R.id.share);
            shareButton.setText(getString(R.string.create_pdf));
            shareButton.setIcon(R.drawable.ic_export);
            shareButton.tintIcon(getContext(), R.color.iconColorWhite);
            shareButton.setBackground(R.drawable.background_rect9);

            // get the list view in dialog
            final ListView pdfListView = dialog.findViewById(R.id.transaction_desc);

            // share button listener
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The export is built from the dialog's ListView that the rows below fill, not
                    // from the transactions list.
                    AppUtils.exportPdf(getActivity(), "transaction", pdfListView);
                    AppUtils.dismissDialog(getActivity());
                }
            });

            // Reads the filtered rows through getTransactions. Before any load this comes back
            // empty and starts a load, so the empty check below closes the dialog.
            List<TransactionRoom> transactions = getTransactions();
            List<String> stringList = new ArrayList<>();

            for (TransactionRoom transaction : transactions) {
                String text = "";
                // Each row gets amount with normalized separators, description, date and time on
                // separate lines.
                text += "مبلغ: " + AppUtils.normalizeSeparator(transaction.getAmount()) + " ریال\n";
                text += "توضیحات: " + transaction.getDescription() + "\n";
                text += "تاریخ: " + transaction.getDate() + "\n";
                text += "ساعت: " + transaction.getTime();
                stringList.add(text);
            }

            // With no rows, an error_no_pdf_log message is shown and the dialog is dismissed
            // before the list is filled.
            if (stringList.size() == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_no_pdf_log, 0);
                AppUtils.dismissDialog(getActivity());
                return;
            }

            StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_transactionlog_pdf, stringList);
            pdfListView.setAdapter(adapter);
        }
    }

    public List<TransactionRoom> getTransactions() {
        // A null or empty adapter triggers a database load for the current range, which rebuilds
        // the adapter. This call still returns an empty list, and a later call sees the loaded
        // rows.
        if (adapter == null || adapter.getRooms() == null || adapter.getRooms().size() == 0) {
            loadTransactions();
            return new ArrayList<>();
        }
        return adapter.getRooms();
    }

    /**
     * Called by StoragePermissionHelper when a denial may still be explained to the user.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    /**
     * Called by StoragePermissionHelper when a denial comes with no rationale to show.
     */
    public void showPermissionDenied() {
        AppUtils.showPermissionDenied(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so the helper can match its request code and open the PDF dialog or
        // show a message.
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }
}
