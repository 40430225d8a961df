/*
 * Shows the stored loan transaction log in a list and lets the user open, share, clear and export
 * its entries. loadLoans reads the loan rows from the Room database on a background task and
 * installs them on the main thread. showTransactions lets a parent install a filtered list
 * instead, and the loadGeneration counter makes the newest request win. getTransactions feeds both
 * the PDF preview and the parent's search filter. Each entry's description is first parsed as a
 * JSON array of TransactionLogBean, and entries that fail to parse are shown as plain text with
 * their date.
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

import com.google.gson.Gson;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.StringAdapter;
import com.ellevio.mobilebanksina.adapter.TransactionLogBeanAdapter;
import com.ellevio.mobilebanksina.adapter.TransactionLogRoomAdapter;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.model.room.TransactionLogRoom;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LoanLogFragment extends BaseTabFragment implements QuitCallback {

    /**
     * Assigned in onCreateView; loadLoans and showTransactions set adapters on it, so the view
     * must exist before either runs.
     */
    private ListView listView;

    /**
     * The adapter currently shown, whether it holds the full database result or a filtered list.
     * It is null until the first load or filter completes, and getTransactions reads from it.
     */
    private TransactionLogRoomAdapter adapter;

    /**
     * Counts list updates. Each loadLoans and showTransactions call increments it, so a background
     * load whose captured number no longer matches knows a newer list has been shown since it
     * started.
     */
    private int loadGeneration;

    private void loadLoans() {
        // The captured value identifies this request. For example, if the counter reads 4 here and
        // showTransactions runs before the query returns, the counter becomes 5 and this result is
        // discarded.
        final int generation = ++loadGeneration;
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                // The database query runs inside the submitted task rather than on the main
                // thread, and the result is handed back to the main thread because Android only
                // allows that thread to touch the ListView.
                final List<TransactionLogRoom> target = HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().selectLoans();
                // The field is replaced on the main thread so that getTransactions() later returns
                // this unfiltered database result, unless a newer list was shown meanwhile.
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // A stale result is dropped so it cannot overwrite a filtered list or the
                        // result of a newer reload.
                        if (generation != loadGeneration) {
                            return;
                        }
                        adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, target);
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation before deleting every loan entry; either answer closes the dialog
     * through AppUtils.dismissDialog.
     */
    public void showClearDialog() {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

        SinaTextView titleTV = dialog.findViewById(R.id.delete_title);
        titleTV.setText(getActivity().getString(R.string.delete_log_title));

        SinaTextView descTV = dialog.findViewById(R.id.delete_desc);
        descTV.setText(getString(R.string.transacation_log_clear_loan));

        SinaTextView yesTV = dialog.findViewById(R.id.yes);
        yesTV.setTextColor(getResources().getColor(R.color.color8));
        SinaTextView noTV = dialog.findViewById(R.id.no);

        yesTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-queries the loan rows at confirmation time and deletes exactly those on the
                // click thread, then starts an asynchronous reload so the list shows what remains
                // once that reload arrives.
                List<TransactionLogRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().selectLoans();
                HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().delete(list);
                loadLoans();
                AppUtils.dismissDialog(getActivity());
            }
        });
        noTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    public void showTransactions(List<TransactionLogRoom> items) {
        // Bumping the counter invalidates any background load still in flight, so a search result
        // shown here is not replaced a moment later by the unfiltered database list.
        loadGeneration++;
        adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, items);
        listView.setAdapter(adapter);
    }

    public List<TransactionLogRoom> getTransactions() {
        // Falls back to a fresh database query when nothing is shown yet or the shown list is
        // empty, so an empty filtered result yields the full loan set rather than an empty list.
        if (adapter == null || adapter.getItems() == null || adapter.getItems().size() == 0) {
            return HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().selectLoans();
        } else {
            return adapter.getItems();
        }
    }

    public void requestPdfExport() {
        // Export is only attempted on API 19 (KitKat) and above; older devices get an error
        // message instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LoanLogPermissions.checkAndExportPdf(LoanLogFragment.this);
        } else {
            AppUtils.showMessageRes(getActivity(), R.string.error_android_version, 1);
        }
    }

    public void showPdfPreview() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_pdf, true);
            SinaButton okBtn = dialog.findViewById(R.id.share);
            okBtn.setText(getString(R.string.create_pdf));
            okBtn.setIcon(R.drawable.ic_export);
            okBtn.tintIcon(getContext(), R.color.iconColorWhite);
            okBtn.setBackground(R.drawable.background_rect9);
            final ListView descList = dialog.findViewById(R.id.transaction_desc);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.exportPdf(getActivity(), "loan", descList);
                    AppUtils.dismissDialog(getActivity());
                }
            });

            // Builds one text block per entry from the shown, possibly filtered, list, or from the
            // database when nothing is shown.
            List<TransactionLogRoom> source = getTransactions();
            List<String> dest = new ArrayList<>();
            for (TransactionLogRoom e : source) {
                try {
                    Gson gson = new Gson();
                    // A JSON array in the description becomes one "type: value" line per bean. For
                    // example, beans with types A and B and values 10 and 20 give "A: 10\nB:
                    // 20\n".
                    TransactionLogBean[] beans = gson.fromJson(e.getDescription(), TransactionLogBean[].class);
                    String text = "";
                    for (TransactionLogBean ee : beans) {
                        text += ee.type.toString() + ": " + ee.value + "\n";
                    }
                    dest.add(text);
                } catch (Exception ex) {
                    // Plain-text entry: description followed by the date and time lines
                    String text = "\u062A\u0648\u0636\u06CC\u062D\u0627\u062A" + ": " + e.getDescription() + "\n";
                    // getDate() must contain a newline here: index 0 of the split is used as the
                    // date and index 1 as the time.
                    text += "\u062A\u0627\u0631\u06CC\u062E" + ": " + e.getDate().split("\n")[0] + "\n";
                    text += "\u0633\u0627\u0639\u062A" + ": " + e.getDate().split("\n")[1];
                    dest.add(text);
                }
            }

            // With no entries, the dialog just created is closed and a message is shown instead of
            // an empty preview.
            if (dest.size() == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_no_pdf_log, 0);
                AppUtils.dismissDialog(getActivity());
                return;
            }
            StringAdapter adapter2 = new StringAdapter(getActivity(), R.layout.row_transactionlog_pdf, dest);
            descList.setAdapter(adapter2);
        }
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    public void showPermissionSettings() {
        AppUtils.showPermissionDenied(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row is taken from whatever adapter the list currently holds, so clicks
                // behave the same on the full list and on a filtered one.
                final TransactionLogRoom source = (TransactionLogRoom) listView.getAdapter().getItem(position);

                // Any exception in this block, including a description that is not a JSON array of
                // TransactionLogBean, falls through to the plain dialog in the catch branch.
                try {
                    final Dialog report = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                    Gson gson = new Gson();

                    TransactionLogBean[] beans = gson.fromJson(source.getDescription(), TransactionLogBean[].class);

                    report.setContentView(R.layout.dialog_report3);
                    TextView ok = report.findViewById(R.id.ok);
                    ok.setTextColor(getResources().getColor(R.color.color8));
                    ListView descList = report.findViewById(R.id.transaction_desc);
                    // Copied into an ArrayList so the same items feed both the list adapter and
                    // the text built for sharing.
                    final ArrayList<TransactionLogBean> items = new ArrayList<>(Arrays.asList(beans));
                    TransactionLogBeanAdapter adapter = new TransactionLogBeanAdapter(getActivity(), R.layout.row_transactionloglist, items);
                    descList.setAdapter(adapter);

                    ImageView close = report.findViewById(R.id.close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    final SinaButton share_text = report.findViewById(R.id.share);
                    share_text.setBackground(R.drawable.background_rect9);
                    share_text.setText(getString(R.string.share_text));
                    share_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String text = AppUtils.buildLogText(items);
                            AppUtils.shareText(getActivity(), getString(R.string.report), text);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    final LinearLayout shareLayout = report.findViewById(R.id.shareLayout);

                    final ImageView watermark = report.findViewById(R.id.watermark);

                    SinaButton share_screenshot = report.findViewById(R.id.share_screenshot);
                    share_screenshot.setText(getString(R.string.share_screenshot));
                    share_screenshot.setBackground(R.drawable.background_rect9);
                    share_screenshot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hiding the share buttons and showing the watermark before the
                            // capture keeps the buttons out of the image and puts the watermark in
                            // it.
                            shareLayout.setVisibility(View.GONE);
                            watermark.setVisibility(View.VISIBLE);
                            Bitmap bitmap = AppUtils.captureDialog(getActivity(), report);
                            Uri uri = AppUtils.saveBitmapToUri(getActivity(), bitmap);
                            AppUtils.shareImage(getActivity(), uri);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                } catch (Exception e) {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report2, true);

                    SinaTextView message = dialog.findViewById(R.id.transaction_desc);
                    message.setText(source.getDescription());
                    message.setTextColor(getResources().getColor(android.R.color.black));

                    final SinaButton okBtn = dialog.findViewById(R.id.share);
                    okBtn.setText(getString(R.string.share));
                    okBtn.setIcon(R.drawable.share);
                    okBtn.tintIcon(getContext(), R.color.iconColorWhite);
                    okBtn.setBackground(R.drawable.background_rect9);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String text = source.getDescription() + "\n" + source.getDate();
                            AppUtils.shareText(getActivity(), getString(R.string.report), text);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    // As in the PDF preview, the date text is split at its newline. The first part
                    // is shown as the date, and the second goes into the amount field under the
                    // fixed label set just below.
                    String items[] = source.getDate().split("\n");

                    SinaTextView dateText = dialog.findViewById(R.id.date_tv);
                    dateText.setText(items[0]);
                    dateText.setTextColor(getResources().getColor(android.R.color.black));

                    SinaTextView amountText = dialog.findViewById(R.id.amount);
                    amountText.setText("\u0633\u0627\u0639\u062A:");

                    SinaTextView amount = dialog.findViewById(R.id.amount_tv);
                    amount.setText(items[1]);
                    amount.setTextColor(getResources().getColor(android.R.color.black));
                }
            }
        });

        // Both placeholders are hidden at once; the list stays empty until loadLoans delivers its
        // result.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        loadLoans();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are passed on to LoanLogPermissions together with the request code.
        LoanLogPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onQuit() {
        // Reloads the full loan list from the database. TransactionLogFragment calls this when the
        // tab is selected and when the search query drops below two characters; the new generation
        // supersedes any filtered list.
        loadLoans();
    }
}
