/*
 * Hosts the charge screen as two swipeable tabs, with the card charge form first and the deposit
 * charge page second. The pager and the tab strip are linked in both directions, so either one can
 * change the page. An optional voice_id argument chooses the opening tab, and the floating action
 * button from the shared layout is hidden.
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

public final class ChargeTabsFragment extends BaseTabFragment {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private FloatingActionButton fab;

    private CircularProgress progressBar;

    private CardChargeFragment cardFragment;

    private ChargeDepositFragment mobileFragment;

    public ChargeTabsFragment() {
    }

    /**
     * Maps a voice id to a tab: 13 opens the card tab (0), 14 the deposit tab (1), and any other
     * id falls back to 0.
     */
    private int tabIndexForVoice(int voiceId) {
        switch (voiceId) {
            case 13:
                return 0;
            case 14:
                return 1;
            default:
                return 0;
        }
    }

    private void setupPager(ViewPager pager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
        mobileFragment = new ChargeDepositFragment();
        cardFragment = new CardChargeFragment();
        // The order of adding sets the tab indexes: card is 0 and deposit is 1.
        adapter.addFragment(cardFragment, getString(R.string.charge_tab2));
        adapter.addFragment(mobileFragment, getString(R.string.charge_tab1));
        pager.setAdapter(adapter);
        // keep all other pages in memory
        pager.setOffscreenPageLimit(adapter.getCount() - 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the main view
        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        setupPager(viewPager);
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides the keyboard of the focused field before switching pages.
                if (getActivity() != null) {
                    AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The default index 3 is past the last page; ViewPager clamps it, so without a usable
        // voice_id the deposit tab at index 1 opens.
        int activeTab = 3;
        if (getArguments() != null) {
            int voiceId = getArguments().getInt("voice_id", -1);
            // A missing argument yields -1, so only positive ids change the tab.
            if (voiceId > 0) {
                activeTab = tabIndexForVoice(voiceId);
            }
        }
        viewPager.setCurrentItem(activeTab);
        AppUtils.applyTypefaceToTabs(tabLayout);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.hide();
        registerScreen(null);
        hideActionMenuIcons();
        return view;
    }

}
