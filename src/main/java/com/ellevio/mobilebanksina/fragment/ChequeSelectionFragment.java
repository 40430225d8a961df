/*
 * Lists every stored cheque book with a checkbox so the user can flag which ones count as chosen,
 * and writes each change to the local database. A row tap flips one flag, while saveChoices sets
 * all of them at once and alternates between all-off and all-on on successive calls. After any
 * change it calls onAction, which forwards to the QuitCallback given through setListener so the
 * parent can refresh the chosen-only list.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.ChequeBookAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.ActionCallback;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.model.room.ChequeBookRoom;

import java.util.ArrayList;
import java.util.List;

public final class ChequeSelectionFragment extends BaseTabFragment implements QuitCallback, ActionCallback
{
    private ListView listView;

    /**
     * Holds the list from the last finished load; each reload on the background thread replaces it
     * wholesale, and saveChoices iterates whatever it holds at that moment.
     */
    private List<ChequeBookRoom> cheques = new ArrayList<>();
    /**
     * The value saveChoices writes next; it starts false, so the first call clears every flag, the
     * second sets every flag, and so on.
     */
    private boolean selectAll = false;

    private QuitCallback listener;

    /**
     * Unlike the list tab, this reads all cheque books, not only chosen ones, and registers this
     * fragment as the adapter's ActionCallback so actions raised by the adapter also reach
     * onAction.
     */
    private void loadCheques()
    {
        Tasks.submitHigh(new PriorityTask()
        {
            @Override
            public void run()
            {
                cheques = HamrahBankSinaApplication.getInstance().getDatabase().chequeBookDao().select();
                final ChequeBookAdapter adapter = new ChequeBookAdapter(getActivity(), R.layout.row_cheque_selection, cheques);
                adapter.setListener(ChequeSelectionFragment.this);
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

    /**
     * Writes the same flag to each cheque in memory, then reloads and notifies the listener.
     * Example: with selectAll false and three cheques loaded, all three are stored as not chosen,
     * and selectAll becomes true for the next call. The updates run on the calling thread.
     */
    public void saveChoices()
    {
        for(ChequeBookRoom cheque: cheques)
        {
            cheque.setChoosen(selectAll);
            HamrahBankSinaApplication.getInstance().getDatabase().chequeBookDao().update(cheque);
        }
        loadCheques();
        onAction();
        selectAll = !selectAll;
    }

    public void setListener(QuitCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void onAction()
    {
        if(listener != null)
            listener.onQuit();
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
                ChequeBookRoom cheque = (ChequeBookRoom) listView.getAdapter().getItem(position);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                // Flips the model first, then mirrors it in this row's checkbox so the row changes
                // without waiting for a reload, and only then stores it.
                cheque.setChoosen(!cheque.isChoosen());
                checkBox.setChecked(cheque.isChoosen());
                HamrahBankSinaApplication.getInstance().getDatabase().chequeBookDao().update(cheque);
                onAction();
            }
        });

        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        // Loading here rather than in onResume means the list is read when the view is built and
        // after that only through onQuit or saveChoices.
        loadCheques();

        return view;
    }

    @Override
    public void onQuit()
    {
        loadCheques();
    }
}
