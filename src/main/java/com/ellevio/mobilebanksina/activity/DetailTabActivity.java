package com.ellevio.mobilebanksina.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

/**
 * Shows one item (a deposit, a loan, a cheque book) in tabs, laid out like CardDetailTabActivity:
 * the app name over the "subtitle" extra, an up button that finishes, and the last page added
 * opened first.
 */
public abstract class DetailTabActivity extends SpeechInputActivity {

    /**
     * Reads the item from the extras and adds its pages. Tabs run right to left, so the first
     * page is added last.
     */
    protected abstract void addPages(Bundle extras, FragmentTabAdapter adapter);

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_tab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Bundle extras = getIntent().getExtras();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        ViewGroup actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        SinaTextView titleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.app_name));
        titleView.setTypeface(AppUtils.getBtitrTypeface(this));
        ((SinaTextView) actionBarView.findViewById(R.id.actionbar_subtitle)).setText(extras != null ? extras.getString("subtitle") : "");
        actionBar.setCustomView(actionBarView);
        actionBarView.findViewById(R.id.actionbar_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBarView.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);

        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        addPages(extras, adapter);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // Every page stays alive, so a page can be told of changes made on another.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // A keyboard opened on one page is closed when another tab is chosen.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtils.hideKeyboard(getCurrentFocus());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.setCurrentItem(adapter.getCount() - 1);
        AppUtils.applyTypefaceToTabs(tabLayout);

        // The shared layout's button is not used by these screens.
        ((FloatingActionButton) findViewById(R.id.fab)).hide();
    }

    /**
     * The page of the given class that the fragment manager holds, which after a recreation is
     * the restored one, or the fallback when there is none.
     */
    protected <T> T findPage(Class<T> type, T fallback) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (type.isInstance(fragment)) {
                    return type.cast(fragment);
                }
            }
        }
        return fallback;
    }
}
