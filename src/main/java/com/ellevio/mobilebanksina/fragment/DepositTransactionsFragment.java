/*
 * Lists the transactions stored for the deposit given by the hosting DepositDetailTabActivity in
 * an expandable list, opens a detail dialog with sharing for a tapped row, and exports the rows as
 * a PDF. loadTransactions reads only the local database and rebuilds the adapter.
 * refreshTransactions fetches from the bank on a background task, then calls loadTransactions on
 * the main thread to show what was stored. An empty list shows a no-data view, and tapping it
 * starts refreshTransactions. Export goes through checkStoragePermission and PermissionHelper,
 * which call exportPdf once storage permission is held; results come back through
 * onRequestPermissionsResult.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

public final class DepositTransactionsFragment extends BaseTabFragment implements IndexCallback {
    /**
     * Replaced on every loadTransactions call; getTransactions reads its rooms first when building
     * the PDF list.
     */
    private TransactionRoomAdapter adapter;
    private ListView transactionList;
    private CircularProgress progressBar;
    private RelativeLayout noDataView;
    private DepositRoom deposit;

    /**
     * Builds a new adapter and expandable wrapper on each call and returns the row count, which
     * refreshTransactions uses to pick its message. With zero rows the list is hidden, the no-data
     * view is shown and 0 is returned.
     */
    private int loadTransactions() {
        List<TransactionRoom> transactions = HamrahBankSinaApplication.getInstance().getDatabase().transactionDao().selectForLast10(deposit.getNumber());
        adapter = new TransactionRoomAdapter(getActivity(), R.layout.row_deposit_transaction, transactions, this);
        // The wrapper expects the toggle, expandable and arrow ids to exist in
        // row_deposit_transaction.
        transactionList.setAdapter(new SlideExpandableListAdapter(adapter, R.id.toggle, R.id.expandable, R.id.arrow));

        if (transactions.size() > 0) {
            transactionList.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            transactionList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }

        return transactions.size();
    }

    /**
     * Requires onCreateView to have set progressBar, noDataView and deposit.
     */
    public void refreshTransactions() {
        progressBar.setVisibility(View.VISIBLE);
        PriorityTask task = new PriorityTask() {
            @Override
            public void run() {
                try {
                    BankService service = BankService.getInstance(getActivity());
                    // The result of this call is not used; the screen then shows whatever the
                    // database holds after it.
                    service.fetchTransactions(deposit.getNumber(), null, null, false);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // If the fetch succeeds but no rows are stored, for example, the
                            // no-data view stays and error_last_ten_updated is shown as a long
                            // toast.
                            if (loadTransactions() == 0)
                                AppUtils.showMessageRes(getActivity(), R.string.error_last_ten_updated, Toast.LENGTH_LONG);
                            else
                                AppUtils.showMessageRes(getActivity(), R.string.last_ten_updated, Toast.LENGTH_SHORT);
                        }
                    });
                } catch (ConnectionException exception) {
                    // On failure the list is left unchanged and only the spinner is hidden.
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        };

        Tasks.submitHigh(task);
    }

    @Override
    public void onIndexSelected(final int index) {
        // Called back by TransactionRoomAdapter, which received this fragment as its callback. The
        // item is read through the wrapping adapter that the ListView holds, and a null item opens
        // no dialog.
        TransactionRoom transaction = (TransactionRoom) transactionList.getAdapter().getItem(index);
        if (transaction == null)
            return;

        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report, true);
        SinaTextView descTv = (SinaTextView) dialog.findViewById(R.id.transaction_desc);
        descTv.setText(transaction.getDescription());
        SinaTextView dateTv = (SinaTextView) dialog.findViewById(R.id.date_tv);
        dateTv.setText(transaction.getDate());
        SinaTextView timeTv = (SinaTextView) dialog.findViewById(R.id.time_tv);
        timeTv.setText(transaction.getTime());
        SinaTextView amountTv = (SinaTextView) dialog.findViewById(R.id.amount_tv);
        amountTv.setText(AppUtils.normalizeSeparator(transaction.getAmount()) + " ریال");
        SinaTextView remainderTv = (SinaTextView) dialog.findViewById(R.id.remainder_tv);
        remainderTv.setText(AppUtils.normalizeSeparator(transaction.getRemainderBalance()) + " ریال");
        final SinaButton shareBtn = (SinaButton) dialog.findViewById(R.id.share);
        shareBtn.setText(getString(R.string.share));
        shareBtn.setIcon(R.drawable.share);
        shareBtn.tintIcon(getContext(), R.color.iconColorWhite);
        shareBtn.setBackground(R.drawable.background_rect9);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is built when the button is tapped, from the transaction
                // captured when the dialog was opened.
                String message = transaction.getDescription() + "\n" + "تاریخ:" + transaction.getDate() + "\n" +
                        "ساعت:" + transaction.getTime() + "\n" + "مبلغ: " + AppUtils.normalizeSeparator(transaction.getAmount())
                        + " ریال";

                // PersianDate().formatNow() is evaluated at tap time and appended on its own line.
                message += "\n" + new PersianDate().formatNow();
                AppUtils.shareText(getActivity(), "گزارش", message);
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    /**
     * Check for storage permission
     */
    public void checkStoragePermission() {
        // On KITKAT and above the request goes to PermissionHelper, which exports at once if
        // permission is already held; below that only an error toast is shown and exportPdf is not
        // reached.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            PermissionHelper.requestStoragePermission(this);
        else
            AppUtils.showMessageRes(getActivity(), R.string.error_android_version, Toast.LENGTH_LONG);
    }

    public void exportPdf() {
        // Below KITKAT this method does nothing, the same bound that checkStoragePermission uses.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_pdf, true);
            final SinaButton shareBtn = (SinaButton) dialog.findViewById(R.id.share);
            shareBtn.setText(getString(R.string.create_pdf));
            shareBtn.setIcon(R.drawable.ic_export);
            shareBtn.tintIcon(getContext(), R.color.iconColorWhite);
            shareBtn.setBackground(R.drawable.background_rect9);


            // The click handler passes this list view to AppUtils.exportPdf, so the PDF is built
            // from whatever rows the list holds when the button is tapped.
            final ListView logList = (ListView) dialog.findViewById(R.id.transaction_desc);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.exportPdf(getActivity(), "transaction", logList);
                    AppUtils.dismissDialog(getActivity());
                }
            });

            // Each transaction becomes one multi-line string: amount with suffix, description,
            // date and time.
            List<TransactionRoom> transactions = getTransactions();
            List<String> finalList = new ArrayList<>();
            for (TransactionRoom room : transactions) {
                String item = "مبلغ: " + AppUtils.normalizeSeparator(room.getAmount()) + " ریال \n";
                item += "توضیحات: " + room.getDescription() + "\n";
                item += "تاریخ: " + room.getDate() + "\n";
                item += "ساعت: " + room.getTime();
                finalList.add(item);
            }

            // With nothing to export, an error toast replaces the empty dialog.
            if (finalList.size() == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_no_pdf_log, Toast.LENGTH_SHORT);
                AppUtils.dismissDialog(getActivity());
            } else
                logList.setAdapter(new StringAdapter(getActivity(), R.layout.row_transactionlog_pdf, finalList));
        }
    }

    /**
     * Both sources come from the same selectForLast10 query, so the fallback covers an adapter
     * that is null or that holds no rows.
     */
    public List<TransactionRoom> getTransactions() {
        if (adapter != null && adapter.getRooms() != null && adapter.getRooms().size() != 0)
            return adapter.getRooms();

        // adapter is empty, fall back to the stored last ten transactions
        return HamrahBankSinaApplication.getInstance().
                getDatabase().transactionDao().selectForLast10(deposit.getNumber());
    }

    /**
     * Called by PermissionHelper after a denial when the system still allows asking again.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * Called by PermissionHelper after a denial when no rationale should be shown.
     */
    public void showPermissionDenied() {
        AppUtils.showPermissionDenied(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        transactionList = view.findViewById(R.id.listview);
        // Starting state, which loadTransactions then overrides according to the row count.
        transactionList.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataView = view.findViewById(R.id.no_data);
        noDataView.setVisibility(View.VISIBLE);

        // The only place in this file that starts a network refresh; creating the view does not
        // fetch on its own.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTransactions();
            }
        });

        deposit = ((DepositDetailTabActivity) getActivity()).getDeposit();
        loadTransactions();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so that PermissionHelper can act on its own request code.
        PermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }
}
