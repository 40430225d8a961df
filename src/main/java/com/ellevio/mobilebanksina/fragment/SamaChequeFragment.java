/*
 * Fetches the SAMA cheque list from the bank and shows it in a RecyclerView, or shows a text
 * instead when the list is null or empty. Loading starts in onCreateView and again on each
 * onPositionChanged call. The network call runs on a high-priority task, and the result is posted
 * back to the main thread. Tapping a cheque builds a list of tagged fields and shows it in a
 * report dialog that can be closed or shared as text.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.SamaChequeAdapter;
import com.ellevio.mobilebanksina.adapter.TransactionLogBeanAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.SamaChequeBean;
import com.ellevio.mobilebanksina.model.SamaChequeResponse;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.model.TransactionLogType;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public class SamaChequeFragment extends BaseTabFragment implements PositionCallback {

    private RecyclerView chequeList;
    private SinaTextView emptyText;
    private CircularProgress progress;
    /**
     * Holds the most recently opened report dialog; each detail tap replaces it.
     */
    private Dialog reportDialog;

    private void loadSamaCheques() {
        progress.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    // getActivity is checked before the network call and again after it, since the
                    // fragment can detach while the call runs; the result is dropped if it has.
                    final Activity host = getActivity();
                    if (host == null) return;
                    final SamaChequeResponse response = BankService.getInstance(host).fetchSamaCheques();
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    Tasks.runOnMainThread(activity, () -> onResponse(response));
                } catch (final ConnectionException ex) {
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    Tasks.runOnMainThread(activity, () -> onError(ex));
                }
            }

            // Both handlers check attachment again on the main thread, because another thread hop
            // has passed since the background check.
            private void onError(ConnectionException exception) {
                if (getActivity() == null) return;
                progress.setVisibility(View.GONE);
                AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
            }

            private void onResponse(SamaChequeResponse response) {
                if (getActivity() == null) return;
                progress.setVisibility(View.GONE);
                showChequeList(response);
                // The fixed success message is shown even when the returned list is empty.
                AppUtils.showMessage(getActivity(),"\u062f\u0631\u06cc\u0627\u0641\u062a \u0633\u0645\u0627 \u0686\u06a9 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f",0);
            }
        });
    }

    /**
     * Builds sixteen rows in a fixed order, each tagged with a TransactionLogType and carrying one
     * field of the cheque, then opens a new report dialog and fills it with them.
     */
    private void showChequeDetail(SamaChequeBean chequeBean) {
        List<TransactionLogBean> logList = new ArrayList<>();
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_ID, chequeBean.getIdCheque()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_AMOUNT, chequeBean.getAmount()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_BOUNCED_DATE, chequeBean.getBouncedDate()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_BOUNCED_BRANCH_NAME, chequeBean.getBouncedBranchName()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_SERIAL, chequeBean.getSerial()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_ORIGIN_BRANCH_NAME, chequeBean.getOriginBranchName()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_BANK_CODE, chequeBean.getBankCode()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_BOUNCED_AMOUNT, chequeBean.getBouncedAmount()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_BOUNCED_REASON, chequeBean.getBouncedReason()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_BRANCH_BOUNCED, chequeBean.getBranchBounced()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_BRANCH_ORIGIN, chequeBean.getBranchOrigin()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_CHANNEL_KIND, chequeBean.getChannelKind()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_CURRENCY_CODE, chequeBean.getCurrencyCode()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_CURRENCY_RATE, chequeBean.getCurrencyRate()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_DEADLINE_DATE, chequeBean.getDeadlineDate()));
        logList.add(new TransactionLogBean(TransactionLogType.SAMA_CHEQUE_IBAN, chequeBean.getIban()));

        reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_sama_cheque, false);
        fillChequeReport(getActivity(), reportDialog, logList);
    }

    /**
     * A null list and an empty list are treated the same: the RecyclerView is hidden and emptyText
     * shown. A new adapter is built for each response, with a click callback that opens the detail
     * dialog for the tapped cheque.
     */
    private void showChequeList(SamaChequeResponse response) {
        final List<SamaChequeBean> chequeList = response.getChequesList();
        if (chequeList != null && chequeList.size() != 0) {
            emptyText.setVisibility(View.GONE);
            this.chequeList.setVisibility(View.VISIBLE);
            final SamaChequeAdapter gridAdapter = new SamaChequeAdapter(getContext(), chequeList,
                    chequeBean -> showChequeDetail(chequeBean));
            this.chequeList.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
        } else {
            this.chequeList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the given dialog: its transaction_desc view is used as a ListView of the rows, and
     * close dismisses this dialog directly. Share sends the text that AppUtils.buildLogText builds
     * from the same rows, then calls AppUtils.dismissDialog with the activity.
     */
    public void fillChequeReport(final Activity activity, final Dialog dialog,
                                 final List<TransactionLogBean> rowList) {

        final ListView transactionList = (ListView) dialog.findViewById(R.id.transaction_desc);
        final TransactionLogBeanAdapter adapter = new TransactionLogBeanAdapter(activity,
                R.layout.row_transactionloglist, rowList);

        final ImageView closeButton = (ImageView) dialog.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        transactionList.setAdapter(adapter);

        final SinaButton saveButton = (SinaButton) dialog.findViewById(R.id.share);
        saveButton.setText(activity.getString(R.string.share_text));
        saveButton.hideIconAndProgress();
        saveButton.setBackground(R.drawable.background_rect9);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareText(activity, activity.getString(R.string.report),
                        AppUtils.buildLogText(rowList));
                AppUtils.dismissDialog(activity);
            }
        });
    }

    @Override
    public void onPositionChanged(int position) {
        loadSamaCheques();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sama_cheque, container, false);
        progress = (CircularProgress) view.findViewById(R.id.progressbar);
        progress.setVisibility(View.GONE);

        emptyText = (SinaTextView) view.findViewById(R.id.txtEmpty);

        chequeList = (RecyclerView) view.findViewById(R.id.rvSamaChequeList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        chequeList.setLayoutManager(layoutManager);

        // Loads straight away, before the menu and the tab listener are set up; progress was set
        // to GONE just above, and loadSamaCheques makes it visible.
        loadSamaCheques();

        registerScreen(null);
        hideActionMenuIcons();

        showOnlyMenuIcon(R.drawable.ic_refresh);

        setTabListener(this);

        return view;
    }


}
