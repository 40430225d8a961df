/*
 * Shows the automatic transfers stored for one of the deposits passed in the fragment arguments,
 * and lets the user refresh them, cancel one or view a report on one. The deposit spinner is wired
 * up after a delayed post from onCreateView. Each selection reads the local Room table for that
 * deposit number and fills the list, or shows the empty panel. Network work runs as high-priority
 * tasks off the main thread and hands its results back through Tasks.runOnMainThread. The progress
 * bar is shown before a task is submitted and hidden when its result or error arrives. The
 * fragment passes itself to the list adapter as the MessageCallback, so rows reach onMessage
 * (cancel) and onMessageCode (report).
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.AutoTransferAdapter;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.MessageCallback;
import com.ellevio.mobilebanksina.model.room.AutoTransferRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DepositAutoTransferFragment extends BaseTabFragment implements MessageCallback {

    /**
     * Copied from the "DEPOSITS" argument in onCreateView; it backs the spinner, and an empty list
     * triggers the no-deposit dialog.
     */
    private List<DepositRoom> deposits;
    private SinaSpinnerView depositSpinner;
    private CircularProgress progressBar;
    /**
     * Shown instead of the list when the selected deposit has no stored transfers; tapping it
     * starts a server refresh.
     */
    private RelativeLayout noData;
    private ListView listView;

    /**
     * Runs from the delayed post in onCreateView, so the fragment may already be detached by then,
     * which is why it returns early. With no deposits it shows a dialog offering to open the
     * deposits screen, but it still installs the empty adapter below.
     */
    private void setupSpinner() {
        if (getActivity() == null)
            return;

        if (deposits.size() == 0) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    SinaTextView title = dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    SinaTextView description = dialog.findViewById(R.id.delete_desc);
                    description.setText(getString(R.string.deposit_select));

                    SinaTextView okButton = dialog.findViewById(R.id.yes);
                    okButton.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView cancel = dialog.findViewById(R.id.no);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());

                            // The OK button first dismisses the dialog, then shows
                            // DepositsFragment under the deposits title with position 2 in its
                            // arguments.
                            DepositsFragment depositsFragment = new DepositsFragment();
                            Bundle arguments = new Bundle();
                            arguments.putInt("position", 2);
                            depositsFragment.setArguments(arguments);

                            showFragment(depositsFragment, getString(R.string.deposits));
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }

        DepositAdapter spinnerAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, null);
        depositSpinner.setAdapter(spinnerAdapter);
        // Guarded because an empty adapter has no index 0 to select.
        if (spinnerAdapter.getCount() > 0) {
            depositSpinner.setSelection(0);
        }
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner adapter holds DepositRoom items, so each selection reloads the list
                // from the local database for that deposit.
                DepositRoom selected = (DepositRoom) adapterView.getItemAtPosition(i);

                showAutoTransfers(selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Captures the spinner selection before the background fetch, so the list is redrawn for the
     * deposit that was selected when the refresh began, even if the user switches meanwhile.
     * fetchAutoTransfers returns a count: a count above 0 shows the "updated" message, and 0 shows
     * the "no auto transfers" message, after showAutoTransfers re-reads the local table.
     */
    public void updateAutoTransfers() {
        final DepositRoom selected = (DepositRoom) depositSpinner.getSelectedItem();

        progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {

            @Override
            public void run() {
                // The task may run after the fragment is detached; the service and the main-thread
                // hop both need the activity, so the task stops here.
                if (getActivity() == null)
                    return;
                try {
                    final int count = BankService.getInstance(getActivity()).fetchAutoTransfers();

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            showAutoTransfers(selected);

                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessageRes(getActivity(), count > 0 ? R.string.auto_transfers_updated : R.string.no_auto_transfers, 0);
                        }
                    });
                } catch (final ConnectionException exception) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the transfers stored under the deposit's number and lists them in the reverse of the
     * DAO's order. Any exception is caught and reported as a generic runtime error; that includes
     * a null deposit when the spinner has no selection, whose getNumber() call would fail.
     */
    public void showAutoTransfers(DepositRoom deposit) {
        try {
            List<AutoTransferRoom> autoTransfers = HamrahBankSinaApplication.getInstance().getDatabase().autoTransferDao().selectByDepositNumber(deposit.getNumber());
            if (autoTransfers.size() > 0) {
                // Reverses the returned list in place before the adapter receives it.
                Collections.reverse(autoTransfers);

                noData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // The adapter needs a context, so a detached fragment stops here, after the
                // visibility switch has already been made.
                if (getActivity() == null)
                    return;

                AutoTransferAdapter adapter = new AutoTransferAdapter(getActivity(), R.layout.row_auto_transfer_paya, autoTransfers, this);

                // Wraps the row adapter so that each row's toggle view expands or collapses its
                // expandable section; the arrow view id is passed along as well.
                SlideExpandableListAdapter expandable = new SlideExpandableListAdapter(adapter, R.id.toggle, R.id.expandable, R.id.arrow);
                listView.setAdapter(expandable);
            } else {
                noData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            AppUtils.showMessageRes(getActivity(), R.string.error_runtime, 1);
        }
    }

    /**
     * Passes the message to cancelAutoTransfer as its argument, off the main thread. On success it
     * calls updateAutoTransfers, which shows the progress bar again and hides it when that refresh
     * ends.
     */
    @Override
    public void onMessage(final String message) {
        progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                try {
                    BankService.getInstance(getActivity()).cancelAutoTransfer(message);

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            updateAutoTransfers();
                        }
                    });
                } catch (final ConnectionException exception) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the report for the transfer named by the message. On the main thread it hides the
     * progress bar, redraws the list for the current selection and opens a result dialog with a
     * share button.
     */
    @Override
    public void onMessageCode(final String message, final int code) {
        progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;

                try {
                    final AutoTransferRoom autoTransfer = BankService.getInstance(getActivity()).getAutoTransferReport(message);

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            // Reads the selection when the result arrives, unlike
                            // updateAutoTransfers, which captures it before the call.
                            final DepositRoom selected = (DepositRoom) depositSpinner.getSelectedItem();
                            showAutoTransfers(selected);

                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_result, true);
                            SinaTextView title = dialog.findViewById(R.id.title);
                            title.setText("گزارش جزئیات");

                            final SinaTextView view = dialog.findViewById(R.id.transaction_desc);

                            // Builds one labelled line for each report field, in this order: the
                            // start and end dates, the five counts, then the per-transaction and
                            // transferred amounts in rials. The destination deposit goes on its
                            // own line after its label, with no trailing newline.
                            String text = "";
                            text += "از تاریخ: " + autoTransfer.getStart_date() + "\n";
                            text += "تا تاریخ: " + autoTransfer.getEnd_date() + "\n";
                            text += "تعداد کل تراکنش\u200cها: " + autoTransfer.getTransaction_count() + "\n";
                            text += "تعداد موفق: " + autoTransfer.getSuccess_count() + "\n";
                            text += "تعداد ناموفق: " + autoTransfer.getFailed_count() + "\n";
                            text += "تعداد معلق: " + autoTransfer.getSuspended_count() + "\n";
                            text += "تعداد پردازش نشده: " + autoTransfer.getUnprocessed_count() + "\n";
                            text += "مبلغ هر تراکنش: " + autoTransfer.getRequested_amount() + " " + getString(R.string.rial) + "\n";
                            text += "مبلغ انتقالی تاکنون: " + autoTransfer.getTransfered_amount() + " " + getString(R.string.rial) + "\n";
                            text += "به سپرده:\n" + autoTransfer.getDest_deposit();

                            final SinaButton share = dialog.findViewById(R.id.share);
                            share.setText(getString(R.string.share));
                            share.setIcon(R.drawable.share);
                            share.tintIcon(getContext(), R.color.iconColorWhite);
                            share.setBackground(R.drawable.background_rect9);
                            view.setText(text);

                            share.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dismisses the dialog first, then shares the exact text shown
                                    // in the dialog under the report title.
                                    AppUtils.dismissDialog(getActivity());
                                    AppUtils.shareText(getActivity(), getString(R.string.report), view.getText().toString());
                                }
                            });
                        }
                    });
                } catch (final ConnectionException exception) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paya_autotransfer_list, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("DEPOSITS")) {
                // The parcelable list is copied into a new ArrayList, so later changes to it stay
                // within this fragment.
                List<DepositRoom> list = arguments.getParcelableArrayList("DEPOSITS");
                deposits = new ArrayList<>(list);
            }
        }

        listView = view.findViewById(R.id.listview);

        progressBar = view.findViewById(R.id.progressbar);
        // Stays hidden until a network call starts.
        progressBar.setVisibility(View.GONE);

        noData = view.findViewById(R.id.no_data);
        // An empty panel doubles as a retry control that fetches transfers for the currently
        // selected deposit.
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAutoTransfers();
            }
        });

        depositSpinner = view.findViewById(R.id.deposit_spinner);
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        depositSpinner.setText(getString(R.string.deposit));

        // Set up the spinner after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(() -> setupSpinner(), 100);

        return view;
    }
}
