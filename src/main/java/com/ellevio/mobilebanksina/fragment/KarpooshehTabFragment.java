/*
 * Shows three tabs, each backed by a KartablListFragment with its own filter value, and swaps the
 * matching list into the child container whenever a tab is selected. onCreateView builds the tabs,
 * attaches the selection listener and then posts the first selection. That selection is the second
 * tab unless a positive voice_id argument is given. Every selection goes through showTabContent,
 * which builds a new list fragment and replaces the previous one through showFragment.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;

/**
 * Fragment that shows the karpoosheh tabs and the list for the selected tab.
 */

public class KarpooshehTabFragment extends BaseTabFragment {
    private TabLayout tabLayout;
    private KartablListFragment currentPage;

    /**
     * Returns 0 for every id, so any positive voice_id opens the first tab.
     */
    private int resolveTabIndex(int voiceId) {
        return 0;
    }

    /**
     * Added in the order 4, 3, 2, so positions 0, 1 and 2 line up with the filters "4", "3" and
     * "2" in showTabContent.
     */
    private void setupTabs() {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.karpoosheh_tab4));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.karpoosheh_tab3));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.karpoosheh_tab2));
    }

    /**
     * If the tab is already selected, select() only fires onTabReselected, which does nothing
     * here, so the direct showTabContent call is what fills the container.
     */
    private void selectTab(int index, TabLayout.Tab tab) {
        tabLayout.setSmoothScrollingEnabled(true);
        tabLayout.setScrollPosition(index, 0, true);
        tab.select();
        showTabContent(index);
    }

    private void showTabContent(int index) {
        switch (index) {
            case 0:
                currentPage=new KartablListFragment();
                currentPage.setFilter("4");
                break;
            case 1:
                currentPage=new KartablListFragment();
                currentPage.setFilter("3");
                break;
            case 2:
                currentPage=new KartablListFragment();
                currentPage.setFilter("2");
                break;
            // Positions outside 0 to 2 leave the current page in place and commit nothing.
            default:
                return;
        }
        showFragment(currentPage);
    }

    public void showFragment(Fragment fragment) {
        android.support.v4.app.FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Uses the child fragment manager, so the lists belong to this fragment, and replace keeps
        // only one list in frame_container.
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_karpoosheh_tab, container, false);

        int currentTab = 1;
        if (getArguments() != null) {
            // A missing key reads as -1, and zero or negative ids keep the default tab.
            int voiceId = getArguments().getInt("voice_id", -1);
            if (voiceId > 0) {
                currentTab = resolveTabIndex(voiceId);
            }
        }

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        setupTabs();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                showTabContent(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        AppUtils.applyTypefaceToTabs(tabLayout);

        final TabLayout.Tab tab = tabLayout.getTabAt(currentTab);
        AppUtils.logDebug("current tab = " + tab.getPosition());
        if (tab != null) {
            final int index = currentTab;
            // Posted so the scroll and the selection run after the tab strip has been laid out.
            tabLayout.post(() -> selectTab(index, tab));
        }
        registerScreen(null);
        hideActionMenuIcons();
        return view;
    }
}
