/*
 * Lists the deposits returned by selectChosenLegalsByStatus for one status, querying on a
 * high-priority worker and attaching a DepositAdapter on the main thread. setStatus and onResume
 * both feed the stored status into loadDeposits. For OPEN, filterByStatus then swaps in a fresh
 * adapter built from the cached rows. Row taps open the detail activity with the tapped deposit,
 * and scroll direction goes to the ToggleCallback that DepositsFragment installs.
 */
package com.ellevio.mobilebanksina.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.DepositDetailTabActivity;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class LegalDepositsFragment extends BaseTabFragment
{
    public int position = 0;
    private ToggleCallback toggleCallback;
    private String status = "OPEN";
    private ListView listView;
    /**
     * Unfiltered rows from the latest load; assigned on the worker thread and read by
     * filterByStatus on the main thread.
     */
    private List<DepositRoom> deposits;

    private void loadDeposits(final String status)
    {
        Tasks.submitHigh(new PriorityTask()
        {
            @Override
            public void run()
            {
                // The query and the adapter are built off the main thread; only attaching the
                // adapter is posted back.
                deposits =
                        HamrahBankSinaApplication.getInstance().getDatabase()
                                .depositDao().selectChosenLegalsByStatus(status);
                final DepositAdapter adapter =
                        new DepositAdapter(getActivity(), R.layout.row_deposit, deposits, null);
                Tasks.runOnMainThread(getActivity(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Skips the update when the fragment has lost its activity before the
                        // posted runnable ran; getString and the adapter both need it.
                        if (getActivity() == null) return;
                        listView.setAdapter(adapter);
                        // For the open status the adapter set just above is replaced here by one
                        // holding only open-status items.
                        if ("OPEN".equals(status))
                            filterByStatus(getString(R.string.deposit_open), 0);
                    }
                });
            }
        });
    }

    public void setToggleCallback(ToggleCallback toggleCallback)
    {
        this.toggleCallback = toggleCallback;
    }

    public void setStatus(String status)
    {
        this.status = status;
        loadDeposits(status);
    }

    public void filterByStatus(String status, int depositIndex)
    {
        // Kept for callers; the open-status reload always passes 0.
        this.position = depositIndex;
        List<DepositRoom> filteredDeposits = new ArrayList<>();
        // Filtering always starts from the full cached list, and a row with a null status matches
        // any filter. For example, rows open, null and closed filtered by the open label leave
        // two.
        for (DepositRoom item : deposits)
        {
            if (item.getStatus() == null || item.getStatus().toString().equals(status))
                filteredDeposits.add(item);
        }
        DepositAdapter adapter =
                new DepositAdapter(getActivity(), R.layout.row_deposit, filteredDeposits, null);
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Looked up in the adapter currently attached, whether it is filtered or not.
                DepositRoom deposit =
                        (DepositRoom) listView.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), DepositDetailTabActivity.class);
                intent.putExtra("deposit", (Parcelable) deposit);
                intent.putExtra("subtitle", getString(R.string.deposit_detail));
                AppUtils.startActivitySafely(getActivity(), intent);
                // Applies the enter and exit animations to the activity start just requested.
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // Tell the callback whether the list is scrolling down or up
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            private int lastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
                // Direction comes only from the first visible index: a growing index calls
                // onDisable and a shrinking one calls onEnable. For example, 0 to 4 disables and 4
                // to 1 enables; with no callback set, nothing happens.
                if (lastFirstVisibleItem < firstVisibleItem && toggleCallback != null)
                    toggleCallback.onDisable();
                if (lastFirstVisibleItem > firstVisibleItem && toggleCallback != null)
                    toggleCallback.onEnable();
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        // The empty-state and progress views of the shared layout are always hidden here.
        rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume queries the database again with the stored status.
        loadDeposits(status);
    }

}
