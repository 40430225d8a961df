/*
 * Shows the stored transfer log entries in a list and lets the user open, share, clear or export
 * them. loadTransfers queries the database on a low-priority background task and attaches a new
 * adapter on the main thread. It shares the loadGeneration counter with setTransactions, so a late
 * query result cannot replace a list set afterwards. Tapping a row parses its description as a
 * JSON array of TransactionLogBean for a detailed report, or shows it as plain text if parsing
 * fails. PDF export goes through TransferLogPermissions, which calls back showPdfDialog,
 * showPermissionNeeded or showPermissionSettings, and onQuit reloads the list.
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

public final class TransferLogFragment extends BaseTabFragment implements QuitCallback {

    private ListView listView;
    private TransactionLogRoomAdapter adapter;

    /**
     * Bumped by every load and every setTransactions call, and a background load applies its
     * result only if its captured value still matches. For example, a load captures 1, then
     * setTransactions raises the counter to 2, so the load's result is dropped when it arrives.
     */
    private int loadGeneration;

    /**
     * The query runs on a low-priority background task and the adapter is replaced and attached
     * on the main thread, unless a newer list was shown meanwhile.
     */
    private void loadTransfers() {
        // Captured as a final local so the main-thread callback can compare it with the field's
        // current value.
        final int generation = ++loadGeneration;
        Tasks.submitLow(new PriorityTask() {
            @Override
            public void run() {
                final List<TransactionLogRoom> adapterItems = HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().selectTransfers();
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, adapterItems);
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation and, on yes, deletes the stored transfers and reloads the list. The
     * delete runs inside the click handler, before the reload is queued.
     */
    public void showClearDialog() {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

        final SinaTextView transaction_desc_title = (SinaTextView) dialog.findViewById(R.id.delete_title);
        transaction_desc_title.setText(getActivity().getString(R.string.delete_log_title));

        final SinaTextView transaction_desc = (SinaTextView) dialog.findViewById(R.id.delete_desc);
        transaction_desc.setText(getString(R.string.transacation_log_clear_transfer));

        final SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
        yes.setTextColor(getResources().getColor(R.color.color8));

        final SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-queries the database instead of using the adapter's items, so every stored
                // transfer is deleted even when the list shows a subset passed to setTransactions.
                List<TransactionLogRoom> items = HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().selectTransfers();
                HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().delete(items);
                // Starts a new generation, so any older load still pending cannot restore the
                // deleted rows.
                loadTransfers();
                AppUtils.dismissDialog(getActivity());
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    /**
     * Shows a caller-supplied list directly. The increment comes first so that a query still
     * running from loadTransfers drops its result instead of overwriting this list.
     */
    public void setTransactions(List<TransactionLogRoom> items) {
        loadGeneration++;
        adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, items);
        listView.setAdapter(adapter);
    }

    /**
     * Returns the rows currently shown. It falls back to a fresh database query when there is no
     * adapter yet or the adapter is empty, for example before the first background load has
     * finished.
     */
    public List<TransactionLogRoom> getTransfers() {
        if (adapter == null || adapter.getItems() == null || adapter.getItems().size() == 0) {
            return HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().selectTransfers();
        } else {
            return adapter.getItems();
        }
    }

    /**
     * Export needs API 19 (KITKAT) or higher. The permission helper then either opens the PDF
     * dialog at once or asks for storage permission.
     */
    public void requestPdfExport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransferLogPermissions.requestExport(this);
        } else {
            AppUtils.showMessageRes(getActivity(), R.string.error_android_version, Toast.LENGTH_LONG);
        }
    }

    /**
     * Builds a dialog listing one text block per transfer. Its button renders that same ListView
     * to a PDF named with "transfer" and then closes the dialog. Below KITKAT the method does
     * nothing.
     */
    public void showPdfDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_pdf, true);

            final SinaButton pdf = (SinaButton) dialog.findViewById(R.id.share);
            pdf.setText(getString(R.string.create_pdf));
            pdf.setIcon(R.drawable.ic_export);
            pdf.tintIcon(getContext(), R.color.iconColorWhite);
            pdf.setBackground(R.drawable.background_rect9);


            final ListView pdfListView = (ListView) dialog.findViewById(R.id.transaction_desc);
            pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.exportPdf(getActivity(), "transfer", pdfListView);
                    AppUtils.dismissDialog(getActivity());
                }
            });

            // Uses the shown rows when there are any, so the PDF matches the list the user sees.
            List<TransactionLogRoom> items = getTransfers();
            final List<String> adapterItems = new ArrayList<>();
            for (TransactionLogRoom room : items) {
                try {
                    Gson gson = new Gson();
                    // Each bean becomes a "type: value" line, so two beans give a block of two
                    // lines, each ending in a newline.
                    TransactionLogBean[] list = gson.fromJson(room.getDescription(), TransactionLogBean[].class);
                    String text = "";
                    for (TransactionLogBean logBean : list) {
                        text += logBean.type.toString() + ": " + logBean.value + "\n";
                    }
                    adapterItems.add(text);
                } catch (Exception ex) {
                    // Description is not JSON; fall back to plain description with date and time
                    String text = "توضیحات: " + room.getDescription() + "\n";
                    // getDate is expected to hold the date and the time separated by a newline:
                    // part 0 is the date and part 1 is the time.
                    String date = room.getDate();
                    text += "تاریخ: " + date.split("\n")[0] + "\n";
                    text += "ساعت: " + date.split("\n")[1];
                    adapterItems.add(text);
                }
            }
            // An empty list means there are no transfers, so a message is shown and the dialog is
            // closed instead of exporting an empty PDF.
            if (adapterItems.size() == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_no_pdf_log, Toast.LENGTH_SHORT);
                AppUtils.dismissDialog(getActivity());
                return;
            }

            pdfListView.setAdapter(new StringAdapter(getActivity(), R.layout.row_transactionlog_pdf, adapterItems));

        }
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showPermissionSettings() {
        AppUtils.showPermissionDenied(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) v.findViewById(R.id.listview);
        // Opens a report dialog for the tapped row. The same JSON-or-plain-text split as the PDF
        // builder decides which layout is used.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                final TransactionLogRoom item = (TransactionLogRoom) listView.getAdapter().getItem(position);
                try {
                    Gson gson = new Gson();
                    TransactionLogBean[] list = gson.fromJson(item.getDescription(), TransactionLogBean[].class);
                    // Gson yields null for a null or empty description. Throwing here sends that
                    // case to the plain-text dialog in the catch block.
                    if (list == null) {
                        throw new IllegalArgumentException("empty description");
                    }
                    final Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);

                    reportDialog.setContentView(R.layout.dialog_report3);
                    TextView ok = (TextView) reportDialog.findViewById(R.id.ok);
                    ok.setTextColor(getResources().getColor(R.color.color8));

                    ListView list2 = (ListView) reportDialog.findViewById(R.id.transaction_desc);
                    // Copied into a mutable list that serves both the dialog's adapter and the
                    // text built for sharing.
                    final ArrayList<TransactionLogBean> adapterItems = new ArrayList<>(Arrays.asList(list));
                    list2.setAdapter(new TransactionLogBeanAdapter(getActivity(), R.layout.row_transactionloglist, adapterItems));

                    ImageView close = (ImageView) reportDialog.findViewById(R.id.close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    SinaButton share = (SinaButton) reportDialog.findViewById(R.id.share);
                    share.setBackground(R.drawable.background_rect9);
                    share.setText(getString(R.string.share_text));
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Shares the same beans shown in the dialog, formatted by
                            // buildLogText.
                            AppUtils.shareText(getActivity(), getString(R.string.report), AppUtils.buildLogText(adapterItems));
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    final LinearLayout shareLayout = (LinearLayout) reportDialog.findViewById(R.id.shareLayout);
                    final ImageView watermark = (ImageView) reportDialog.findViewById(R.id.watermark);

                    SinaButton shareImage = (SinaButton) reportDialog.findViewById(R.id.share_screenshot);
                    shareImage.setText(getString(R.string.share_screenshot));
                    shareImage.setBackground(R.drawable.background_rect9);
                    shareImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hide the buttons and show the watermark before taking the screenshot
                            shareLayout.setVisibility(View.GONE);
                            watermark.setVisibility(View.VISIBLE);

                            // The capture runs after the visibility changes, so the shared image
                            // contains the watermark but not the buttons.
                            Bitmap bitmap = AppUtils.captureDialog(getActivity(), reportDialog);
                            Uri uri = AppUtils.saveBitmapToUri(getActivity(), bitmap);
                            AppUtils.shareImage(getActivity(), uri);

                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                } catch (Exception e) {
                    // Description is not JSON; show it as plain text
                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report2, true);

                    SinaTextView transaction_desc = (SinaTextView) dialog.findViewById(R.id.transaction_desc);
                    transaction_desc.setText(item.getDescription());
                    transaction_desc.setTextColor(getResources().getColor(android.R.color.black));

                    SinaButton share = (SinaButton) dialog.findViewById(R.id.share);
                    share.setText(getString(R.string.share));
                    share.setIcon(R.drawable.share);
                    share.tintIcon(getContext(), R.color.iconColorWhite);
                    share.setBackground(R.drawable.background_rect9);
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = item.getDescription() + "\n" + item.getDate();
                            AppUtils.shareText(getActivity(), getString(R.string.report), text);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    // As in the PDF builder, the date and the time are the two newline-separated
                    // parts. The time is placed in the amount fields, under a time label.
                    String date = item.getDate();

                    SinaTextView date_tv = (SinaTextView) dialog.findViewById(R.id.date_tv);
                    date_tv.setText(date.split("\n")[0]);
                    date_tv.setTextColor(getResources().getColor(android.R.color.black));

                    SinaTextView date_tv2 = (SinaTextView) dialog.findViewById(R.id.amount);
                    date_tv2.setText("ساعت:");

                    SinaTextView amount_tv = (SinaTextView) dialog.findViewById(R.id.amount_tv);
                    amount_tv.setText(date.split("\n")[1]);
                    amount_tv.setTextColor(getResources().getColor(android.R.color.black));

                }
            }
        });

        // Hides the empty-state and progress views at once; the list stays blank until the
        // background load attaches its adapter.
        v.findViewById(R.id.no_data).setVisibility(View.GONE);
        v.findViewById(R.id.progressbar).setVisibility(View.GONE);

        // The first load is started only after listView is assigned, because the main-thread
        // callback sets its adapter.
        loadTransfers();

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the helper, which reacts only to its own request code.
        TransferLogPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onQuit() {
        // Refreshes the list whenever the quit callback fires, using the same generation guard as
        // any other load.
        loadTransfers();
    }
}
