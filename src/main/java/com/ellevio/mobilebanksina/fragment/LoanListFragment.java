/*
 * Shows the loans from loanDao().selectChosen() whose status matches one filter value, and opens a
 * detail screen for a tapped row. loadLoans reads the database on a high-priority background task,
 * then on the main thread sets an adapter and reapplies the stored filter. That filter replaces
 * the adapter with one holding only the matching loans. onResume and onQuit both reload, so the
 * list is rebuilt each time the fragment resumes or the quit callback fires. Scroll direction is
 * passed on to scrollListener when it is set.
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
import com.ellevio.mobilebanksina.activity.LoanDetailTabActivity;
import com.ellevio.mobilebanksina.adapter.LoanAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class LoanListFragment extends BaseTabFragment implements QuitCallback {
    private ListView listView;
    /**
     * Stored by filterLoans so that later reloads reuse it. Filtering itself compares only
     * loanStatus; this index is kept, not used for matching.
     */
    public int tabIndex = 0;
    private ToggleCallback scrollListener;
    /**
     * Stays null until the first loadLoans has run its database read. filterLoans loops over it,
     * so it needs a finished load first.
     */
    private List<LoanRoom> loans;
    /**
     * The default status used for filtering until filterLoans is called with another one.
     */
    private String loanStatus = "فعال";

    private void loadLoans() {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                // The field is assigned on the worker thread, and the main-thread runnable below
                // reads it.
                LoanListFragment.this.loans = HamrahBankSinaApplication.getInstance().getDatabase().loanDao().selectChosen();
                // This adapter holds every chosen loan. It is shown only briefly, because
                // filterLoans replaces it right away.
                final LoanAdapter adapter = new LoanAdapter(getActivity(),
                        R.layout.row_loan, loans);
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                        // Every reload re-applies the last chosen filter and tab ("فعال" with tab
                        // 0 until another is chosen).
                        filterLoans(LoanListFragment.this.loanStatus, LoanListFragment.this.tabIndex);
                    }
                });
            }
        });
    }

    /**
     * Builds a new list of the loans whose status text equals loanStatus exactly, then sets a
     * fresh adapter on it. For example, statuses A, B, A with filter A give a two-row list. If
     * nothing matches, the list is empty.
     */
    public void filterLoans(String loanStatus, int tabIndex) {
        this.tabIndex = tabIndex;
        this.loanStatus = loanStatus;
        List<LoanRoom> loanList = new ArrayList<>();

        for (LoanRoom theLoan : loans) {

            if (theLoan.getStatus().toString().equals(loanStatus)) {
                loanList.add(theLoan);
            }
        }
        LoanAdapter loanAdapter = new LoanAdapter(getActivity(), R.layout.row_loan,
                loanList);

        listView.setAdapter(loanAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) v.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter currently set, so the position refers to the
                // filtered list and not to loans.
                final LoanRoom item = (LoanRoom) listView.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), LoanDetailTabActivity.class);
                // The cast needs LoanRoom to be Parcelable, since the detail activity receives the
                // loan under the key "loan".
                intent.putExtra("loan", (Parcelable) item);
                intent.putExtra("subtitle", getString(R.string.loan_detail));
                AppUtils.startActivitySafely(getActivity(), intent);
                // The custom animation is applied right after the start request, so it replaces
                // the default transition.
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        //scroll listener - notify scroll direction
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Kept per listener and starts at 0, so the first scroll to any row past 0 counts as
            // scrolling down.
            private int lastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // A growing first visible index (e.g. 3 to 5) calls onDisable, a shrinking one
                // calls onEnable, and an unchanged one calls neither.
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
        // Both views are hidden when the view is created, and nothing in this class shows them
        // again.
        v.findViewById(R.id.progressbar).setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs on every resume, so changes made on other screens appear when the user
        // returns.
        loadLoans();
    }

    @Override
    public void onQuit() {
        loadLoans();
    }
}
