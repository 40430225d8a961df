/*
 * Hosts two tabs over one pager, the chosen-cheques list at index 0 and the selection list at
 * index 1, and routes toolbar actions to them. onPositionChanged combines an action index with the
 * current page to pick either a sync or a select-all. A sync calls the bank service on a
 * background task, then reloads both child lists and shows a result message. The selection tab
 * reports its changes through onQuit, which reloads only the list tab, and back navigation returns
 * to the cheque services screen.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

public final class ChequesTabsFragment extends BaseTabFragment implements QuitCallback, PositionCallback
{
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CircularProgress progressBar;
    private FloatingActionButton fab;

    /**
     * Kept as fields so refreshFragments, onPositionChanged and onQuit can call the children
     * directly; setupPager creates them, so they stay null until the view is built.
     */
    private ChequeListFragment chequeListFragment;
    private ChequeSelectionFragment selectionFragment;

    /**
     * The null checks let this run before setupPager has created the children.
     */
    private void refreshFragments()
    {
        if(chequeListFragment != null)
            chequeListFragment.onQuit();
        if(selectionFragment != null)
            selectionFragment.onQuit();
    }

    /**
     * Makes new child fragments each time the view is built and overwrites the old references. The
     * order of addFragment fixes the page indexes that onPositionChanged and the tab listener
     * depend on, and the selection tab gets this fragment as its listener so its changes reach
     * onQuit.
     */
    private void setupPager(ViewPager viewPager)
    {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
        chequeListFragment = new ChequeListFragment();
        selectionFragment = new ChequeSelectionFragment();
        selectionFragment.setListener(this);
        adapter.addFragment(chequeListFragment, getString(R.string.cheques_tab2));
        adapter.addFragment(selectionFragment, getString(R.string.cheques_tab1));
        viewPager.setAdapter(adapter);
    }

    private void syncCheques()
    {
        // The spinner is shown on the main thread before the task is queued, and both the success
        // and the ConnectionException branch below hide it again.
        progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask()
        {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void run()
            {
                try
                {
                    // keeps the ConnectionException catch below valid
                    if(false)
                        throw (ConnectionException) null;
                    // The returned number only chooses the message: zero picks
                    // check_stack_list_updated_0, and any other value picks
                    // check_stack_list_updated.
                    final int updatedCount = BankService.getInstance(getActivity()).refreshChequeStack();
                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressBar.setVisibility(View.GONE);
                            // Both children reload from the database so they show what the sync
                            // stored.
                            refreshFragments();
                            AppUtils.showMessageRes(getActivity(), updatedCount == 0 ? R.string.check_stack_list_updated_0 : R.string.check_stack_list_updated, Toast.LENGTH_SHORT);
                        }
                    });
                }
                catch(final ConnectionException e)
                {
                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressBar.setVisibility(View.GONE);
                            // On failure the lists are left as they were, and only the exception's
                            // message is shown, for the long toast duration.
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPositionChanged(int position)
    {
        // The same index means different things on different pages. Index 0 syncs on page 0 and
        // runs saveChoices on page 1, and index 1 syncs on any page. This matches the icons the
        // tab listener sets: refresh alone on page 0, and the checkbox first with refresh second
        // on page 1.
        int currentIndex = viewPager.getCurrentItem();
        switch(position)
        {
            case 0:
                if(currentIndex == 0)
                    syncCheques();
                else
                    selectionFragment.saveChoices();
                break;
            case 1:
                syncCheques();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setupPager(viewPager);

        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the tab indicator in step when the user changes pages by swiping rather than by
        // tapping a tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                // Each tab swaps the action icons after the other set is cleared: the list tab
                // offers only refresh, and the selection tab offers the checkbox plus refresh as a
                // second icon.
                switch(position)
                {
                    case 0:
                        hideActionMenuIcons();
                        showOnlyMenuIcon(R.drawable.ic_refresh);
                        break;
                    case 1:
                        hideActionMenuIcons();
                        showOnlyMenuIcon(R.drawable.ic_checkbox);
                        showActionMenuIcon2(R.drawable.ic_refresh);
                        break;
                    default:
                        break;
                }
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
        // With no arguments the start page is 0.
        int position = getArguments() == null ? 0 : getArguments().getInt("position");
        // Moving to page 1 first makes the following move to 0 a real page change, so the tab
        // listener runs for tab 0 and installs its icons; a move to the page already showing would
        // not trigger it.
        if(position == 0)
            viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(position);
        AppUtils.applyTypefaceToTabs(tabLayout);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.hide();

        // back navigation
        registerScreen(null);
        // Back goes to the cheque services screen under the cheques title, not to whatever the
        // back stack holds.
        registerScreen(new BackCallback()
        {
            @Override
            public void doBack()
            {
                showFragment(new ChequeServicesFragment(), getString(R.string.cheques));
            }
        });
        // Registers this fragment to receive onPositionChanged for the action icons.
        setTabListener(this);

        return view;
    }

    @Override
    public void onQuit()
    {
        // Only the list tab reloads here, since the selection tab has already updated its own row
        // or reloaded itself.
        if(chequeListFragment != null)
            chequeListFragment.onQuit();
    }
}
