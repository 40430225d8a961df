/*
 * Shows two swipeable tabs in a ViewPager linked to a TabLayout: a bill inquiry page at position 0
 * and a toll payment page at position 1, opening on the payment tab. The fragment registers itself
 * as the payment page's PayWayListCallback. When that page reports pay ways for a plate,
 * onPayWaysLoaded wraps them in a list bean and starts the detail activity with the plate number.
 * Selecting a tab hides the keyboard, moves the pager, hides the menu buttons and speaks the tab
 * title through the shared text-to-speech instance. Back navigation replaces this screen with the
 * card services fragment.
 */
package com.ellevio.mobilebanksina.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.PlateInquityDetailActivity;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.PayWayListCallback;
import com.ellevio.mobilebanksina.model.PayWayDetailBean;
import com.ellevio.mobilebanksina.model.PayWayDetailListBean;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.Arrays;

public class PayTollTabsFragment extends BaseFragment implements PayWayListCallback {

    private TabLayout tabLayout;
    private FavoritePlatesFragment payTollFragment;
    private TollBillInquiryFragment inquiryFragment;
    private ViewPager viewPager;

    public PayTollTabsFragment() {

    }

    /**
     * Pages are added in order, so the inquiry fragment gets position 0 and the payment fragment
     * gets position 1; the switch in onTabSelected and the later setCurrentItem(1) call both
     * depend on this order.
     */
    private void setupPager(ViewPager viewPager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
        payTollFragment = new FavoritePlatesFragment();
        inquiryFragment = new TollBillInquiryFragment();
        // Links the payment page back to this fragment, which is how onPayWaysLoaded gets called.
        payTollFragment.setPlateSelectListener(this);
        adapter.addFragment(inquiryFragment, getString(R.string.inquiry_bill));
        adapter.addFragment(payTollFragment, getString(R.string.pay_toll));
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs, so
        // neither page is torn down when the other is shown.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onPayWaysLoaded(PayWayDetailBean[] bean, String plateNumber) {
        // Arrays.asList throws NullPointerException if bean is null, and an empty array gives an
        // empty list.
        PayWayDetailListBean payWays = new PayWayDetailListBean(Arrays.asList(bean));
        Intent intent = new Intent(getActivity(), PlateInquityDetailActivity.class);
        // The cast selects the Parcelable overload of putExtra; this key and "plateNumber" must
        // match the names the detail activity reads.
        intent.putExtra("payWayDetails", (Parcelable) payWays);
        intent.putExtra("plateNumber", plateNumber);
        AppUtils.startActivitySafely(getActivity(), intent);
        // Called right after starting the activity so that the enter and exit animations replace
        // the default transition.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_card_service_pay_toll, container, false);

        viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        setupPager(viewPager);

        tabLayout = (TabLayout) mView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                switch (position) {
                    case 0:
                        hideMenuButtons();
                        CGataTTS.getInstance().speak(getString(R.string.inquiry_bill));
                        break;

                    case 1:
                        hideMenuButtons();
                        CGataTTS.getInstance().speak(getString(R.string.pay_toll));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Starts on position 1, the payment tab.
        viewPager.setCurrentItem(1);
        AppUtils.applyTypefaceToTabs(tabLayout);
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new CardServicesFragment(), getString(R.string.card_services));
            }
        });
        hideMenuButtons();

        return mView;
    }
}
