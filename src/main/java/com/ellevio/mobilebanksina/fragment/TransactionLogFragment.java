/*
 * Hosts the four transaction log tabs in a ViewPager with a shared search field and routes menu
 * actions to the visible tab. Pages are added in the order charge, bill, loan, transfer, so pager
 * index 0 is tab4Fragment and index 3 is tab1Fragment, and every switch here relies on that
 * mapping. On the first filtering keystroke, search copies the current tab's list into
 * unfilteredLogs and then filters that copy on each change. Selecting a tab, or shortening the
 * query below two characters, drops the copy and has the tab reload through onQuit.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.room.TransactionLogRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;

import java.util.ArrayList;
import java.util.List;

public final class TransactionLogFragment extends BaseTabFragment implements PositionCallback {

    private TabLayout tabLayout;

    private SinaEditTextView searchField;

    /**
     * Held so the menu, tab and search handlers can call the page fragments directly; they are
     * assigned once in setupPager.
     */
    private TransferLogFragment tab1Fragment;
    private LoanLogFragment tab2Fragment;
    private BillLogFragment tab3Fragment;
    private ChargeLogFragment tab4Fragment;
    private CircularProgress progressBar;
    private ViewPager viewPager;
    /**
     * Snapshot of the current tab's list taken when filtering starts, or null when no filter is
     * active. It belongs to one tab only and is cleared whenever a tab is selected.
     */
    private List<TransactionLogRoom> unfilteredLogs;

    /**
     * Keeps the entries whose date or normalized description contains the query as a
     * case-sensitive substring. The query itself is not normalized, so a stored description
     * written with the Arabic kaf matches a query typed with the Persian kaf.
     */
    private List<TransactionLogRoom> filterTransactions(List<TransactionLogRoom> source, String text) {
        List<TransactionLogRoom> dest = new ArrayList<>();
        for (TransactionLogRoom e : source) {
            // Normalize Arabic yeh and kaf to their Persian forms before matching
            String description = e.getDescription();
            description = description.replace("\u064A", "\u06CC");
            description = description.replace("\u0643", "\u06A9");
            if (e.getDate().contains(text) || description.contains(text)) {
                dest.add(e);
            }
        }
        return dest;
    }

    private void setupPager(ViewPager pager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());

        tab4Fragment = new ChargeLogFragment();
        tab3Fragment = new BillLogFragment();
        tab2Fragment = new LoanLogFragment();
        tab1Fragment = new TransferLogFragment();

        adapter.addFragment(tab4Fragment, getString(R.string.log_tab4));
        adapter.addFragment(tab3Fragment, getString(R.string.log_tab3));
        adapter.addFragment(tab2Fragment, getString(R.string.log_tab2));
        adapter.addFragment(tab1Fragment, getString(R.string.log_tab1));

        pager.setAdapter(adapter);
        // An offscreen limit of the page count minus one (3 for four pages) keeps every page alive
        // once created, so switching tabs does not destroy the views the tab fragments' list
        // methods use.
        pager.setOffscreenPageLimit(adapter.getCount() - 1);
    }

    @Override
    public void onPositionChanged(int position) {
        // Position 0 opens the clear dialog and position 1 starts PDF export, each for the page
        // currently shown; any other position does nothing. The loan tab goes through
        // requestPdfExport, which checks the API level first.
        if (position == 0) {
            int item = viewPager.getCurrentItem();
            switch (item) {
                case 0:
                    tab4Fragment.showClearChargesDialog();
                    break;
                case 1:
                    tab3Fragment.showClearBillsDialog();
                    break;
                case 2:
                    tab2Fragment.showClearDialog();
                    break;
                case 3:
                    tab1Fragment.showClearDialog();
                    break;
            }
        } else if(position == 1) {
            int item = viewPager.getCurrentItem();
            switch (item) {
                case 0:
                    tab4Fragment.exportPdf();
                    break;
                case 1:
                    tab3Fragment.exportPdf();
                    break;
                case 2:
                    tab2Fragment.requestPdfExport();
                    break;
                case 3:
                    tab1Fragment.requestPdfExport();
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_log, container, false);

        viewPager = view.findViewById(R.id.viewpager);
        // The pager gets its adapter before setupWithViewPager so the tabs are built from the
        // adapter's four titles.
        setupPager(viewPager);

        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                // A newly selected tab starts unfiltered: the snapshot is dropped and the selected
                // page reloads its full list through onQuit.
                unfilteredLogs = null;
                switch (position) {
                    case 0:
                        tab4Fragment.onQuit();
                        break;
                    case 1:
                        tab3Fragment.onQuit();
                        break;
                    case 2:
                        tab2Fragment.onQuit();
                        break;
                    case 3:
                        tab1Fragment.onQuit();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        searchField = view.findViewById(R.id.search_edittext);
        searchField.setHint(getString(R.string.search));
        searchField.setIcon(R.drawable.log_search);
        searchField.applyIconStyle(getContext(), R.color.iconColor1);

        searchField.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String query = searchField.getText();
                // Queries under two characters restore the full list. Longer queries filter the
                // list the current tab held when filtering began.
                if (query.length() < 2) {
                    unfilteredLogs = null;
                    int item = viewPager.getCurrentItem();
                    switch (item) {
                        case 0:
                            tab4Fragment.onQuit();
                            break;
                        case 1:
                            tab3Fragment.onQuit();
                            break;
                        case 2:
                            tab2Fragment.onQuit();
                            break;
                        case 3:
                            tab1Fragment.onQuit();
                            break;
                    }
                } else {
                    // The snapshot is taken only on the first filtering keystroke. Typing "ab"
                    // then "abc" filters the same full list each time, and deleting back to "ab"
                    // widens the result again.
                    int item = viewPager.getCurrentItem();
                    switch (item) {
                        case 0:
                            if (unfilteredLogs == null) unfilteredLogs = new ArrayList<>(tab4Fragment.getLogs());
                            List<TransactionLogRoom> list = filterTransactions(unfilteredLogs, query);
                            tab4Fragment.setLogs(list);
                            break;
                        case 1:
                            if (unfilteredLogs == null) unfilteredLogs = new ArrayList<>(tab3Fragment.getLogs());
                            List<TransactionLogRoom> list2 = filterTransactions(unfilteredLogs, query);
                            tab3Fragment.setLogs(list2);
                            break;
                        case 2:
                            // For the loan tab, getTransactions falls back to a database query
                            // when its shown list is empty.
                            if (unfilteredLogs == null) unfilteredLogs = new ArrayList<>(tab2Fragment.getTransactions());
                            List<TransactionLogRoom> list3 = filterTransactions(unfilteredLogs, query);
                            tab2Fragment.showTransactions(list3);
                            break;
                        case 3:
                            if (unfilteredLogs == null) unfilteredLogs = new ArrayList<>(tab1Fragment.getTransfers());
                            List<TransactionLogRoom> list4 = filterTransactions(unfilteredLogs, query);
                            tab1Fragment.setTransactions(list4);
                            break;
                    }
                }

                searchField.showKeyboard();
            }
        });

        // Opens on index 3, the transfer tab, which is the last page added.
        viewPager.setCurrentItem(3);
        AppUtils.applyTypefaceToTabs(tabLayout);

        registerScreen(null);
        showOnlyMenuIcon(R.drawable.ic_clear);
        showActionMenuIcon2(R.drawable.ic_export);
        // This fragment is passed to setTabListener as the PositionCallback whose
        // onPositionChanged dispatches the clear and export actions.
        setTabListener(this);

        return view;
    }
}
