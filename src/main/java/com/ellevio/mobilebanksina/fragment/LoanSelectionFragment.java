/*
 * Lists every loan, in the order given by selectOrderByType, so the user can mark which loans are
 * chosen. Each change is written straight to the loan table. A tap flips one loan, while
 * saveSelections sets the same flag on every loan, and that flag alternates between calls. Changes
 * are reported through selectionListener. This fragment is the adapter's loan change listener, and
 * it passes those events on as onQuit to parentListener.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.LoanAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.ActionCallback;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.LoanRoom;

import java.util.ArrayList;
import java.util.List;

public final class LoanSelectionFragment extends BaseTabFragment implements QuitCallback, ActionCallback {
    private ListView listView;
    /**
     * This field and the two listener fields below are package-private and are not assigned in
     * this class. Each is skipped while null.
     */
    ActionCallback selectionListener;
    /**
     * Starts false, so the first saveSelections clears every loan, the second marks them all, and
     * so on.
     */
    private boolean selectAllFlag = false;
    ToggleCallback scrollListener;
    QuitCallback parentListener;
    /**
     * Starts empty, so saveSelections before the first load updates nothing.
     */
    private List<LoanRoom> loans = new ArrayList<>();


    private void loadLoans() {

        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                // Replaces the whole list on the worker thread. The main-thread runnable below
                // reads the new list.
                LoanSelectionFragment.this.loans = HamrahBankSinaApplication.getInstance().getDatabase().loanDao().selectOrderByType();
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is set only while the fragment is still attached, because
                        // building it needs the activity.
                        if (getActivity() != null) {
                            final LoanAdapter adapter = new LoanAdapter(getActivity(), R.layout.row_loan_selection, loans);
                            adapter.setLoanChangeListener(LoanSelectionFragment.this);
                            listView.setAdapter(adapter);
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes one update per loan on the calling thread, then reloads and notifies
     * selectionListener. The flag is flipped last, so the next call applies the opposite value.
     */
    public void saveSelections() {
        //save selections
        for (LoanRoom loan : loans) {
            loan.setChoosen(selectAllFlag);
            HamrahBankSinaApplication.getInstance().getDatabase().loanDao().update(loan);
        }

        //reload
        loadLoans();
        //update parent
        if (selectionListener != null)
            selectionListener.onAction();

        //revert
        selectAllFlag = !selectAllFlag;
    }

    @Override
    public void onAction() {
        if (parentListener != null)
            parentListener.onQuit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) v.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final LoanRoom item = (LoanRoom) listView.getAdapter().getItem(position);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);

                // Flips the loan in memory, makes the row's check box match, and saves the loan.
                // The tap therefore changes the stored data at once.
                item.setChoosen(!item.isChoosen());
                checkBox.setChecked(item.isChoosen());
                HamrahBankSinaApplication.getInstance().getDatabase().loanDao().update(item);

                //update action
                if (selectionListener != null)
                    selectionListener.onAction();

            }
        });

        //scroll listener - notify scroll direction
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Same rule as the loan list: a growing first visible index calls onDisable, a
                // shrinking one calls onEnable.
                if (this.lastFirstVisibleItem < firstVisibleItem) {
                    if (scrollListener != null)
                        scrollListener.onDisable();
                }
                if (this.lastFirstVisibleItem > firstVisibleItem) {
                    if (scrollListener != null)
                        scrollListener.onEnable();
                }
                this.lastFirstVisibleItem = firstVisibleItem;
            }
        });

        //init progress
        v.findViewById(R.id.no_data).setVisibility(View.GONE);
        v.findViewById(R.id.progressbar).setVisibility(View.GONE);

        // The first load is posted to the main looper 100 ms after the view is created. loadLoans
        // then does its database read on a background task.
        new Handler(Looper.getMainLooper()).postDelayed(()-> loadLoans(),100);

        return v;
    }

    @Override
    public void onQuit() {
        // A quit notification reloads the list from the database.
        loadLoans();
    }
}
