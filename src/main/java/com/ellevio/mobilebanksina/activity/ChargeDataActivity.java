/*
 * Hosts a two-tab screen for buying data packages. It reads the package details from the intent
 * extras and, when durationInHour is present, repackages them under the same keys so that both tab
 * fragments get identical arguments. setupViewPager puts the card fragment at position 0 and the
 * deposit fragment at position 1, notifies any fragment implementing ConfirmCallback when its page
 * is selected, and onCreate links the tabs to the pager and opens position 1 first. onCreate also
 * hides the action-bar menu icons and initialises the CGataTTS speech engine.
 */
package com.ellevio.mobilebanksina.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.gata.gatatts.CGataTTS;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.fragment.ChargeDataCardFragment;
import com.ellevio.mobilebanksina.fragment.ChargeDataDepositFragment;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.DataConfigBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public class ChargeDataActivity extends SpeechInputActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Bundle argumentsBundle;
    private ChargeDataCardFragment tabFragment;
    private ChargeDataDepositFragment historyFragment;
    protected BackCallback fragmentHolder;
    protected PositionCallback fragmentSupport;
    private CircularProgress progressBar;
    private Toolbar toolbar;
    private ViewGroup actionBarView;

    private ImageView menuIcon2;
    private ImageView menuIcon3;


    private ImageView menuIcon;
    private SinaTextView subtitleView;

    private String durationInHour;
    private String symTypeId;
    private String serviceName;
    private String price;
    private String operatorName;
    private String dataConfigJson;
    private long itemId;
    private DataConfigBean dataConfig;

    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);

    private DataConfigBean[] dataConfigs = new DataConfigBean[0];

    private Gson gson = new GsonBuilder().serializeNulls().create();

    /**
     * Builds the adapter, attaches the shared argument bundle to both fragments and installs a
     * page listener; onCreate calls it before the TabLayout is linked to the pager.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        tabFragment = new ChargeDataCardFragment();
        // A null bundle, which happens when the intent had no durationInHour, leaves both
        // fragments without arguments.
        if (argumentsBundle != null)
            tabFragment.setArguments(argumentsBundle);

        historyFragment = new ChargeDataDepositFragment();

        if (argumentsBundle != null)
            historyFragment.setArguments(argumentsBundle);

        tabAdapter.addFragment(tabFragment, getString(R.string.bill_tab2));
        tabAdapter.addFragment(historyFragment, getString(R.string.bill_tab1));
        viewPager.setAdapter(tabAdapter);
        // A limit of count - 1, which is 1 for the two tabs here, keeps both fragment pages alive
        // while the other is shown.
        viewPager.setOffscreenPageLimit(tabAdapter.getCount() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each time a page becomes selected, its fragment gets onConfirm if it implements
                // ConfirmCallback; other fragments are left alone.
                if (tabAdapter.getItem(position) instanceof ConfirmCallback)
                    ((ConfirmCallback) tabAdapter.getItem(position)).onConfirm();
            }

        });
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Back always closes the screen through finish, so the exit animation runs and back never
     * moves between the tabs.
     */
    @Override
    public void onBackPressed() {

        finish();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited activity reference is set before super.onCreate, as in the card purchase
        // screen.
        activity = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge_data);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflater = getLayoutInflater();
        actionBarView = (ViewGroup) inflater.inflate(R.layout.custom_actionbar_child, null);
        SinaTextView titleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.app_name));
        titleView.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(getString(R.string.card_services_tab13));
        supportActionBar.setCustomView(actionBarView);
        ImageView imageView = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
        imageView.setImageResource(R.drawable.logo2);
        imageView.setPadding(8, 8, 8, 8);
        menuIcon = (ImageView) actionBarView.findViewById(R.id.actionbar_menu);
        menuIcon2 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu2);
        menuIcon3 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu3);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            durationInHour = extras.getString("durationInHour");
            symTypeId = extras.getString("symTypeId");
            serviceName = extras.getString("name");
            price = extras.getString("price");
            operatorName = extras.getString("operatorName");
            dataConfigJson = extras.getString("dataConfigBean");
            dataConfig = gson.fromJson(dataConfigJson, DataConfigBean.class);
            itemId = extras.getLong("id");
        }

        // durationInHour decides whether the arguments bundle is built; the JSON string is passed
        // on unparsed, under the same keys this method read, so the fragments see the extras
        // unchanged.
        if (durationInHour != null) {
            argumentsBundle = new Bundle();
            argumentsBundle.putString("durationInHour", durationInHour);
            argumentsBundle.putString("symTypeId", symTypeId);
            argumentsBundle.putString("name", serviceName);
            argumentsBundle.putString("price", price);
            argumentsBundle.putString("operatorName", operatorName);
            argumentsBundle.putString("dataConfigBean", dataConfigJson);
            argumentsBundle.putLong("id", itemId);

        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        progressBar = (CircularProgress) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs hides the keyboard of the focused view and then moves the pager
                // to the chosen position.
                AppUtils.hideKeyboard(getCurrentFocus());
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

        // Opens on position 1, the deposit fragment, rather than the first tab.
        viewPager.setCurrentItem(1);

        AppUtils.applyTypefaceToTabs(tabLayout);

        hideMenuButtons();
        // Initialises the CGataTTS speech engine with this activity after the views are set up.
        CGataTTS.getInstance().init(this);


    }

    @Override
    protected void onDestroy() {
        // Both callback references are cleared before the superclass destroy runs, so this
        // activity no longer holds them.
        fragmentHolder = null;
        fragmentSupport = null;
        super.onDestroy();
    }

    // Hides the action bar menu icons
    public void hideMenuButtons() {
        assert menuIcon != null;
        menuIcon.setVisibility(View.GONE);
        assert menuIcon2 != null;
        menuIcon2.setVisibility(View.GONE);
        assert menuIcon3 != null;
        menuIcon3.setVisibility(View.GONE);
    }
}
