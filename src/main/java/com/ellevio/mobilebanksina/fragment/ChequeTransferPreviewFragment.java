/*
 * Shows a read-only summary of a cheque transfer whose details all arrive in the fragment
 * arguments, and submits it when the button is pressed. onCreateView binds the views and copies
 * each argument into a field. populateViews then writes those fields into the text views and the
 * two lists, so the argument reads must come first. On submit, the holder and receiver lists are
 * flattened into pipe-terminated strings and sent with the other fields through BankService inside
 * a high-priority task. The reply is shown in a report dialog posted back to the main thread, and
 * leaving that dialog returns to the cheque menu.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.SayyadChequeAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.DeleteCallback;
import com.ellevio.mobilebanksina.listener.IndexCallback;
import com.ellevio.mobilebanksina.model.SayyadChequeHolder;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public class ChequeTransferPreviewFragment extends BaseTabFragment {

    /**
     * Holders shown in the upper list, replaced by the "holder_list" argument; each entry's
     * toString and national id feed two of the submitted strings.
     */
    List<SayyadChequeHolder> holders = new ArrayList<>();
    /**
     * Receivers from "receivers_list"; their toString values form the first pipe-joined string
     * sent on submit.
     */
    List<SayyadChequeHolder> receivers = new ArrayList<>();
    private SinaTextView amountView, dateView, descriptionView, transferCommentView;
    /**
     * These empty defaults stand only until the arguments are read; Bundle.getString returns null
     * for an absent key, so a missing argument leaves null here.
     */
    private String amount = "", date = "", description = "", note = "", transferDescription = "";
    private String sayadId = "";
    private SinaButton submitButton;
    private RecyclerView holderListView, destinationListView;
    private SayyadChequeAdapter holderAdapter, destinationAdapter;
    private SinaTextView serialView, seriesNumberView, statusView, typeView, personalTypeView, shebaView, reasonView;
    private String serialText = "", seriesText = "", statusText = "", typeText = "", personalTypeText = "", shebaText = "";
    /**
     * No default: these stay null unless the arguments carry them, and both are passed to the
     * transfer call, while the title is also shown.
     */
    private String reasonName, reasonTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_sayyad_cheque_transfer_preview, container, false);

        amountView = (SinaTextView) view.findViewById(R.id.amount);
        dateView = (SinaTextView) view.findViewById(R.id.date);
        descriptionView = (SinaTextView) view.findViewById(R.id.comment);
        transferCommentView = (SinaTextView) view.findViewById(R.id.transfer_comment);
        submitButton = (SinaButton) view.findViewById(R.id.submit);
        holderListView = (RecyclerView) view.findViewById(R.id.holder_list);
        destinationListView = (RecyclerView) view.findViewById(R.id.destination_list);
        serialView = (SinaTextView) view.findViewById(R.id.serial_id);
        seriesNumberView = (SinaTextView) view.findViewById(R.id.series_number_id);
        statusView = (SinaTextView) view.findViewById(R.id.status);
        typeView = (SinaTextView) view.findViewById(R.id.type);
        personalTypeView = (SinaTextView) view.findViewById(R.id.personal_type);
        shebaView = (SinaTextView) view.findViewById(R.id.sheba);
        reasonView = (SinaTextView) view.findViewById(R.id.reason);

        submitButton.setText(getString(R.string.transfer_cheque));

        // Any exception while reading arguments is logged and swallowed, so fields read before the
        // failure keep their new values and the rest keep their defaults; populateViews runs
        // either way.
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments();
                sayadId = bundle.getString("sayad_id");
                amount = bundle.getString("amount");
                date = bundle.getString("date");
                description = bundle.getString("description");
                transferDescription = bundle.getString("transfer_description");
                holders = bundle.getParcelableArrayList("holder_list");
                receivers = bundle.getParcelableArrayList("receivers_list");
                serialText = bundle.getString("chequeSerialText");
                seriesText = bundle.getString("chequeSeriesText");
                statusText = bundle.getString("chequeStatusText");
                typeText = bundle.getString("chequeTypeText");
                personalTypeText = bundle.getString("personalTypeText");
                shebaText = bundle.getString("chequeShebaText");
                reasonName = bundle.getString("transactionReasonName");
                reasonTitle = bundle.getString("transactionReasonTitle");
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Must follow the argument reads, because it copies the fields into views and builds the
        // adapters over the holder and receiver lists.
        populateViews();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks that arrive while the button is disabled.
                if (!submitButton.isEnabled())
                    return;

                // Puts the button into its loading state; both the success path and the
                // connection-error path below call showIcon to restore it.
                submitButton.showLoadingKeepText();

                // Each receiver's toString is followed by "|", so receivers a and b give "a|b|"
                // with a trailing separator, and an empty list gives an empty string.
                StringBuilder reciPANStringBuilder = new StringBuilder();
                for (int i = 0; i < receivers.size(); i++) {
                    reciPANStringBuilder.append(receivers.get(i).toString());
                    reciPANStringBuilder.append("|");
                }
                final String reciPAN = reciPANStringBuilder.toString();

                StringBuilder recvPANStringBuilder = new StringBuilder();
                for (int i = 0; i < holders.size(); i++) {
                    recvPANStringBuilder.append(holders.get(i).toString());
                    recvPANStringBuilder.append("|");

                }
                final String recvPAN = recvPANStringBuilder.toString();

                // Same pipe-terminated format, built from each holder's national id instead of its
                // toString, in the same order as recvPAN.
                StringBuilder hasNeedSohrasiStringBuilder = new StringBuilder();
                for (int i = 0; i < holders.size(); i++) {
                    hasNeedSohrasiStringBuilder.append(holders.get(i).getNationalId());
                    hasNeedSohrasiStringBuilder.append("|");

                }
                final String hasNeedSohrasi = hasNeedSohrasiStringBuilder.toString();

                // The service call runs inside the submitted task, not in the click handler;
                // results reach the views only through Tasks.runOnMainThread.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // Argument order matters: the second argument is always an empty
                            // string, and the rest are fields read from the arguments plus the
                            // three joined strings.
                            final Pair response = BankService.getInstance(getActivity())
                                    .transferSayyadCheque(transferDescription, "", reciPAN,
                                            recvPAN, sayadId, hasNeedSohrasi,
                                            amount, reasonName, reasonTitle);

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_sayyad_cheque, true);
                                    // response.second is cast to a raw List for the dialog;
                                    // whichever index is picked, the callback leads to the cheque
                                    // menu.
                                    AppUtils.setupSayyadLogDialog(getActivity(), dialog,
                                            (List) response.second, new IndexCallback() {
                                                @Override
                                                public void onIndexSelected(int which) {
                                                    showFragment(new SayyadChequeMenuFragment(), getString(R.string.card_services_tab22));
                                                }
                                            });
                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                            // Back navigates to the cheque menu and dismisses the
                                            // dialog; returning true for every key consumes all
                                            // key events, so the dialog's own back handling never
                                            // runs.
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                showFragment(new SayyadChequeMenuFragment(), getString(R.string.card_services_tab22));
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                            return true;
                                        }
                                    });

                                    // Restored once the dialog is set up, taking the button out of
                                    // its loading state.
                                    submitButton.showIcon();
                                }
                            });

                        } catch (final ConnectionException ce) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // Connection failures are logged and shown as a long toast
                                    // with the exception message, and the button is restored so
                                    // the user can press it again.
                                    AppUtils.logException(ce);
                                    AppUtils.showMessage(getActivity(), ce.getMessage(), Toast.LENGTH_LONG);
                                    submitButton.showIcon();
                                }
                            });

                        }
                    }
                });
            }
        });

        // Back from this screen returns to the transfer entry form, not to the cheque menu.
        registerScreen(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new SayyadChequeTransferFragment(), getString(R.string.cheque_transfer));
            }
        });

        hideActionMenuIcons();
        return view;
    }

    private void populateViews() {

        // The formatted amount is followed by a fixed unit suffix string.
        amountView.setText(AppUtils.formatAmount(amount) + " " + "\u0631\u06cc\u0627\u0644 ");
        dateView.setText(date);
        descriptionView.setText(description);
        transferCommentView.setText(transferDescription);
        serialView.setText(serialText);
        seriesNumberView.setText(seriesText);
        statusView.setText(statusText);
        typeView.setText(typeText);
        personalTypeView.setText(personalTypeText);
        reasonView.setText(reasonTitle);
        shebaView.setText(shebaText);
        // Both adapters get a false flag and delete callbacks that do nothing, so delete events
        // from the rows have no effect here.
        holderAdapter = new SayyadChequeAdapter(getContext(),
                R.layout.row_sayad_cheque_holder, holders, false, new DeleteCallback() {
            @Override
            public void onDelete(int position) {
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stack-from-end anchors the rows to the bottom of the list.
        layoutManager.setStackFromEnd(true);
        holderListView.setLayoutManager(layoutManager);
        holderListView.setAdapter(holderAdapter);

        destinationAdapter = new SayyadChequeAdapter(getContext(),
                R.layout.row_sayad_cheque_holder, receivers, false, new DeleteCallback() {
            @Override
            public void onDelete(int position) {

            }
        });
        // A second LayoutManager is needed because one instance cannot be attached to two
        // RecyclerViews.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setStackFromEnd(true);
        destinationListView.setLayoutManager(layoutManager2);
        destinationListView.setAdapter(destinationAdapter);

    }
}
