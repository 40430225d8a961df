/*
 * Shows the PAYA entries stored locally for one of the user's deposits and lets the user refresh
 * them from the bank, delete an entry or view its details. The deposit list comes in the arguments
 * under "DEPOSITS" and is read in onCreateView. The spinner is set up 100 ms later on the main
 * thread, and each selection in it calls showPayaList, which reads only the local database.
 * refreshPayaList, onValue and onIndexedValue run their network call on a high-priority background
 * task. They then post back to the main thread to redraw from the database and hide the shared
 * progress view. The fragment passes itself to PayaAdapter as the TextValueCallback whose onValue
 * and onIndexedValue start a delete or a detail lookup.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.adapter.PayaAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.TextValueCallback;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.PayaRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

public final class DepositPayaListFragment extends BaseTabFragment implements TextValueCallback{
    /**
     * Filled only when the arguments carry "DEPOSITS"; setupDepositSpinner reads its size, so it
     * has to be set before that delayed call runs.
     */
    private List<DepositRoom> deposits;
    private RelativeLayout noDataLayout ;
    private SinaSpinnerView depositSpinner ;
    private CircularProgress progress;
    private ListView listView;
    /**
     * Runs from the delayed post in onCreateView and returns early if the fragment has no activity
     * by then. With an empty deposit list it posts a dialog offering to open the deposits screen,
     * but it does not return, so the (empty) adapter and the listener are still attached.
     */
    private void setupDepositSpinner(){
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (deposits.size() == 0) {
            Tasks.runOnMainThread(activity, new Runnable() {
                @Override
                public void run() {
                    Dialog logoutDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    SinaTextView deleteTitleText = (SinaTextView) logoutDialog.findViewById(R.id.delete_title);
                    deleteTitleText.setText(getString(R.string.no_deposit_title));
                    SinaTextView deleteDescText = (SinaTextView) logoutDialog.findViewById(R.id.delete_desc);
                    deleteDescText.setText(getString(R.string.deposit_select));
                    SinaTextView yesBtn = (SinaTextView) logoutDialog.findViewById(R.id.yes);
                    yesBtn.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView noBtn = (SinaTextView) logoutDialog.findViewById(R.id.no);
                    // Yes closes the dialog and opens DepositsFragment with "position" 2 in its
                    // arguments; no only closes the dialog.
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment depositsFragment = new DepositsFragment();
                            Bundle args = new Bundle();
                            args.putInt("position",2);
                            depositsFragment.setArguments(args);
                            showFragment(depositsFragment,getString(R.string.deposits));
                        }
                    });
                    noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }

        // Initialise - Select Deposit Spinner
        DepositAdapter adapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, null);
        depositSpinner.setAdapter(adapter);
        // Guarded so that an empty adapter is never given a selection index.
        if (adapter.getCount() > 0)
            depositSpinner.setSelection(0);
        // Each selection only redraws the list from the local database for the chosen deposit; no
        // network call is made here.
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                DepositRoom deposit = (DepositRoom) adapterView.getItemAtPosition(position);
                showPayaList(deposit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }




    /**
     * Reads the selected deposit on the main thread before the task is submitted, so the
     * background work uses the deposit chosen at tap time. fetchPayaList gets the IBAN built from
     * the deposit number plus the number itself, and returns a count. On success the list is
     * redrawn from the database. On ConnectionException only the progress is hidden and the
     * exception message shown.
     */
    public void refreshPayaList() {
        final DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
        progress.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                // Skips the work when the fragment is detached, since BankService and the
                // main-thread post both need the activity.
                if (getActivity() == null) return;
                try {
                    final int count = BankService.getInstance(getActivity()).fetchPayaList(
                            AppUtils.generateIban(deposit.getNumber()), deposit.getNumber());

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            showPayaList(deposit);
                            progress.setVisibility(View.INVISIBLE);
                            // Any count above zero gives the updated message, for example 3 shows
                            // paya_list_updated; a count of 0 shows no_paya_list instead.
                            if (count > 0)
                                AppUtils.showMessageRes(getActivity(), R.string.paya_list_updated, 0);
                            else
                                AppUtils.showMessageRes(getActivity(), R.string.no_paya_list, 0);
                        }
                    });
                } catch (final ConnectionException ex) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Queries the PAYA rows by deposit number on the calling thread and builds a new adapter on
     * every call. An empty result hides the list and shows noDataLayout, whose click listener
     * calls refreshPayaList.
     */
    public void showPayaList(DepositRoom deposit) {
        List<PayaRoom> payas;
        payas = HamrahBankSinaApplication.getInstance().getDatabase().payaDao().selectByDeposit(deposit.getNumber());
        if (payas.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            PayaAdapter adapter = new PayaAdapter(getActivity(), R.layout.row_auto_transfer_paya, payas, this);
            // Wraps the row adapter so each row can slide open, using the row's toggle, expandable
            // and arrow view ids.
            SlideExpandableListAdapter wrapperAdapter = new SlideExpandableListAdapter(adapter,
                    R.id.toggle, R.id.expandable, R.id.arrow);
            listView.setAdapter(wrapperAdapter);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Deletes the entry with autoId through BankService. On success it calls refreshPayaList,
     * which keeps the progress visible and refetches from the bank so the list reflects the
     * deletion. On failure the progress is hidden and the error shown.
     */
    @Override
    public void onValue(final String autoId) {
        progress.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                try {
                    BankService.getInstance(getActivity()).deleteAutoTransfer(autoId);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            refreshPayaList();
                        }
                    });
                } catch (final ConnectionException ex) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * index is not used; the detail is looked up by autoId together with the IBAN of the deposit
     * selected when this call starts, computed on the main thread before the task is submitted.
     */
    @Override
    public void onIndexedValue(final String autoId, int index) {
        final DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
        final String depositIban = AppUtils.generateIban(deposit.getNumber());
        progress.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                try {
                    final PayaRoom payaRoom = BankService.getInstance(getActivity())
                            .loadPayaDetail(depositIban, autoId);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.INVISIBLE);
                            // The deposit is read again here, so the list is redrawn for the
                            // spinner's current selection, which can differ from the one used for
                            // the lookup.
                            DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
                            showPayaList(deposit);
                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_result, true);
                            SinaTextView titleText = (SinaTextView) dialog.findViewById(R.id.title);
                            titleText.setText("\u06af\u0632\u0627\u0631\u0634 \u062c\u0632\u0626\u06cc\u0627\u062a");

                            final SinaTextView descbText = (SinaTextView) dialog.findViewById(R.id.transaction_desc);

                            // Each line pairs a fixed label string with one PayaRoom field; the
                            // amount is followed by the rial unit, and the description comes last
                            // with no trailing newline.
                            String formattedLog = "\u0634\u0628\u0627\u06cc \u0645\u0628\u062f\u0623: " + payaRoom.getSrc_iban() + "\n";
                            formattedLog += "\u0634\u0628\u0627\u06cc \u0645\u0642\u0635\u062f: " + payaRoom.getDest_iban() + "\n";
                            formattedLog += "\u0635\u0627\u062d\u0628 \u0634\u0628\u0627\u06cc \u0645\u0642\u0635\u062f: " + payaRoom.getIban_owner() + "\n";
                            formattedLog += "\u0645\u0628\u0644\u063a: " + payaRoom.getAmount() + " " + getString(R.string.rial) + "\n";
                            formattedLog += "\u0634\u0645\u0627\u0631\u0647 \u067e\u06cc\u06af\u06cc\u0631\u06cc: " + payaRoom.getUid() + "\n";
                            formattedLog += "\u0634\u0645\u0627\u0631\u0647 \u0641\u0627\u06a9\u062a\u0648\u0631: " + payaRoom.getFactorNumber() + "\n";
                            formattedLog += "\u062a\u0627\u0631\u06cc\u062e \u062b\u0628\u062a: " + payaRoom.getRegisterDate() + "\n";
                            formattedLog += "\u062a\u0627\u0631\u06cc\u062e \u0627\u0646\u062c\u0627\u0645: " + payaRoom.getIssueDate() + "\n";
                            formattedLog += "\u062a\u0648\u0636\u06cc\u062d\u0627\u062a: " + payaRoom.getDescription();

                            SinaButton shareBtn = (SinaButton) dialog.findViewById(R.id.share);
                            shareBtn.setText(getString(R.string.share));
                            shareBtn.setIcon(R.drawable.share);
                            shareBtn.tintIcon(getContext(), R.color.iconColorWhite);
                            shareBtn.setBackground(R.drawable.background_rect9);

                            descbText.setText(formattedLog);
                            // Share closes the dialog first, then shares the text the dialog is
                            // showing under the report title.
                            shareBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.dismissDialog(getActivity());
                                    AppUtils.shareText(getActivity(), getString(R.string.report),descbText.getText().toString());
                                }
                            });
                        }
                    });
                } catch (final ConnectionException ex) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paya_autotransfer_list, container, false);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("DEPOSITS")) {
            // Copies the parcelable list into a new ArrayList, so this fragment keeps its own list
            // object.
            deposits = new ArrayList<DepositRoom>(bundle.getParcelableArrayList("DEPOSITS"));
        }
        listView = (ListView) view.findViewById(R.id.listview);
        progress = (CircularProgress) view.findViewById(R.id.progressbar);
        progress.setVisibility(View.GONE);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data);
        // Tapping the empty-state layout refetches from the bank for the selected deposit.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshPayaList();
            }
        });

        depositSpinner = (SinaSpinnerView) view.findViewById(R.id.deposit_spinner);
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(),R.color.iconColor1);
        depositSpinner.setText(getString(R.string.deposit));


        // Spinner setup is posted 100 ms later on the main looper instead of running now;
        // setupDepositSpinner checks getActivity itself, so if the fragment is detached by then it
        // does nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(()->{
            setupDepositSpinner();
        },100);

        return view;
    }
}
