/*
 * Hosts the bill payment screen: a toolbar with a custom action bar view, and a two-page ViewPager
 * of bill fragments linked to a TabLayout. onCreate reads an optional parcelable "bill" extra into
 * a Bundle before calling setupViewPager, which passes that Bundle to both fragments as their
 * arguments. Swiping and tapping tabs keep the pager and tabs in step, and a page that becomes
 * current receives onConfirm if it implements ConfirmCallback. The screen opens on the second
 * page, and back only finishes the activity.
 */
package com.ellevio.mobilebanksina.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.fragment.BillCardFragment;
import com.ellevio.mobilebanksina.fragment.BillDepositFragment;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public class PayBillActivity extends SpeechInputActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton floatingButton;
    private BillCardFragment billFragment;
    private BillDepositFragment paymentFragment;
    private CircularProgress progressBar;

    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private ImageView actionBarMenu;
    private ImageView actionBarMenu2;
    private ImageView actionBarMenu3;
    private SinaTextView subtitleView;
    private BillNotification billNotification;
    private Bundle billBundle;
    protected BackCallback billPresenter;
    protected PositionCallback billHelper;

    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);

    private void setupViewPager(ViewPager viewPager) {
        final FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());

        billFragment = new BillCardFragment();
        // Without a "bill" extra billBundle is null, so both fragments are created with no
        // arguments.
        if (null != billBundle) {
            billFragment.setArguments(billBundle);
        }

        paymentFragment = new BillDepositFragment();
        if (null != billBundle) {
            paymentFragment.setArguments(billBundle);
        }

        // Adding order fixes the page indexes: the card fragment is page 0 and the deposit
        // fragment is page 1, the page onCreate selects at the end.
        adapter.addFragment(billFragment, getString(R.string.bill_tab2));
        adapter.addFragment(paymentFragment, getString(R.string.bill_tab1));

        viewPager.setAdapter(adapter);
        // With two pages the limit is 1, so the page not on screen stays alive instead of being
        // destroyed and rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires on every page change, including the setCurrentItem(1) call at the end of
                // onCreate, so page 1 receives onConfirm at startup if it implements
                // ConfirmCallback.
                if (adapter.getItem(position) instanceof ConfirmCallback) {
                    ((ConfirmCallback) adapter.getItem(position)).onConfirm();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set while the superclass's
        // onCreate runs.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bill);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        // لشخصی سازی عنوان و زیر عنوان و وضعیت
        SinaTextView text = actionBarView.findViewById(R.id.actionbar_title);
        text.setText(getString(R.string.app_name));
        text.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = actionBarView.findViewById(R.id.actionbar_subtitle);

        // ست کردن آیتم های منوی سفارشی
        actionBar.setCustomView(actionBarView);
        ImageView actionbar_up = actionBarView.findViewById(R.id.actionbar_up);
        actionbar_up.setImageResource(R.drawable.logo2);
        actionbar_up.setPadding(8, 8, 8, 8);
        actionBarMenu = actionBarView.findViewById(R.id.actionbar_menu);
        actionBarMenu2 = actionBarView.findViewById(R.id.actionbar_menu2);
        actionBarMenu3 = actionBarView.findViewById(R.id.actionbar_menu3);

        subtitleView.setText(R.string.pay_by_bill_id);

        // The extra is removed once read, so later getIntent() calls no longer return it.
        if (getIntent().getExtras() != null) {
            billNotification = getIntent().getParcelableExtra("bill");
            getIntent().removeExtra("bill");
        }
        // This Bundle must exist before setupViewPager runs below, because the fragments receive
        // it as their arguments only when they are created.
        if (null != billNotification) {
            billBundle = new Bundle();
            billBundle.putParcelable("bill", billNotification);
        }

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        progressBar = (CircularProgress) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the tab indicator in step with swipes; the tab listener below handles the opposite
        // direction and hides the keyboard on each tab switch.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtils.hideKeyboard(PayBillActivity.this.getCurrentFocus());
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
        // Opens on the deposit fragment (page 1), and this change also triggers the onPageSelected
        // listener from setupViewPager.
        viewPager.setCurrentItem(1);
        AppUtils.applyTypefaceToTabs(tabLayout);

        floatingButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingButton.hide();
        hideMenuButtons();
        CGataTTS.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        // Both callbacks are cleared before the superclass teardown, so the destroyed activity no
        // longer holds references to them.
        billPresenter = null;
        billHelper = null;
        super.onDestroy();
    }

    // Hides the custom action bar menu items
    public void hideMenuButtons() {
        assert actionBarMenu != null;
        actionBarMenu.setVisibility(View.GONE);
        assert actionBarMenu2 != null;
        actionBarMenu2.setVisibility(View.GONE);
        assert actionBarMenu3 != null;
        actionBarMenu3.setVisibility(View.GONE);
    }

}
