/*
 * Shows a read-only preview of a Sayyad cheque whose id, amount, date, description, transaction
 * reason and holder list arrive in the fragment arguments. On submit it builds a SayyadCheque from
 * those values and registers it through BankService on a high-priority background task. The
 * outcome is then shown in a report dialog on the main thread. The click handler reads the strings
 * that onCreateView stored in fields, so arguments must be read before any submit.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.SayyadChequeAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.DeleteCallback;
import com.ellevio.mobilebanksina.listener.IndexCallback;
import com.ellevio.mobilebanksina.model.SayyadCheque;
import com.ellevio.mobilebanksina.model.SayyadChequeDueDate;
import com.ellevio.mobilebanksina.model.SayyadChequeHolder;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public final class ChequeRecordPreviewFragment extends BaseTabFragment {
    private SinaTextView chequeIdView;
    private SinaTextView amountView;
    private SinaTextView dateView;
    private SinaTextView titleView;
    private SinaTextView shabaView;
    private SinaTextView reasonView;
    private RecyclerView recordList;
    private SayyadChequeAdapter holderAdapter;
    private String chequeId;
    private String amount;
    private String date;
    private String description;
    private String transactionReasonName;
    private String transactionReasonTitle;
    /**
     * Starts as an empty list and is replaced by the parcelable list under the "List" argument
     * key, which is then handed to the adapter.
     */
    List<SayyadChequeHolder> holders = new ArrayList<>();

    /**
     * Passed to registerScreen as a method reference and opens the cheque record list fragment.
     */
    private void openChequeList() {
        showFragment(new SayyadChequeRecordFragment(), getString(R.string.cheque_record));
    }

    private SinaButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sayyad_cheque_record_preview, container, false);
        hideActionMenuIcons();
        chequeIdView = (SinaTextView) v.findViewById(R.id.cheque_id);
        amountView = (SinaTextView) v.findViewById(R.id.amount);
        dateView = (SinaTextView) v.findViewById(R.id.date);
        titleView = (SinaTextView) v.findViewById(R.id.title);
        shabaView = (SinaTextView) v.findViewById(R.id.shaba);
        reasonView = (SinaTextView) v.findViewById(R.id.reason);
        submitButton = (SinaButton) v.findViewById(R.id.submit);
        submitButton.setText(getString(R.string.final_submit_cheque));
        try {
            // Without arguments, no values are read, the labels keep their layout text, and
            // neither the list nor its adapter is set up.
            if (getArguments() != null) {
                chequeId = getArguments().getString("ChequeId");
                amount = getArguments().getString("Amount");
                date = getArguments().getString("Date");
                description = getArguments().getString("Description");
                transactionReasonName = getArguments().getString("transactionReasonName");
                transactionReasonTitle = getArguments().getString("transactionReasonTitle");
                holders = getArguments().getParcelableArrayList("List");
                chequeIdView.setText(chequeId);
                // The amount is shown as received, separators included, with the rial suffix
                // appended; commas are stripped only when the cheque is built.
                amountView.setText(amount + " ریال ");
                dateView.setText(date);
                titleView.setText(description);
                reasonView.setText(transactionReasonTitle);
                recordList = (RecyclerView) v.findViewById(R.id.listview);
                // The delete callback receives the row index, drops that holder and redraws the
                // whole list.
                holderAdapter = new SayyadChequeAdapter(getContext(), R.layout.row_sayad_cheque_holder, holders, false, new DeleteCallback() {
                    @Override
                    public void onDelete(int index) {
                        // Removal goes through getHolders, the same accessor the submit handler
                        // uses to fill the cheque's holders.
                        holderAdapter.getHolders().remove(index);
                        holderAdapter.notifyDataSetChanged();
                    }
                });
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                // Rows are laid out from the bottom, so the last holder stays in view and a short
                // list sits at the bottom of the view.
                linearLayoutManager.setStackFromEnd(true);
                recordList.setLayoutManager(linearLayoutManager);
                recordList.setAdapter(holderAdapter);
            }
        } catch (Exception e) {
            // Any failure while reading arguments or building the list is only printed, and the
            // view is still returned with the submit listener attached.
            e.printStackTrace();
        }
        registerScreen(ChequeRecordPreviewFragment.this::openChequeList);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on a disabled button are ignored, so no second registration starts from
                // it.
                if (!submitButton.isEnabled())
                    return;
                submitButton.showLoadingKeepText();
                // The date is split on slashes as year/month/day, e.g. "1399/05/20" gives 1399, 5
                // and 20 for setPersianDate. Parts past the third are ignored, and with fewer than
                // three the due date object is sent with no date set.
                String[] parsedDate = date.split("/");
                final SayyadChequeDueDate sayyadChequeDueDate = new SayyadChequeDueDate();
                if (parsedDate.length >= 3) {
                    PersianDate pDate = new PersianDate();
                    pDate.setPersianDate(Integer.parseInt(parsedDate[0])
                            , Integer.parseInt(parsedDate[1])
                            , Integer.parseInt(parsedDate[2]));
                    sayyadChequeDueDate.setDate(pDate.getDate());
                }
                final SayyadCheque cheque = new SayyadCheque();
                // Thousands separators are removed so the amount is sent as plain digits, e.g.
                // "1,250,000" becomes "1250000".
                cheque.setAmount(amount.replaceAll(",", ""));
                cheque.setDescription(description);
                cheque.setDueDate(sayyadChequeDueDate);
                cheque.setSayadId(chequeId);
                cheque.setHolders(holderAdapter.getHolders());
                // The bank call runs off the main thread, and every view update is posted back
                // with runOnMainThread.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // The returned list feeds the report dialog built below.
                            final List result = BankService.getInstance(getActivity()).registerCheque(cheque, "", "", transactionReasonName, transactionReasonTitle);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_sayyad_cheque, true);
                                    // Whichever index is selected, the same cheque menu fragment
                                    // is opened.
                                    AppUtils.setupSayyadLogDialogAlt(getActivity(), dialog, result, new IndexCallback() {
                                        @Override
                                        public void onIndexSelected(int index) {
                                            showFragment(new SayyadChequeMenuFragment(), getString(R.string.card_services_tab22));
                                        }
                                    });
                                    // The back key leaves the report and returns to the cheque menu
                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                showFragment(new SayyadChequeMenuFragment(), getString(R.string.card_services_tab22));
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                            // Returning true consumes every key event, so keys
                                            // other than back have no effect while the report is
                                            // open.
                                            return true;
                                        }
                                    });
                                    // The button gets its icon back only after the report dialog
                                    // is set up.
                                    submitButton.showIcon();
                                }
                            });
                        } catch (final ConnectionException e) {
                            AppUtils.logException(e);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.showIcon();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                }
                            });
                        }
                    }
                });
            }
        });
        return v;
    }
}
