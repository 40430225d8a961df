/*
 * Shows one tab of deposits: a background task loads rows through selectChosenActualsByStatus for
 * the current status, builds a DepositAdapter and attaches it on the main thread. The status is
 * kept in a field, so onResume and setStatus both reload with it. For the open status,
 * filterByStatus then narrows the loaded list. Tapping a row opens the deposit detail screen for
 * that row. Scroll direction goes to an optional ToggleCallback, which DepositsFragment sets
 * before the view exists.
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

public final class ActualDepositsFragment extends BaseTabFragment
{
    /**
     * Index last passed to filterByStatus; the open-status reload resets it to 0.
     */
    public int position = 0;
    private ListView listView;
    private ToggleCallback toggleCallback;
    private String status = "OPEN";
    /**
     * Full result of the last query, written on the worker thread and read by filterByStatus, so a
     * load must have finished before any filtering.
     */
    private List<DepositRoom> deposits;

    private void loadDeposits(final String status)
    {
        // The query and the adapter construction run on the high-priority worker; only setAdapter
        // is posted back, because views may only be touched on the main thread.
        Tasks.submitHigh(new PriorityTask()
        {
            @Override
            public void run()
            {
                deposits =
                        HamrahBankSinaApplication.getInstance().getDatabase()
                                .depositDao().selectChosenActualsByStatus(status);
                final DepositAdapter adapter =
                        new DepositAdapter(getActivity(), R.layout.row_deposit, deposits, null);
                Tasks.runOnMainThread(getActivity(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.setAdapter(adapter);
                        // For the open status the full list is attached first and then replaced at
                        // once by the filtered one, so the open-status filter is what stays on screen.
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
        this.position = depositIndex;
        List<DepositRoom> filteredDeposits = new ArrayList<>();
        // Keeps rows whose status is null or whose status text equals the given string. For
        // example, rows open, closed and null filtered by the open label leave two. The deposits
        // list itself is not changed, so every call starts again from the full result.
        for (DepositRoom item : deposits)
            if (item.getStatus() == null || item.getStatus().toString().equals(status))
                filteredDeposits.add(item);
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
                // The position is resolved against whichever adapter is attached, so after
                // filtering it refers to the filtered list.
                DepositRoom deposit =
                        (DepositRoom) listView.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), DepositDetailTabActivity.class);
                intent.putExtra("deposit", (Parcelable) deposit);
                intent.putExtra("subtitle", getString(R.string.deposit_detail));
                AppUtils.startActivitySafely(getActivity(), intent);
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
                // A larger first visible index than last time means the list moved down and calls
                // onDisable; a smaller one calls onEnable. For example, 3 then 5 disables, 5 then
                // 2 enables, and an unchanged index calls nothing.
                if (lastFirstVisibleItem < firstVisibleItem && toggleCallback != null)
                    toggleCallback.onDisable();
                if (lastFirstVisibleItem > firstVisibleItem && toggleCallback != null)
                    toggleCallback.onEnable();
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        // Both placeholder views are hidden unconditionally, so an empty result shows as an empty
        // list.
        rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, using the status last given to setStatus, or OPEN if none was
        // given.
        loadDeposits(status);
    }

}
