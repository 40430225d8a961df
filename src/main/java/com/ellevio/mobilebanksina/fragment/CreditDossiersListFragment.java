/*
 * Lists the user's credit dossiers page by page and opens the details screen for a tapped dossier.
 * loadDossiers fetches the page at pageIndex on a background task and appends it through
 * appendDossiers, which posts a copy of the accumulated list to the adapter on the UI thread. A
 * scroll listener requests the next page when the user scrolls down, no load is running, and fewer
 * dossiers are held than the server reports. The volatile loading flag is set before each request
 * and cleared in finally, so scrolling cannot start overlapping loads.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DossierAdapter;
import com.ellevio.mobilebanksina.listener.DossierCallback;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.CreditDossiersListResponse;
import com.ellevio.mobilebanksina.model.Dossier;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

public class CreditDossiersListFragment extends BaseTabFragment implements DossierCallback {

    private RecyclerView recyclerView;
    private DossierAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CircularProgress progressBar;
    /**
     * totalCount stays 0 until the first response arrives, and the scroll check blocks paging
     * until then.
     */
    private int firstVisibleItem, lastVisibleItem, totalCount;
    List<Dossier> dossiers = new ArrayList<>();

    private final int pageSize = 10;
    private int pageIndex = 0;
    private int loadedCount = 0;
    /**
     * volatile because it is cleared on the worker thread and read in the scroll listener on the
     * UI thread.
     */
    private volatile boolean loading;


    private void loadDossiers() {
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {

                    // pageIndex is sent as a page number, not a record offset.
                    final CreditDossiersListResponse response = BankService.getInstance(getActivity()).getDossiers(String.valueOf(pageSize), String.valueOf(pageIndex));
                    totalCount = response.getTotalRecordCount();
                    // A page is appended only while the server reports records and fewer than that
                    // total are held; a total of 0 leaves the list empty.
                    if (totalCount > 0) {
                        if (loadedCount < totalCount) {
                            appendDossiers(response);
                        }
                    }
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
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
                } finally {
                    loading = false;
                }
            }
        });
    }

    /**
     * Runs on the worker thread: it changes dossiers there and leaves the adapter update to the UI
     * thread.
     */
    private void appendDossiers(CreditDossiersListResponse response) {
        for (Dossier dossier : response.getDossiers()) {
            loadedCount++;
            dossiers.add(dossier);
        }
        refreshAdapter();
    }

    private void refreshAdapter() {
        final Activity activity = getActivity();
        // The fragment may be detached by the time a page arrives; the adapter is then left as it
        // is.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh copy each time, so the adapter never shares the list that later pages
                // are appended to.
                adapter.setDossiers(new ArrayList<Dossier>(dossiers));
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDossierSelected(Dossier dossier) {
        Bundle b = new Bundle();
        // The dossier number becomes the "dossierId" argument that the details screen loads.
        b.putString("dossierId", dossier.getNumber());
        CreditDossiersDetailsFragment wt = new CreditDossiersDetailsFragment();
        wt.setArguments(b);
        showFragment(wt, getString(R.string.credit_dossiers_details));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_credit_dossiers_list, container, false);
        recyclerView = v.findViewById(R.id.listView);
        progressBar = v.findViewById(R.id.progressbar);

        // Paging state is reset because fragment fields survive view recreation. Without the
        // reset, a returning user would get duplicate rows and paging would resume from the old
        // page.
        dossiers.clear();
        pageIndex = 0;
        loadedCount = 0;

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DossierAdapter(new ArrayList<Dossier>(dossiers), getContext(), CreditDossiersListFragment.this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) {
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Example: first visible 2, last visible 8, totalCount 25 and 10 loaded. 10 <
                    // 25 and 2 + 8 = 10 < 25, so pageIndex becomes 1 and the second page is
                    // requested.
                    if (!loading && loadedCount < totalCount && lastVisibleItem + firstVisibleItem < totalCount) {
                        pageIndex++;
                        loadDossiers();
                    }
                }
            }
        });

        loadDossiers();

        // No back callback is registered for this screen.
        registerScreen(null);
        hideActionMenuIcons();

        return v;
    }
}
