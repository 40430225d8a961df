/*
 * Shows the stored bill rows of the transaction log in a list tab. From there the user can open a
 * report for one row, share it as text or as a screenshot, clear all bill rows, or export them to
 * PDF. loadBillLogs queries the rows on a background task and binds them on the main thread;
 * setLogs, the clear dialog and onQuit also replace the list, and the loadGeneration counter
 * decides which overlapping load wins. PDF export runs from exportPdf through BillLogPermissions
 * to showPdfDialog, with permission results routed back through onRequestPermissionsResult.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.StringAdapter;
import com.ellevio.mobilebanksina.adapter.TransactionLogBeanAdapter;
import com.ellevio.mobilebanksina.adapter.TransactionLogRoomAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.model.room.TransactionLogRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tab fragment that also acts as a QuitCallback, so onQuit reloads the bill rows from the
 * database.
 */
public final class BillLogFragment extends BaseTabFragment implements QuitCallback {

    /**
     * Adapter currently attached to logList; getLogs reads its items back, so it is always
     * replaced together with the list's adapter.
     */
    private TransactionLogRoomAdapter logAdapter;
    /**
     * Assigned in onCreateView; loadBillLogs and setLogs use it, so they need the view to exist
     * first.
     */
    private ListView logList;
    /**
     * Counts list replacements; each background load remembers the value it took and binds its
     * rows only if the counter has not moved since.
     */
    private int loadGeneration;

    /**
     * Queries the bill rows on a background task. The adapter is built and attached on the main
     * thread, since Android views may be touched only from that thread, unless a newer list was
     * shown meanwhile.
     */
    private void loadBillLogs() {
        // Taking a new generation before the query starts lets any later load or setLogs supersede
        // this one.
        final int generation = ++loadGeneration;
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                // Runs on the background task, so the database query happens off the main thread.
                final List<TransactionLogRoom> logs = HamrahBankSinaApplication.getInstance().getDatabase()
                        .transactionLogDao().selectBills();
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // Drops stale results. For example, this load took generation 3 and
                        // setLogs then moved the counter to 4; when the query returns, 3 != 4, so
                        // the list set by setLogs stays.
                        if (generation != loadGeneration) {
                            return;
                        }
                        // The field and the list view are updated together, so getLogs returns
                        // what is on screen.
                        logAdapter = new TransactionLogRoomAdapter(
                                getActivity(), R.layout.row_transactionlog, logs);
                        logList.setAdapter(logAdapter);
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation before deleting every bill row; only the yes handler touches the
     * database, and both handlers close the dialog.
     */
    public void showClearBillsDialog() {
        final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
        SinaTextView title = d.findViewById(R.id.delete_title);
        title.setText(getActivity().getString(R.string.delete_log_title));
        SinaTextView desc = d.findViewById(R.id.delete_desc);
        desc.setText(getString(R.string.transacation_log_clear_bill));
        SinaTextView yes = d.findViewById(R.id.yes);
        yes.setTextColor(getResources().getColor(R.color.color8));
        SinaTextView no = d.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes exactly the rows selectBills returns, so other kinds of log rows are
                // left in place.
                List<TransactionLogRoom> logs = HamrahBankSinaApplication.getInstance().getDatabase()
                        .transactionLogDao().selectBills();
                HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao()
                        .delete(logs);
                // The reload takes a new generation, so a load started before the delete cannot
                // bring the deleted rows back onto the list.
                loadBillLogs();
                AppUtils.dismissDialog(getActivity());
            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    /**
     * Shows a caller-supplied list; bumping loadGeneration makes any pending background load
     * discard its result instead of overwriting this list.
     */
    public void setLogs(List<TransactionLogRoom> logs) {
        loadGeneration++;
        logAdapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, logs);
        logList.setAdapter(logAdapter);
    }

    /**
     * Returns the displayed rows when the adapter holds at least one; otherwise it queries the
     * bill rows directly on the calling thread, so an empty list on screen still leads to a query.
     */
    public List<TransactionLogRoom> getLogs() {
        if (logAdapter != null && logAdapter.getItems() != null && logAdapter.getItems().size() != 0) {
            return logAdapter.getItems();
        } else {
            return HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao()
                    .selectBills();
        }
    }

    /**
     * PDF export entry point: below KitKat (API 19) it only shows an error, otherwise
     * BillLogPermissions opens showPdfDialog once storage access is granted.
     */
    public void exportPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BillLogPermissions.requestStoragePermission(this);
        } else {
            AppUtils.showMessageRes(getActivity(), R.string.error_android_version, Toast.LENGTH_LONG);
        }
    }

    /**
     * Builds the PDF preview with one text row per log in the dialog's list; the version check
     * repeats exportPdf's because the permission result also calls this method.
     */
    public void showPdfDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_pdf, true);
            SinaButton create_pdf = (SinaButton) d.findViewById(R.id.share);
            create_pdf.setText(getString(R.string.create_pdf));
            create_pdf.setIcon(R.drawable.ic_export);
            create_pdf.tintIcon(getContext(), R.color.iconColorWhite);
            create_pdf.setBackground(R.drawable.background_rect9);
            final ListView pdfList = (ListView) d.findViewById(R.id.transaction_desc);
            create_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exports the list view filled in below under the name "bill", then closes the
                    // dialog.
                    AppUtils.exportPdf(getActivity(), "bill", pdfList);
                    AppUtils.dismissDialog(getActivity());
                }
            });

            // These are the adapter's items, or a fresh database query when none are shown.
            List<TransactionLogRoom> logs = getLogs();
            List<String> pdfLogs = new ArrayList<String>();
            for (TransactionLogRoom log : logs) {
                // JSON descriptions list their fields; plain ones fall back to description, date and time
                try {
                    // A null description makes fromJson return null and the loop below throw,
                    // which also lands in the fallback branch.
                    TransactionLogBean[] persons = new Gson().fromJson(log.getDescription(), TransactionLogBean[].class);
                    String str = "";
                    // Two beans with types A and B and values 1 and 2 give the row "A: 1\nB: 2\n".
                    for (TransactionLogBean bean : persons) {
                        str += bean.type.toString() + ": " + bean.value + "\n";
                    }
                    pdfLogs.add(str);
                } catch (Exception e) {
                    // The fallback expects getDate to hold the date and the time on separate
                    // lines: part 0 of the split follows the date label and part 1 the time label.
                    String str = "توضیحات: " + log.getDescription() + "\n";
                    String date = log.getDate();
                    str += "تاریخ: " + date.split("\n")[0] + "\n";
                    str += "ساعت: " + date.split("\n")[1];
                    pdfLogs.add(str);
                }
            }

            // Each log adds one entry, so this case means there are no bill rows at all: show a
            // message and close the dialog instead of an empty preview.
            if (pdfLogs.size() == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_no_pdf_log, Toast.LENGTH_SHORT);
                AppUtils.dismissDialog(getActivity());
                return;
            }

            // The export click reads pdfList when it happens, so it sees the rows bound here even
            // though its handler was set earlier.
            StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_transactionlog_pdf, pdfLogs);
            pdfList.setAdapter(adapter);
        }
    }

    /**
     * Called by BillLogPermissions when storage access was denied but the system may still ask
     * again.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * Called when storage access was denied and the rationale check is false, in which case a new
     * request would not show the system prompt.
     */
    public void showPermissionDenied() {
        AppUtils.showPermissionDenied(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, container, false);
        logList = (ListView) v.findViewById(R.id.listview);
        // Tapping a row opens a report dialog for that row's log.
        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item is read from the list's current adapter, whichever load or setLogs
                // installed it.
                final TransactionLogRoom item = (TransactionLogRoom) logList.getAdapter().getItem(position);
                // JSON descriptions get the detailed report; plain text falls back to the simple dialog
                try {
                    // The catch covers any exception in this block, chiefly Gson rejecting a
                    // plain-text description; a null description gives a null array, Arrays.asList
                    // then throws, and that also falls back.
                    final Dialog d = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                    Gson gson = new Gson();
                    TransactionLogBean[] array = gson.fromJson(item.getDescription(), TransactionLogBean[].class);
                    // The content view is set again with the same layout before its views are
                    // looked up.
                    d.setContentView(R.layout.dialog_report3);
                    TextView okTv = (TextView) d.findViewById(R.id.ok);
                    okTv.setTextColor(getResources().getColor(R.color.color8));
                    final ListView transactonDesc = (ListView) d.findViewById(R.id.transaction_desc);
                    // Copied into a list that both the dialog's adapter and the share-text handler
                    // use, so the shared text matches the listed fields.
                    final ArrayList<TransactionLogBean> beans = new ArrayList<TransactionLogBean>(Arrays.asList(array));
                    TransactionLogBeanAdapter adapter = new TransactionLogBeanAdapter(getActivity(), R.layout.row_transactionloglist, beans);
                    transactonDesc.setAdapter(adapter);

                    ImageView close = (ImageView) d.findViewById(R.id.close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    // Shares the fields as text built by AppUtils.buildLogText.
                    final SinaButton share = (SinaButton) d.findViewById(R.id.share);
                    share.setBackground(R.drawable.background_rect9);
                    share.setText(getString(R.string.share_text));
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String desc = AppUtils.buildLogText(beans);
                            AppUtils.shareText(getActivity(), getString(R.string.report), desc);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    final LinearLayout layout = (LinearLayout) d.findViewById(R.id.shareLayout);
                    final ImageView water = (ImageView) d.findViewById(R.id.watermark);
                    SinaButton dl = (SinaButton) d.findViewById(R.id.share_screenshot);
                    dl.setText(getString(R.string.share_screenshot));
                    dl.setBackground(R.drawable.background_rect9);
                    dl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hiding the button row and showing the watermark before capture makes
                            // the shared image show the report with the watermark and no buttons;
                            // the dialog is dismissed afterwards, so nothing is restored.
                            layout.setVisibility(View.GONE);
                            water.setVisibility(View.VISIBLE);
                            Bitmap bitmap = AppUtils.captureDialog(getActivity(), d);
                            Uri uri = AppUtils.saveBitmapToUri(getActivity(), bitmap);
                            AppUtils.shareImage(getActivity(), uri);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                } catch (Exception e) {
                    // Plain-text fallback: a simple dialog with the description, the date and the
                    // time.
                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report2, true);
                    SinaTextView desc = (SinaTextView) dialog.findViewById(R.id.transaction_desc);
                    desc.setText(item.getDescription());
                    desc.setTextColor(getResources().getColor(android.R.color.black));
                    SinaButton share = (SinaButton) dialog.findViewById(R.id.share);
                    share.setText(getString(R.string.share));
                    share.setIcon(R.drawable.share);
                    share.tintIcon(getContext(), R.color.iconColorWhite);
                    share.setBackground(R.drawable.background_rect9);
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The shared text is the raw description followed by the whole stored
                            // date string.
                            String desc = item.getDescription() + "\n" + item.getDate();
                            AppUtils.shareText(getActivity(), getString(R.string.report), desc);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    // Same split as the PDF rows: part 0 fills the date field and part 1 fills the
                    // amount field, which is relabelled for the time.
                    String date = item.getDate();
                    SinaTextView dateTv = (SinaTextView) dialog.findViewById(R.id.date_tv);
                    dateTv.setText(date.split("\n")[0]);
                    dateTv.setTextColor(getResources().getColor(android.R.color.black));
                    // The amount label is reused to show the time label.
                    SinaTextView transaction = (SinaTextView) dialog.findViewById(R.id.amount);
                    transaction.setText("ساعت:");
                    SinaTextView amount = (SinaTextView) dialog.findViewById(R.id.amount_tv);
                    amount.setText(date.split("\n")[1]);
                    amount.setTextColor(getResources().getColor(android.R.color.black));
                }
            }
        });

        // Hides the empty-state and progress views; the list appears at once and fills when
        // loadBillLogs binds.
        v.findViewById(R.id.no_data).setVisibility(View.GONE);
        v.findViewById(R.id.progressbar).setVisibility(View.GONE);
        // The first load starts only after logList is assigned, because its main-thread step uses
        // the list.
        loadBillLogs();
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to BillLogPermissions, which acts only on its own request code.
        BillLogPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onQuit() {
        // Reloads the bill rows from the database when the quit callback fires.
        loadBillLogs();
    }

}
