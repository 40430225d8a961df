/*
 * Shows three tabs in a ViewPager (the about page, the cashless page and the help list) and picks
 * the first tab shown from an optional voice_id argument. setupPager runs before the TabLayout is
 * linked, so the tabs are built from the adapter's titles. Tab taps hide the keyboard and move the
 * pager, and pager swipes move the tab indicator.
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
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

public final class MainTabsFragment extends BaseTabFragment
{
    private CashlessFragment tabFragment;
    private AboutUsFragment infoFragment;
    private HelpListFragment helpFragment;
    private CircularProgress progress;
    private TabLayout tabs;
    private FloatingActionButton fab;
    private ViewPager viewPager;

    /**
     * Tab positions follow the addFragment order: 0 is about, 1 is cashless and 2 is help. Both
     * tabForVoiceId and the default position depend on this order. The cashless page also gets the
     * boolean "main" set to true.
     */
    private void setupPager(ViewPager viewPager)
    {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());

        infoFragment = new AboutUsFragment();
        helpFragment = new HelpListFragment();
        tabFragment = new CashlessFragment();
        Bundle tabArgs = new Bundle();
        tabArgs.putBoolean("main", true);
        tabFragment.setArguments(tabArgs);

        adapter.addFragment(infoFragment, getString(R.string.info_tab1));
        adapter.addFragment(tabFragment, getString(R.string.info_tab2));
        adapter.addFragment(helpFragment, getString(R.string.info_tab3));

        viewPager.setAdapter(adapter);
        // A limit of 3 is more than the two neighbours any page can have, so all three pages stay
        // created while switching tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        viewPager = root.findViewById(R.id.viewpager);
        setupPager(viewPager);

        setListening(false);

        progress = root.findViewById(R.id.progressbar);
        progress.setVisibility(View.GONE);

        tabs = root.findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);


        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        // The default is the help tab. Example: voice_id 30 opens tab 1, while a missing voice_id
        // (read as -1) or a 0 fails the check and keeps tab 2.
        int position = 2;
        if (getArguments() != null)
        {
            int voice_id = getArguments().getInt("voice_id", -1);
            if (voice_id > 0)
            {
                position = tabForVoiceId(voice_id);
            }
        }
        viewPager.setCurrentItem(position);

        AppUtils.applyTypefaceToTabs(tabs);
        fab = root.findViewById(R.id.fab);
        fab.hide();

        hideActionMenuIcons();

        registerScreen(null);
        setTabListener((PositionCallback) null);

        return root;
    }

    // Maps a voice command id to the tab it opens
    private int tabForVoiceId(int voiceId)
    {
        // Any id other than 28, 30 or 31 falls through to tab 0, not to the help default. For
        // example, 29 opens the about page.
        switch (voiceId)
        {
            case 28:
                return 0;
            case 30:
                return 1;
            case 31:
                return 2;
        }
        return 0;
    }
}
