/*
 * Shows a paged list of Kartabl records and opens the details screen for the one the user picks.
 * onCreateView resets the paging state and loads page 0, and loadPage fetches a page with the
 * current filter on a background task. parseResponse turns the text reply into Kartabl objects
 * appended to kartabls, and refreshList hands a copy to the adapter on the UI thread. A scroll
 * listener requests the next page when the last row is visible, no load is in progress and fewer
 * records are loaded than the server total.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.KartablAdapter;
import com.ellevio.mobilebanksina.listener.KartablCallback;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.Kartabl;
import com.ellevio.mobilebanksina.model.KartablServiceName;
import com.ellevio.mobilebanksina.model.KartablStatus;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

public class KartablListFragment extends BaseTabFragment
        implements KartablCallback {

    private RecyclerView recyclerView;
    private CircularProgress progressBar;
    private KartablAdapter adapter;
    private String filter;
    private LinearLayoutManager layoutManager;
    /**
     * Counts only the records actually parsed and added; it is compared with totalCount to decide
     * whether more pages exist.
     */
    private int loadedCount = 0;
    private int totalCount;
    private int firstVisibleItem, lastVisibleItem;
    List<Kartabl> kartabls = new ArrayList<>();
    private boolean hasMore = true;
    private int pageSize = 10;
    /**
     * Zero-based page index sent to the server; the scroll listener increments it before each
     * further load.
     */
    private int pageNumber = 0;

    /**
     * The server returns a pair: the first value is the total record count and the second is the
     * record text for the requested page. With pageSize 10 and a total of 25, pages 0, 1 and 2
     * load 10, 10 and 5 records, after which loadedCount equals totalCount and no further page is
     * requested.
     */
    private void loadPage() {
        progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    final Pair<String, String> requestPair = BankService.getInstance(getActivity()).getKartabls(filter, String.valueOf(pageSize), String.valueOf(pageNumber));
                    totalCount = Integer.parseInt(requestPair.first);
                    // Parsing is skipped when the total is zero or everything is already loaded,
                    // and the list is then not refreshed.
                    if (totalCount > 0 && loadedCount < totalCount) {
                        parseResponse(requestPair.second);
                    }
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // Hiding the bar also re-enables paging, since the scroll listener
                            // treats a visible bar as a load in progress.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });

                } catch (ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    private void refreshList() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter gets a copy, so later appends made by parseResponse on the
                // background thread do not change the list it shows until the next refresh.
                adapter.setKartabls(new ArrayList<>(kartabls));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Records without exactly seven fields are skipped silently. A record that fails to parse is
     * logged and skipped. Any other exception is logged, and then the list is not refreshed for
     * this response.
     */
    private void parseResponse(String response) {
        try {
            // Records are separated by '|', the seven fields of a record by '*'
            String[] splitResponse = response.split("\\|");
            for (String s : splitResponse) {
                String[] singleResponse = s.split("\\*");
                if (singleResponse.length == 7) {
                    // Incremented only after the record is built and added, so a record that
                    // fails to parse is not counted.
                    // Fields 1 and 3 must match enum constant names exactly. Otherwise valueOf
                    // throws and the record is logged and skipped.
                    try {
                        Kartabl kartabl = new Kartabl(Integer.parseInt(singleResponse[0]),
                                KartablServiceName.valueOf(singleResponse[1]), singleResponse[2],
                                KartablStatus.valueOf(singleResponse[3]), singleResponse[4],
                                singleResponse[5], singleResponse[6]);
                        kartabls.add(kartabl);
                        loadedCount++;
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            }
            // Refreshes even when no record in this response was valid.
            refreshList();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * "kartablId" is the key KartablDetailsFragment reads from its arguments, and the title is a
     * fixed label followed by the id.
     */
    private void openDetails(String kartablId) {
        Bundle bundle = new Bundle();
        bundle.putString("kartablId", kartablId);
        String title = " جزییات درخواست " + kartablId;
        KartablDetailsFragment fragment = new KartablDetailsFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, title);
    }

    @Override
    public void onKartablSelected(Kartabl kartabl) {
        openDetails(String.valueOf(kartabl.getId()));
    }

    /**
     * Set this before the view is created, since onCreateView loads the first page with the
     * current filter; a later change affects only the pages loaded after it.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_karpoosheh_all_kartabls, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        // Resetting here means a recreated view starts again from page 0 instead of appending to
        // the records of an earlier view.
        kartabls.clear();
        loadedCount = 0;
        pageNumber = 0;
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new KartablAdapter(new ArrayList<>(kartabls), getContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (progressBar.getVisibility() != View.VISIBLE
                            && lastVisibleItem == adapter.getItemCount() - 1
                            && loadedCount < totalCount) {
                        pageNumber++;
                        loadPage();

                    }
                }
            }
        });
        loadPage();


        return view;
    }
}
