/*
 * Hosts two bill pages and the bill inquiry form in a pager with tabs, and hands its own arguments
 * to both bill pages. Pages that implement ConfirmCallback get onConfirm each time they become the
 * selected page. The view opens on the middle page with the progress bar and floating button
 * hidden.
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
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

/**
 * Three-page ViewPager with a TabLayout linked to it in both directions.
 */
public final class BillTabsFragment extends BaseTabFragment {
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private BillInquiryFormFragment formFragment;
	private BillCardFragment firstTabFragment;
	private BillDepositFragment secondTabFragment;
	private CircularProgress progressBar;
	private FloatingActionButton fab;

	private void setupPager(final ViewPager viewPager) {
		// Uses the child fragment manager because the pages are nested inside this fragment.
		FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
		this.formFragment = new BillInquiryFormFragment();
		this.firstTabFragment = new BillCardFragment();
		if (this.getArguments() != null) {
			this.firstTabFragment.setArguments(this.getArguments());
		}
		this.secondTabFragment = new BillDepositFragment();
		if (this.getArguments() != null) {
			this.secondTabFragment.setArguments(this.getArguments());
		}
		// Insertion order fixes the page indexes: 0 is the card page, 1 the deposit page and 2 the
		// form. setCurrentItem(1) in onCreateView depends on this order.
		adapter.addFragment(this.firstTabFragment, this.getString(R.string.bill_tab2));
		adapter.addFragment(this.secondTabFragment, this.getString(R.string.bill_tab1));
		adapter.addFragment(this.formFragment, this.getString(R.string.inquiry));
		viewPager.setAdapter(adapter);
		// The limit is the page count - 1, so no page is destroyed while it is off screen.
		viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				// Pages without ConfirmCallback are ignored on selection.
				if (adapter.getItem(position) instanceof ConfirmCallback) {
					((ConfirmCallback) adapter.getItem(position)).onConfirm();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);
		this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// The adapter is set before setupWithViewPager so the tabs are built from its three page
		// titles.
		this.setupPager(this.viewPager);
		this.progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
		this.progressBar.setVisibility(View.GONE);
		this.tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		this.tabLayout.setupWithViewPager(this.viewPager);
		this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
		this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			public void onTabSelected(TabLayout.Tab tab) {
				// Hides the soft keyboard for whatever view has focus before the page switches.
				AppUtils.hideKeyboard(BillTabsFragment.this.getActivity().getCurrentFocus());
				int position = tab.getPosition();
				BillTabsFragment.this.viewPager.setCurrentItem(position);
			}

			public void onTabUnselected(TabLayout.Tab tab) {
			}

			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// Opens on index 1. The move from page 0 fires onPageSelected, so a ConfirmCallback page
		// there gets onConfirm at start.
		this.viewPager.setCurrentItem(1);
		AppUtils.applyTypefaceToTabs(this.tabLayout);
		this.fab = (FloatingActionButton) view.findViewById(R.id.fab);
		this.fab.hide();
		this.registerScreen(null);
		this.hideActionMenuIcons();
		return view;
	}
}
