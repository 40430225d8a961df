/*
 * Hosts two child tabs for the user's deposits: index 0 is the PAYA list and index 1 is auto
 * transfers. Selecting a tab stores its index in currentTab. After 100 ms, it builds an argument
 * bundle with the chosen deposits and swaps the matching child into frame_container. The deposit
 * list is read from the local database on the first switch and reused afterwards. Registered
 * through setTabListener, onPositionChanged refreshes whichever child currentTab names.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

public final class DepositTabsFragment extends BaseTabFragment implements PositionCallback {
    private CircularProgress progress;
    private TabLayout tabLayout;
    private FloatingActionButton fab;

    /**
     * Starts at 1, so the auto-transfer tab is the one selected when the view is created.
     */
    private int currentTab = 1;

    private DepositPayaListFragment payaFragment;
    private DepositAutoTransferFragment autoTransferFragment;
    private List<DepositRoom> deposits;

    /**
     * Both children are created once per view creation and reused on every switch; the order of
     * the tabs here must match the case indexes in showTabContent and onPositionChanged.
     */
    private void setupTabs() {
        payaFragment = new DepositPayaListFragment();
        autoTransferFragment = new DepositAutoTransferFragment();

        tabLayout.addTab(tabLayout.newTab().setText(R.string.paya));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.auto_transfer));

    }

    private void loadTabDelayed(int position) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            showTabContent(position);
        }, 100);
    }

    /**
     * Scrolls the indicator to tabPosition and selects the tab. It is posted from onCreateView so
     * it runs after layout; selecting a tab that is not already selected fires onTabSelected,
     * which loads the content.
     */
    private void restoreTabPosition(int tabPosition, TabLayout.Tab tab) {
        tabLayout.setSmoothScrollingEnabled(true);
        tabLayout.setScrollPosition(tabPosition, 0.0f, true);
        tab.select();
    }


    private void showTabContent(int position) {
        Bundle args = new Bundle();
        // Loaded once from depositDao().selectChosen() and kept for later tab switches.
        if (deposits == null) {// fetch deposit
            deposits = new ArrayList<DepositRoom>(HamrahBankSinaApplication.getInstance()
                    .getDatabase().depositDao().selectChosen());
        }
        // The cast holds because deposits is only ever assigned an ArrayList in this class.
        args.putParcelableArrayList("DEPOSITS", (ArrayList<DepositRoom>)deposits);

        BaseTabFragment fragment = null;
        switch (position) {
            case 0:
                payaFragment.setArguments(args);
                fragment = payaFragment;
                break;
            case 1:
                autoTransferFragment.setArguments(args);
                fragment = autoTransferFragment;
                break;
            default:break;
        }
        // A position other than 0 or 1 leaves fragment null, so nothing is replaced.
        if (fragment != null) {
            replaceFragment(fragment);
        }

    }
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        // The app may have gone to the background during the delay.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onPositionChanged(int position) {
        switch (currentTab) {
            case 0:
                payaFragment.refreshPayaList();
                break;
            case 1:
                autoTransferFragment.updateAutoTransfers();
                break;
            default:break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        progress = (CircularProgress) view.findViewById(R.id.progressbar);
        progress.setVisibility(View.GONE);

        tabLayout = (TabLayout)view.findViewById(R.id.tabs);
        setupTabs();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // hide keyboard
                FragmentActivity activity = getActivity();
                // Hides the keyboard using the focused view of the host activity before the
                // content is swapped.
                AppUtils.hideKeyboard(activity.getCurrentFocus());
                currentTab = tab.getPosition();
                loadTabDelayed(currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        AppUtils.applyTypefaceToTabs(tabLayout);
        TabLayout.Tab tab = tabLayout.getTabAt(currentTab);
        if (tab != null) {
            final int tabPosition = currentTab;
            tabLayout.post(()-> restoreTabPosition(tabPosition, tab));
        }

        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        fab.hide();
        showOnlyMenuIcon(R.drawable.ic_refresh);

        setTabListener(this);

        return view;
    }
}
