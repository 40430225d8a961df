/*
 * Shows a read-only summary of the cheque decision built by AcceptRejectFragment, then submits it.
 * onCreateView reads the Bundle extras into string fields, fills the views and turns the
 * AcceptOrReject position into a label. The confirm button sends the request from a high-priority
 * background task and posts the outcome to the main thread. On success a report dialog is shown,
 * and choosing an entry or pressing back leads to the Sayyad cheque menu; on a ConnectionException
 * a toast is shown. Going back from this screen creates a new AcceptRejectFragment, so the earlier
 * inquiry and form input are not restored.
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
import com.ellevio.mobilebanksina.model.SayyadCheque;
import com.ellevio.mobilebanksina.model.SayyadChequeDueDate;
import com.ellevio.mobilebanksina.model.SayyadChequeHolder;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public class ChequePreviewFragment extends BaseTabFragment
{
    /**
     * These values come directly from the arguments Bundle. amountValue is the formatted text that
     * was shown on the previous screen.
     */
    private String sayyadId;
    private String amountValue;
    private String dateValue;
    private String descriptionValue;
    private String commentValue;
    /**
     * 0 means accept and any other value means reject. Both the label in onCreateView and the
     * confirm task use this mapping.
     */
    private int acceptOrReject;
    private SinaTextView amountText;
    private SinaTextView dateText;
    private SinaTextView descriptionText;
    private SinaTextView commentText;
    private SinaTextView acceptRejectText;
    private SinaButton confirmButton;
    private SayyadChequeAdapter holderAdapter;
    private RecyclerView holderList;
    private SinaTextView serialText;
    private SinaTextView seriesText;
    private SinaTextView statusText;
    private SinaTextView typeText;
    private SinaTextView personalTypeText;
    private SinaTextView shebaText;

    /**
     * Replaced by the parceled list from the arguments when they exist; otherwise this empty list
     * is shown.
     */
    List<SayyadChequeHolder> holders = new ArrayList<>();
    private String serialValue = "";
    private String seriesValue = "";
    private String statusValue = "";
    private String typeValue = "";
    private String personalTypeValue = "";
    private String shebaValue = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_sayyad_cheque_accept_or_reject_preview, container, false);

        amountText = (SinaTextView) v.findViewById(R.id.amount);
        dateText = (SinaTextView) v.findViewById(R.id.date);
        commentText = (SinaTextView) v.findViewById(R.id.comment);
        descriptionText = (SinaTextView) v.findViewById(R.id.desc);
        acceptRejectText = (SinaTextView) v.findViewById(R.id.accept_reject);
        confirmButton = (SinaButton) v.findViewById(R.id.confirm);
        holderList = (RecyclerView) v.findViewById(R.id.holder_list);
        serialText = (SinaTextView) v.findViewById(R.id.serial_id);
        seriesText = (SinaTextView) v.findViewById(R.id.series_number_id);
        statusText = (SinaTextView) v.findViewById(R.id.status);
        typeText = (SinaTextView) v.findViewById(R.id.type);
        personalTypeText = (SinaTextView) v.findViewById(R.id.personal_type);
        shebaText = (SinaTextView) v.findViewById(R.id.sheba);

        confirmButton.setText(getString(R.string.confirm));

        // Without arguments, each field keeps its default: null for the id, amount, date,
        // description and comment, empty strings for the cheque detail fields, and 0 (accept) for
        // acceptOrReject.
        if (getArguments() != null)
        {
            Bundle bundle = getArguments();

            sayyadId = bundle.getString("SayyadId");
            amountValue = bundle.getString("Amount");
            dateValue = bundle.getString("Date");
            descriptionValue = bundle.getString("Description");
            commentValue = bundle.getString("Description2");
            acceptOrReject = bundle.getInt("AcceptOrReject");
            holders = bundle.getParcelableArrayList("List");
            serialValue = bundle.getString("chequeSerialText");
            seriesValue = bundle.getString("chequeSeriesText");
            statusValue = bundle.getString("chequeStatusText");
            typeValue = bundle.getString("chequeTypeText");
            personalTypeValue = bundle.getString("personalTypeText");
            shebaValue = bundle.getString("chequeShebaText");
        }

        amountText.setText(amountValue);
        dateText.setText(dateValue);
        commentText.setText(descriptionValue);
        descriptionText.setText(commentValue);
        serialText.setText(serialValue);
        seriesText.setText(seriesValue);
        statusText.setText(statusValue);
        typeText.setText(typeValue);
        personalTypeText.setText(personalTypeValue);
        shebaText.setText(shebaValue);

        // Position 0 is labeled accept; any other value is labeled reject.
        String status;
        if (acceptOrReject == 0)
        {
            status = getString(R.string.accept);
        } else
        {
            status = getString(R.string.reject);
        }
        acceptRejectText.setText(status);

        // Deleting a holder here only changes the displayed list. The request built on confirm
        // carries no holders.
        holderAdapter = new SayyadChequeAdapter(getContext(), R.layout.row_sayad_cheque_holder, holders, false,
                new DeleteCallback()
                {
                    @Override
                    public void onDelete(int position)
                    {
                        holderAdapter.getHolders().remove(position);
                        holderAdapter.notifyDataSetChanged();
                    }
                });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setStackFromEnd(true);

        holderList.setLayoutManager(llm);
        holderList.setAdapter(holderAdapter);

        // Back opens a new AcceptRejectFragment, which starts with the data area hidden and the
        // inputs reset.
        registerScreen(new BackCallback()
        {
            @Override
            public void doBack()
            {
                showFragment(new AcceptRejectFragment(), getString(R.string.sayyad_cheque_accept_or_reject));
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignores taps while the button is disabled, then shows the loading state before
                // sending.
                if (!confirmButton.isEnabled())
                    return;

                confirmButton.showLoadingKeepText();

                Tasks.submitHigh(new PriorityTask()
                {

                    @Override
                    public void run()
                    {
                        // The decision is sent as text: position 0 gives "true" and any other
                        // position gives "false".
                        String accept;
                        if (acceptOrReject == 0)
                            accept = "true";
                        else
                            accept = "false";

                        SayyadChequeDueDate dueDate = new SayyadChequeDueDate();
                        dueDate.setDate(dateValue);

                        // Only the Sayyad id and the amount are set on the request cheque. Commas
                        // are removed from the amount, so 1,250,000 becomes 1250000.
                        SayyadCheque cheque = new SayyadCheque();
                        cheque.setSayadId(sayyadId);
                        cheque.setAmount(amountValue.replaceAll(",", ""));


                        try
                        {

                            final List results;
                            // Sends the cheque, an empty string, the decision text and the user's
                            // comment from the previous screen, which arrives under the
                            // Description2 key.
                            results = BankService.getInstance(
                                    getActivity()).acceptOrRejectSayyadCheque(cheque, "", accept, commentValue);

                            Tasks.runOnMainThread(getActivity(), new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The report dialog is filled from the result list, and
                                    // choosing an entry opens the Sayyad cheque menu.
                                    Dialog dialog = AppUtils.createDialog(getActivity(),
                                            R.layout.dialog_report_sayyad_cheque, true);

                                    AppUtils.setupSayyadLogDialogAlt(getActivity(), dialog,
                                            results, new IndexCallback()
                                            {
                                                @Override
                                                public void onIndexSelected(int index)
                                                {
                                                    showFragment(new SayyadChequeMenuFragment(),
                                                            getString(R.string.card_services_tab22));
                                                }
                                            });

                                    // The key listener returns true for every key, so the dialog
                                    // consumes all key events. Back also opens the menu and closes
                                    // the dialog through AppUtils.dismissDialog.
                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                    {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                        {
                                            if (keyCode == KeyEvent.KEYCODE_BACK)
                                            {
                                                showFragment(new SayyadChequeMenuFragment(),
                                                        getString(R.string.card_services_tab22));
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                            return true;
                                        }
                                    });
                                    // Takes the button out of its loading state once the dialog is
                                    // set up.
                                    confirmButton.showIcon();

                                }
                            });
                        } catch (final ConnectionException ex)
                        {
                            // The exception is logged on the worker thread. The button is then
                            // restored and the message toasted on the main thread.
                            AppUtils.logException(ex);
                            Tasks.runOnMainThread(getActivity(), new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    confirmButton.showIcon();
                                    AppUtils.showMessage(getActivity(),
                                            ex.getMessage(), Toast.LENGTH_LONG);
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
