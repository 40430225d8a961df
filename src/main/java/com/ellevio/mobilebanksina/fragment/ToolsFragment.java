/*
 * Hosts the two Sheba tools as swipeable tabs, with the verify screen at position 0 and the
 * calculator at position 1. setupPager builds both child fragments under the child fragment
 * manager and must run before the TabLayout is linked to the pager. The calculator tab is selected
 * first, and the progress bar and floating button from the shared tabbed layout are hidden.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

public final class ToolsFragment extends BaseTabFragment {

    private CircularProgress progressBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;

    /**
     * Created afresh each time setupPager runs; the pager adapter holds these same instances.
     */
    private IbanCalcFragment ibanCalcTab;
    private ShabaVerifyFragment ibanVerifyTab;

    private void setupPager(ViewPager pager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());

        ibanCalcTab = new IbanCalcFragment();
        ibanVerifyTab = new ShabaVerifyFragment();

        // Insertion order sets positions: verify is 0 and calculator is 1, which the later
        // setCurrentItem(1) relies on.
        adapter.addFragment(ibanVerifyTab, getString(R.string.tools_tab2));
        adapter.addFragment(ibanCalcTab, getString(R.string.tools_tab1));

        pager.setAdapter(adapter);
        // With two pages the limit is 1, so both tab fragments stay in memory and keep their
        // entered text while the user switches tabs.
        pager.setOffscreenPageLimit(adapter.getCount() - 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setupPager(viewPager);

        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides the keyboard of the focused view before switching, then moves the pager to
                // the chosen tab.
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Opens on the calculator tab.
        viewPager.setCurrentItem(1);
        AppUtils.applyTypefaceToTabs(tabLayout);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.hide();


        registerScreen(null);

        hideActionMenuIcons();
        return view;
    }
}
