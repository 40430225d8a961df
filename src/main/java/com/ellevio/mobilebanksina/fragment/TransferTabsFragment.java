/*
 * Hosts two auto-transfer tabs in a TabLayout without a ViewPager, replacing the child in the
 * frame container with the matching fragment when a tab is selected. While no deposit list is
 * cached, showing a tab loads the chosen deposits from Room on a high-priority background task.
 * The deposits and their numbers are then cached and handed to whichever tab is being shown. The
 * starting tab comes from the arguments and otherwise from the position field.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

public class TransferTabsFragment extends BaseTabFragment {

    private TabLayout tabs;

    private AutoTransferFragment payaTab;
    private AutoPayaTransferFragment autoTransferTab;
    private List<DepositRoom> deposits;
    private List<String> depositNumbers;

    /**
     * Starting tab index: 1 unless the arguments or an earlier onDestroyView changed it.
     */
    int position = 1;

    private int resolvePosition(int voiceId) {
        return 0;
    }

    /**
     * Tab 0 is titled for auto paya transfers and tab 1 for auto transfers; showTab maps these
     * indexes to autoTransferTab and payaTab respectively.
     */
    private void setupTabs() {
        payaTab = new AutoTransferFragment();
        autoTransferTab = new AutoPayaTransferFragment();

        tabs.addTab(tabs.newTab().setText(R.string.auto_paya_transfer_title));
        tabs.addTab(tabs.newTab().setText(R.string.auto_transfer_title));
    }

    /**
     * Selecting a tab other than the current one fires onTabSelected and so runs showTab;
     * reselecting the current tab only fires onTabReselected, which does nothing.
     */
    private void selectTab(final int i, TabLayout.Tab tab) {
        tabs.setSmoothScrollingEnabled(true);
        tabs.setScrollPosition(i, 0, true);
        tab.select();
    }

    /**
     * The child fragment is swapped in at once. With no cached deposits, populateTab runs only
     * after the background load returns on the main thread, so setDeposits can reach the child
     * after it has been attached.
     */
    private void showTab(final int tabPosition) {
        if (tabPosition == 0 || tabPosition == 1) {
            if (deposits == null) {
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        // Collects each deposit's number in the same order, so deposits and
                        // depositNumbers line up by index.
                        final List<DepositRoom> loadedDeposits = new ArrayList<>(HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosenExceptLongs());
                        final List<String> loadedNumbers = new ArrayList<>(loadedDeposits.size());
                        for (DepositRoom depositRoom : loadedDeposits) {
                            loadedNumbers.add(depositRoom.getNumber());
                        }

                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                // The cache is assigned on the main thread, where populateTab and
                                // later showTab calls read it.
                                deposits = loadedDeposits;
                                depositNumbers = loadedNumbers;
                                populateTab(tabPosition);
                            }
                        });
                    }
                });
            } else {
                populateTab(tabPosition);
            }
        }

        BaseTabFragment tab = null;
        switch (tabPosition) {
            case 0:
                tab = autoTransferTab;
                break;
            case 1:
                tab = payaTab;
                break;
        }
        if (tab != null)
            showChildFragment(tab);
    }

    private void populateTab(int tabPosition) {
        switch (tabPosition) {
            case 0:
                autoTransferTab.setDeposits(deposits, depositNumbers);
                break;
            case 1:
                payaTab.setDeposits(deposits, depositNumbers);
                break;
        }
    }

    /**
     * replace removes the child currently in frame_container; commit is asynchronous, so the swap
     * happens on a later main-thread pass.
     */
    public void showChildFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_without_view_pager, container, false);

        if (getArguments() != null) {
            int voiceId = getArguments().getInt("voice_id", -1);
            // Only positive voice ids are resolved, and resolvePosition returns 0 for any of them;
            // a "position" argument is checked afterwards and overrides the result.
            if (voiceId > 0) {
                position = resolvePosition(voiceId);
            }
            if (getArguments().containsKey("position")) {
                position = getArguments().getInt("position");
            }
        }

        CircularProgress progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        FloatingActionButton add = view.findViewById(R.id.fab);
        add.hide();

        tabs = view.findViewById(R.id.tabs);
        setupTabs();
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        AppUtils.applyTypefaceToTabs(tabs);

        final TabLayout.Tab tab = tabs.getTabAt(position);
        if (tab != null) {
            final int tabPosition = position;
            // Deferred with post, so the scroll and selection run on the main thread after
            // onCreateView returns.
            tabs.post(() -> selectTab(tabPosition, tab));
        }

        // Shows the starting tab directly instead of relying on the posted selection, which does
        // not fire onTabSelected for the tab that is already selected.
        showTab(position);

        registerScreen(null);
        hideActionMenuIcons();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A view recreated later without a "position" argument then opens on tab 0 instead of the
        // initial 1.
        position = 0;
    }
}
