/*
 * Builds a LoginActivity-hosted screen whose five pages are child fragments in a ViewPager.
 * Map-related arguments are forwarded to the branch map page. Selecting a tab moves the pager,
 * hides the keyboard and speaks the tab title through CGataTTS. Page 3 also gets filter, refresh
 * and, on API 24 and newer, AR menu icons after a 100 ms delay. The start page is 3 unless a
 * positive voice_id maps to another page, and an isBranch argument moves back to page 3 100 ms
 * after the view is created.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gata.gatatts.CGataTTS;
import com.google.ar.core.ArCoreApk;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

/**
 * Five tabbed pages in a ViewPager, with the start page chosen from arguments.
 */
public final class InformationTabsFragment extends BaseFragment {

    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private CircularProgress progressBar;
    private ViewPager viewPager;
    private AboutUsFragment aboutUsFragment;
    private HelpListFragment helpFragment;
    private BranchMapFragment branchFragment;
    /**
     * Read from the isBranch argument in onViewCreated; it defaults to false when the key or the
     * arguments are missing.
     */
    private boolean isBranch = false;
    /**
     * Cached ARCore availability, filled in onCreateView and filled again in the page-3 runnable
     * if it is still null.
     */
    private ArCoreApk.Availability arAvailability = null;
    private CommentFragment commentFragment;
    private CashlessFragment changeLogFragment;

    /**
     * Maps voice ids 1 to 5 onto pager indices: 1 gives 0, 2 gives 3, 3 gives 1, 4 gives 4 and 5
     * gives 2. Default falls through into case 1, so any other id, such as 6, gives page 0.
     */
    private int mapVoiceIdToTab(int index) {
        switch (index) {
            default:
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 1;
            case 4:
                return 4;
            case 5:
                return 2;
        }
    }


    /**
     * Each tab is a fragment
     * Builds the pager adapter with one fragment per tab
     */
    private void setupPager(ViewPager viewPager) {
        // The child fragment manager nests the page fragments in this fragment, so they follow its
        // lifecycle rather than the activity's.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());

        aboutUsFragment = new AboutUsFragment();
        helpFragment = new HelpListFragment();
        branchFragment = new BranchMapFragment();
        Bundle bundle = new Bundle();

        // isNearest is true unless the caller passed isSearch true. With no arguments at all the
        // map page still gets isNearest true, but no location extras.
        if (getArguments() != null) {
            if (getArguments().getBoolean("isSearch", false))
                bundle.putBoolean("isNearest", false);
            else
                bundle.putBoolean("isNearest", true);

            // The location extras are copied over by key, so a key missing from the arguments puts
            // null under that key in the map page's bundle.
            bundle.putParcelable("locations", getArguments().getParcelable("locations"));
            bundle.putParcelable("branch", getArguments().getParcelable("branch"));
            bundle.putParcelable("atm", getArguments().getParcelable("atm"));
            bundle.putParcelable("cashless", getArguments().getParcelable("cashless"));
            bundle.putParcelable("segmentedGroupId", getArguments().getParcelable("cashless"));
            bundle.putInt("segmentedGroupId", getArguments().getInt("segmentedGroupId"));
        } else bundle.putBoolean("isNearest", true);

        // main is always false for the embedded map page, whatever this fragment's own main
        // argument says.
        bundle.putBoolean("main", false);
        branchFragment.setArguments(bundle);
        changeLogFragment = new CashlessFragment();
        commentFragment = new CommentFragment();

        // Page order: 0 nearestBranch, 1 cashless, 2 atm, 3 branch, 4 comment. The tab switch and
        // mapVoiceIdToTab rely on this order.
        adapter.addFragment(aboutUsFragment, getString(R.string.card_services_tab6));
        // Pages are added in this order, giving 0 aboutUs, 1 cashless, 2 help, 3 branch map and 4
        // comment. onTabSelected and mapVoiceIdToTab index into this order.
        adapter.addFragment(changeLogFragment, getString(R.string.card_services_tab8));
        adapter.addFragment(helpFragment, getString(R.string.card_services_tab7));
        adapter.addFragment(branchFragment, getString(R.string.card_services_tab5));
        adapter.addFragment(commentFragment, getString(R.string.comment));

        viewPager.setAdapter(adapter);
        // A limit of 3 on each side keeps the pages near the start page 3 alive once created, so
        // tab switches do not recreate them.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Every call first shows a new LoginFragment with an empty tag, then registers the back
     * handler through BaseFragment.
     */
    @Override
    public void setScreenListener(BackCallback backCallback) {
        showFragment(new LoginFragment(), "");
        super.setScreenListener(backCallback);
    }

    /**
     * Create the root view and also tabs with material design library
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseFragment.showToolbar casts the host to LoginActivity, so this screen requires that
        // host from its first line.
        showToolbar();
        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        setupPager(viewPager);

        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Links tabs to the pager so tab titles come from the adapter's page titles added in
        // setupPager.
        tabLayout.setupWithViewPager(viewPager);
        arAvailability = AppUtils.checkArCoreAvailability(getContext());

        // Keeps the selected tab in step with the pager when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The keyboard is hidden on each tab switch so the comment page's input does not
                // stay open over other pages.
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                // Pages 0 to 2 clear all menu buttons and speak their title. Page 3 also posts the
                // icon setup. Page 4 hits the empty default, so it keeps whatever icons are
                // already showing.
                switch (position) {
                    default:
                        //do nothing
                        break;
                    case 0: {
                        hideMenuButtons();
                        CGataTTS.getInstance().speak(getString(R.string.card_services_tab6));
                        break;
                    }
                    case 1: {
                        hideMenuButtons();
                        CGataTTS.getInstance().speak(getString(R.string.card_services_tab8));
                        break;
                    }
                    case 2: {
                        hideMenuButtons();
                        CGataTTS.getInstance().speak(getString(R.string.card_services_tab7));
                        break;
                    }
                    case 3: {
                        hideMenuButtons();
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (arAvailability == null)
                                    arAvailability = AppUtils.checkArCoreAvailability(getContext());
                                // API 24 and newer get a third AR icon. showOnlyMenuIcon runs
                                // first because it clears the other icons before setting icon 1.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    showOnlyMenuIcon(R.drawable.ic_filter);
                                    setMenu2Icon(R.drawable.ic_refresh);
                                    setMenu3Icon(R.drawable.icon_ar_new);
                                } else {
                                    showOnlyMenuIcon(R.drawable.ic_filter);
                                    setMenu2Icon(R.drawable.ic_refresh);
                                }
                            }
                        }, 100);

                        CGataTTS.getInstance().speak(getString(R.string.card_services_tab5));
                    }
                    break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //Nothing to do
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //Nothing to do
            }
        });

        // voiceEnabled takes the main argument, which defaults to false. It is written only when
        // arguments exist, so without them the activity keeps its earlier value.
        if (getArguments() != null) {
            ((LoginActivity)getActivity()).voiceEnabled = getArguments().getBoolean("main");
        }

        // Start page worked out: with no voice_id, getInt returns -1 and the index stays 3. A
        // voice_id of 3 gives page 1.
        int index = 3;
        if (getArguments() != null) {
            int id = getArguments().getInt("voice_id", -1);
            if (id > 0)
                index = mapVoiceIdToTab(id);
        }

        viewPager.setCurrentItem(index);

        /**
         * Apply font to tabs after they are inflated
         */
        AppUtils.applyTypefaceToTabs(tabLayout);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // This screen has no floating action, so the button is hidden at once.
        fab.hide();

        // The host gets a null menu listener, as this fragment handles no menu callback itself.
        setTabListener(null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            isBranch = getArguments().getBoolean("isBranch", false);
            // isBranch wins over voice_id: 100 ms after the view exists the pager moves to page 3
            // whatever index onCreateView chose.
            if (isBranch) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(3);
                    }
                }, 100);
            }
        }
    }
}
