/*
 * Shows the cheque books returned by the DAO's selectChosen query, which are the ones the
 * selection tab flags through setChoosen, and opens a detail screen for a tapped one. The list is
 * read from the local database on a high-priority background task, and the ready adapter is handed
 * to the main thread. This reload runs on every resume and on each onQuit call, so the tab picks
 * up what the selection tab or a sync has stored.
 */
package com.ellevio.mobilebanksina.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebanksina.adapter.ChequeBookAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.model.room.ChequeBookRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

public final class ChequeListFragment extends BaseTabFragment implements QuitCallback
{
    private ListView listView;

    /**
     * Builds the adapter off the main thread, then posts only setAdapter back, because views may
     * be touched only on the main thread. Each call replaces the adapter instead of updating the
     * old one.
     */
    private void loadCheques()
    {
        Tasks.submitHigh(new PriorityTask()
        {
            @Override
            public void run()
            {
                final List<ChequeBookRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().chequeBookDao().selectChosen();
                final ChequeBookAdapter adapter = new ChequeBookAdapter(getActivity(), R.layout.row_cheque, list);
                Tasks.runOnMainThread(getActivity(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item is taken from the current adapter, so a tap maps to the list from the
                // latest reload.
                ChequeBookRoom room = (ChequeBookRoom) listView.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), ChequeDetailTabActivity.class);
                // The row object is serialized into the intent under "chequebooklist", so the
                // detail screen gets a copy and not this instance; the subtitle string goes under
                // "subtitle".
                intent.putExtra("chequebooklist", (Serializable) room);
                intent.putExtra("subtitle", getString(R.string.cheque_detail));
                AppUtils.startActivitySafely(getActivity(), intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        // The empty-state view and the spinner are hidden here and not shown again by this class,
        // so an empty result appears as a blank list.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on each resume, not only when the view is created, picks up choices saved
        // while another screen was showing.
        loadCheques();
    }

    @Override
    public void onQuit()
    {
        // The parent tab fragment calls this after a sync and when the selection tab reports a
        // change; it only repeats the reload.
        loadCheques();
    }
}
