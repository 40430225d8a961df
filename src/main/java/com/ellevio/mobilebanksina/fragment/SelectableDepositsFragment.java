/*
 * Shows every deposit for the current status, as returned by selectByStatus, with a checkbox per
 * row, and lets the user mark which rows are chosen. Tapping a row flips its choosen flag, updates
 * the checkbox and writes the row to the database; toggleAll applies one value to all rows and
 * reloads. Both paths then call the ActionCallback. This fragment is also the DepositAdapter's
 * ActionCallback and forwards those calls to the QuitCallback.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.ActionCallback;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.DepositRoom;

import java.util.ArrayList;
import java.util.List;

public final class SelectableDepositsFragment extends BaseTabFragment implements ActionCallback
{
    /**
     * Starts empty, so toggleAll changes nothing until the first load finishes; each load replaces
     * the list instead of editing it.
     */
    List<DepositRoom> deposits = new ArrayList<>();
    private QuitCallback quitCallback;
    private ActionCallback actionCallback;
    private ToggleCallback toggleCallback;
    /**
     * Value the next toggleAll writes; it starts false, so the first call clears every choice and
     * the second sets them all.
     */
    private boolean selectAll = false;
    private ListView listView;
    private String status = "OPEN";

    private void loadDeposits(final String status)
    {
        Tasks.submitHigh(new PriorityTask()
        {
            @Override
            public void run()
            {
                deposits =
                        HamrahBankSinaApplication.getInstance().getDatabase()
                                .depositDao().selectByStatus(status);
                // The activity is read once and reused, and the task stops if the fragment is
                // detached, since the adapter needs a context.
                final Activity activity = getActivity();
                if (activity == null)
                    return;
                final DepositAdapter adapter =
                        new DepositAdapter(activity, R.layout.row_deposit_selection, deposits,
                                SelectableDepositsFragment.this);
                Tasks.runOnMainThread(activity, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // setStatus can trigger a load before onCreateView has assigned the list,
                        // so the adapter is attached only if the list exists.
                        if (listView != null)
                            listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    public void toggleAll()
    {
        // One update per row runs on the calling thread. The reload after it is asynchronous, so
        // deposits is replaced only once the worker finishes.
        for (DepositRoom room : deposits)
        {
            room.setChoosen(selectAll);
            HamrahBankSinaApplication.getInstance().getDatabase().depositDao().update(room);
        }
        loadDeposits(status);
        if (actionCallback != null)
            actionCallback.onAction();
        // The next call applies the opposite choice
        selectAll = !selectAll;
    }

    public void setQuitCallback(QuitCallback quitCallback)
    {
        this.quitCallback = quitCallback;
    }

    public void setActionCallback(ActionCallback actionCallback)
    {
        this.actionCallback = actionCallback;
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

    @Override
    public void onAction()
    {
        // With the wiring in DepositsFragment, this reaches onQuit there, which reloads all three
        // tabs, including this one.
        if (quitCallback != null)
            quitCallback.onQuit();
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
                DepositRoom deposit = (DepositRoom) listView.getAdapter().getItem(position);
                CheckBox ch = view.findViewById(R.id.checkBox);
                // The flag is flipped on the model first and the checkbox is set from it, so the
                // row shows the stored value. The update is written before the other tabs are told
                // to reload.
                deposit.setChoosen(!deposit.isChoosen());
                ch.setChecked(deposit.isChoosen());
                HamrahBankSinaApplication.getInstance().getDatabase().depositDao().update(deposit);
                if (actionCallback != null)
                    actionCallback.onAction();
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
                // Same test as the other tabs: a higher first visible index than before calls
                // onDisable, and a lower one calls onEnable.
                if (lastFirstVisibleItem < firstVisibleItem && toggleCallback != null)
                    toggleCallback.onDisable();
                if (lastFirstVisibleItem > firstVisibleItem && toggleCallback != null)
                    toggleCallback.onEnable();
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        // This tab loads here, after listView is assigned, and has no onResume reload like the
        // other two.
        loadDeposits(status);
        return rootView;
    }
}
