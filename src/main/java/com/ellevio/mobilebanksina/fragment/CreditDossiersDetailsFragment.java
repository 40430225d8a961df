/*
 * Shows the bills of one credit dossier, whose id arrives in the "dossierId" argument, and lets
 * the user filter them by cycle status. onCreateView wires up the list, adapter, back navigation
 * and filter icon, then loadDossierDetails fetches bills on a high-priority background task and
 * hands the response to appendDetails on the main thread. appendDetails keeps every fetched bill
 * in dossierDetails and applies the default filter. The filter writes the visible subset into
 * filteredDetails and pushes a copy to the adapter. The filter icon reaches onPositionChanged,
 * whose dialog calls filterDetails with the chosen label and its spinner position.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CreditDossiersAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.CreditDossierCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.ClearingStatus;
import com.ellevio.mobilebanksina.model.CreditDossiersDetail;
import com.ellevio.mobilebanksina.model.CreditDossiersDetailsResponse;
import com.ellevio.mobilebanksina.model.CycleStatus;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public class CreditDossiersDetailsFragment extends BaseTabFragment implements CreditDossierCallback, PositionCallback {

    private RecyclerView recyclerView;
    private CreditDossiersAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CircularProgress progressBar;
    /**
     * Every bill fetched so far, unfiltered; filterDetails only reads it.
     */
    List<CreditDossiersDetail> dossierDetails = new ArrayList<>();
    /**
     * Subset currently shown. The adapter always receives a copy, so clearing this list does not
     * empty the rows on screen.
     */
    List<CreditDossiersDetail> filteredDetails = new ArrayList<>();

    private int totalRecords;
    /**
     * pageSize and offset are sent as strings with each request; with offset at 0 the request
     * starts at the first bill.
     */
    private final int pageSize = 10;
    private int offset = 0;
    private int loadedCount = 0;
    private String dossierId = "";

    private SinaTextView noDataText;
    /**
     * Spinner position of the active filter, used to preselect the filter dialog; appendDetails
     * sets it back to 0.
     */
    public int selectedFilter = 0;

    /**
     * Shows the progress bar, then calls the bank service off the main thread and posts only the
     * UI work back. On a ConnectionException the bar is hidden and the exception message is shown
     * instead.
     */
    private void loadDossierDetails() {
        progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    final CreditDossiersDetailsResponse response = BankService.getInstance(getActivity()).getDossierDetails(dossierId, String.valueOf(pageSize), String.valueOf(offset));
                    // Written on the worker thread, before the main-thread update is posted.
                    totalRecords = response.getTotalRecord();
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            appendDetails(response);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                } catch (ConnectionException exception) {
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
     * Runs on the main thread. New bills are added after those already held, so a second call adds
     * to the list rather than replacing it. The position-0 filter is then reapplied, which drops
     * any filter the user chose earlier.
     */
    private void appendDetails(CreditDossiersDetailsResponse response) {
        for (CreditDossiersDetail detail : response.getBills()) {
            loadedCount++;
            dossierDetails.add(detail);
        }
        filterDetails("همه", 0);
    }

    /**
     * Opens the payment screen for a bill. The dossier id goes under "deposit" and the bill's
     * withdrawable amount under "amount", which the payment screen treats as the full-payment
     * amount.
     */
    @Override
    public void onDossierDetail(CreditDossiersDetail detail) {
        Bundle b = new Bundle();
        b.putString("deposit", dossierId);
        b.putString("amount", detail.getWithdrawableAmount());
        CreditDossiersPaymentFragment wt = new CreditDossiersPaymentFragment();
        wt.setArguments(b);
        showFragment(wt, getString(R.string.credit_dossiers_payment));
    }

    /**
     * Position 0 gives the default view; any other position keeps only bills whose cycle status
     * matches the label. Both branches rebuild filteredDetails from scratch and show the no-data
     * text when nothing is left.
     */
    public void filterDetails(String cycleStatus, int position) {
        selectedFilter = position;
        noDataText.setVisibility(View.GONE);
        if (position == 0) {
            filteredDetails.clear();
            CycleStatus status;
            for (CreditDossiersDetail detail : dossierDetails) {
                // Enum.valueOf throws IllegalArgumentException for a status string that is not a
                // CycleStatus constant name.
                status = CycleStatus.valueOf(detail.getCycleStatus());
                // && binds tighter than ||, so this skips an open loan that is already fully
                // settled, and every closed bill. For example, OPEN_LOAN with FULL_SETTLED is
                // skipped, CLOSE is skipped, and OPEN_LOAN that is not fully settled is shown.
                if (status == CycleStatus.OPEN_LOAN && ClearingStatus.valueOf(detail.getClearingStatus()) == ClearingStatus.FULL_SETTLED || status == CycleStatus.CLOSE) {
                    continue;
                } else {
                    filteredDetails.add(detail);
                }
            }
            adapter.setDossiers(new ArrayList<CreditDossiersDetail>(filteredDetails));
            adapter.notifyDataSetChanged();
            if (filteredDetails.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
            }
        } else {
            filteredDetails.clear();
            for (CreditDossiersDetail detail : dossierDetails) {
                // A bill matches when the toString of its parsed cycle status equals the label
                // passed in.
                if (CycleStatus.valueOf(detail.getCycleStatus()).toString().equals(cycleStatus)) {
                    // Open loans get a second check that drops fully settled bills, the same rule
                    // the default view uses.
                    if (cycleStatus.equals(CycleStatus.OPEN_LOAN.toString())) {
                        ClearingStatus clearingStatus = ClearingStatus.valueOf(detail.getClearingStatus());
                        if (clearingStatus != ClearingStatus.FULL_SETTLED) {
                            filteredDetails.add(detail);
                        }
                    } else {
                        filteredDetails.add(detail);
                    }
                }
            }
            adapter.setDossiers(new ArrayList<CreditDossiersDetail>(filteredDetails));
            adapter.notifyDataSetChanged();
            if (filteredDetails.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the loans tabs whichever bill was acted on.
     */
    @Override
    public void onDossierAction(CreditDossiersDetail detail) {
        showFragment(new LoanTabsFragment(), getString(R.string.loans));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_credit_dossiers_details, container, false);
        recyclerView = v.findViewById(R.id.listView);
        progressBar = v.findViewById(R.id.progressbar_dossier);
        noDataText = v.findViewById(R.id.nodata_1);

        noDataText.setVisibility(View.GONE);

        // The fragment's fields outlive its view, so without this clear a recreated view would
        // append a second copy of the bills.
        dossierDetails.clear();

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (getArguments() != null) {
            dossierId = getArguments().getString("dossierId");
        }
        // The fragment is passed as the adapter's callback, so row actions reach onDossierDetail
        // and onDossierAction.
        adapter = new CreditDossiersAdapter(new ArrayList<CreditDossiersDetail>(filteredDetails), getContext(), CreditDossiersDetailsFragment.this);
        recyclerView.setAdapter(adapter);

        // Loading starts only after the adapter exists, because appendDetails pushes its results
        // into it.
        loadDossierDetails();

        registerScreen(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new CreditDossiersListFragment(), getString(R.string.dossiers_list));
            }
        });

        // Menu-icon clicks are routed to onPositionChanged.
        showOnlyMenuIcon(R.drawable.ic_filter);
        setTabListener(this);

        return v;
    }

    @Override
    public void onPositionChanged(int pos) {

        // Only position 0 opens the filter dialog; other positions are ignored.
        if (pos == 0) {
            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_filter, true);
            final SinaSpinnerView spinnerView = dialog.findViewById(R.id.spinnerview);
            spinnerView.setIcon(R.drawable.loan_status);
            spinnerView.setIconWithContext(getContext(), R.color.iconColor1);
            spinnerView.setText(getString(R.string.status));
            //Status list
            List<String> l1 = new ArrayList<>();
            // The order of these labels fixes the positions that filterDetails receives. Index 0
            // selects the default view, and the labels at indexes 1 to 3 are compared with cycle
            // status strings.
            l1.add("همه");
            l1.add("باز");
            l1.add("صدور صورتحساب");
            l1.add("افتتاح تسهیلات");
            final StringSpinnerAdapter stringAdapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, l1);
            spinnerView.setAdapter(stringAdapter);
            // Reopens the dialog on the filter currently applied.
            spinnerView.setSelection(selectedFilter);
            final SinaButton ok = dialog.findViewById(R.id.exitYes);
            ok.setText(getString(R.string.confirm));
            ok.setIcon(R.drawable.confirm);
            ok.tintIcon(getContext(), R.color.iconColorWhite);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the label and its index are passed. filterDetails picks its branch by
                    // the index and uses the label only when the index is not 0.
                    final String selectedItem = (String) spinnerView.getSelectedItem();
                    filterDetails(selectedItem, spinnerView.getSelectedItemPosition());
                    AppUtils.dismissDialog(getActivity());
                }
            });
        }
    }
}
