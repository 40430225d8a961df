/*
 * Hosts the two charity tabs (card payment and deposit payment) in a ViewPager linked to a
 * TabLayout, and opens on the deposit tab. The charity list is fetched once from BankService on a
 * high-priority background task. That same array is then handed to both child fragments on the
 * main thread. The progress bar is hidden whether the fetch succeeds or fails, and a failure is
 * logged and shown as a toast.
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
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.model.CharityInfoBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

public final class CharityTabsFragment extends BaseTabFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private CircularProgress progressBar;

    /**
     * Kept as fields so the fetch callback in onCreateView can hand the charity list to both
     * pages.
     */
    private CharityDepositFragment charityFragment;
    private CharityCardFragment infoFragment;

    private void setupPager(ViewPager viewPager) {
        final FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());

        charityFragment = new CharityDepositFragment();
        infoFragment= new CharityCardFragment();

        // The order of these calls fixes the tab order: the card tab is index 0 and the deposit
        // tab is index 1, which is why setCurrentItem(1) below opens the deposit tab.
        adapter.addFragment(infoFragment, getString(R.string.charity_tab2));
        adapter.addFragment(charityFragment, getString(R.string.charity_tab1));

        viewPager.setAdapter(adapter);
        // With two tabs the limit is 1, so the page that is not shown is kept rather than having
        // its view torn down on swipe.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                    // Each newly selected page that implements ConfirmCallback gets onConfirm. Of
                    // the two pages, the deposit page implements it.
                    if (adapter.getItem(position) instanceof ConfirmCallback)
                        ((ConfirmCallback) adapter.getItem(position)).onConfirm();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        setupPager(viewPager);
        progressBar = (CircularProgress) rootView.findViewById(R.id.progressbar);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The keyboard is hidden before switching, so it does not stay open over the other
                // tab's fields.
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        viewPager.setCurrentItem(1);
        AppUtils.applyTypefaceToTabs(tabLayout);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The shared tab layout includes a floating button that this screen does not use, so it is
        // hidden.
        fab.hide();

        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    final CharityInfoBean[] beans = BankService.getInstance(getActivity()).getCharities();

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // Both pages receive the same array instance; the null checks guard
                            // the case where setupPager has not assigned them.
                            if (charityFragment != null)
                                charityFragment.setCharities(beans);
                            if (infoFragment != null)
                                infoFragment.setCharities(beans);
                        }
                    });
                } catch (final ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            AppUtils.logException(e);

                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);

                        }
                    });
                }
            }
        });
        registerScreen(null);
        hideActionMenuIcons();

        return rootView;
    }

}
