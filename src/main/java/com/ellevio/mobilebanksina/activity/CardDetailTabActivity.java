/*
 * Shows one card in four swipeable tabs (block, change PIN, details and last transactions) under a
 * custom action bar. onCreate reads the card and subtitle from the intent extras and builds the
 * action bar. It then wires the ViewPager to the TabLayout and opens on the last tab. getCard
 * exposes the card that onCreate deserialized.
 */
package com.ellevio.mobilebanksina.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.fragment.CardBlockFragment;
import com.ellevio.mobilebanksina.fragment.CardChangePinFragment;
import com.ellevio.mobilebanksina.fragment.CardDetailFragment;
import com.ellevio.mobilebanksina.fragment.CardLastTransactionsFragment;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public final class CardDetailTabActivity extends SpeechInputActivity {

    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private SinaTextView subtitleView;
    private ImageView menuButton;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
    private ViewPager viewPager;
    private CardDetailFragment tab1Fragment;
    private CardChangePinFragment tab2Fragment;
    private CardBlockFragment tab3Fragment;
    private CardLastTransactionsFragment tab4Fragment;

    private TabLayout tabLayout;
    private FloatingActionButton fab;

    /**
     * Set once in onCreate, and null when the intent had no extras or no "card" entry.
     */
    private CardRoom cardRoom;


    /**
     * Pages are added in the order block, change PIN, details, last transactions. Adapter
     * positions 0 to 3 therefore map to tab3Fragment, tab2Fragment, tab1Fragment and tab4Fragment.
     */
    private void setupViewPager(final ViewPager viewPager) {
        final FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        tab1Fragment = new CardDetailFragment();
        tab2Fragment = new CardChangePinFragment();
        tab3Fragment = new CardBlockFragment();
        tab4Fragment = new CardLastTransactionsFragment();
        adapter.addFragment(tab3Fragment, getString(R.string.card_detail_tab3));
        adapter.addFragment(tab2Fragment, getString(R.string.card_detail_tab2));
        adapter.addFragment(tab1Fragment, getString(R.string.card_detail_tab1));
        adapter.addFragment(tab4Fragment, getString(R.string.card_detail_tab4));
        viewPager.setAdapter(adapter);
        // With four pages, keeping up to 4 offscreen on each side means no page is destroyed while
        // swiping, so each fragment keeps its view.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow finish() directly so the app's enter/exit animations replace the default
        // close transition.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the inherited field already refers to this instance
        // during the parent's setup.
        activity = this;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_child_tab);
        this.toolbar = (android.support.v7.widget.Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        String subtitle = "";


        this.setSupportActionBar(this.toolbar);
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // The cast throws ClassCastException if the "card" extra holds a different
            // Serializable type.
            this.cardRoom = (CardRoom) extras.getSerializable("card");
            subtitle = extras.getString("subtitle");
        }

        final android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        this.actionBarView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        final SinaTextView titleView = (SinaTextView) this.actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText(this.getString(R.string.app_name));
        final Typeface typeface = AppUtils.getBtitrTypeface(this);
        titleView.setTypeface(typeface);
        this.subtitleView = (SinaTextView) this.actionBarView.findViewById(R.id.actionbar_subtitle);
        this.subtitleView.setText(subtitle);
        actionBar.setCustomView(this.actionBarView);
        ((ImageView) this.actionBarView.findViewById(R.id.actionbar_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                CardDetailTabActivity.this.finish();
            }
        });
        this.menuButton = (ImageView) this.actionBarView.findViewById(R.id.actionbar_menu);

        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        this.setupViewPager(this.viewPager);
        this.tabLayout = (TabLayout) this.findViewById(R.id.tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Each tab selection hides the keyboard for whichever view currently has focus.
                AppUtils.hideKeyboard(CardDetailTabActivity.this.getCurrentFocus());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
        });
        // Position 3 is CardLastTransactionsFragment in setupViewPager's order, so the screen
        // opens on the last transactions tab.
        this.viewPager.setCurrentItem(3);

        AppUtils.applyTypefaceToTabs(this.tabLayout);

        this.hideMenuButtons();

        this.fab = (FloatingActionButton) this.findViewById(R.id.fab);
        // The floating button is hidden here, and nothing in this class shows it again.
        this.fab.hide();
    }

    public void hideMenuButtons() {
        assert this.menuButton != null;
        this.menuButton.setVisibility(android.view.View.GONE);
    }

    /**
     * Returns the card read in onCreate, or null when none was passed.
     */
    public CardRoom getCard() {
        return this.cardRoom;
    }
}
