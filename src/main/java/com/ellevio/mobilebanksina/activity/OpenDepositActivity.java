package com.ellevio.mobilebanksina.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.fragment.OpenDepositFormFragment;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.CustomerAddressBean;
import com.ellevio.mobilebanksina.model.OpenDepositBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;

/**
 * Screen hosting the open-deposit form. Its intent must carry a "deposit" extra.
 */
public final class OpenDepositActivity extends SpeechInputActivity {

    /** back button listener */
    protected BackCallback backHandler;
    /** menu button listener */
    protected PositionCallback menuListener;
    /** action bar view */
    private ViewGroup actionBarView;
    /** animation played when the menu button is pressed */
    private AlphaAnimation pressAnimation = new AlphaAnimation(1.0f, 0.5f);
    /** action bar toolbar */
    private Toolbar toolbar;
    /** action bar subtitle text view */
    private SinaTextView subtitleView;
    /** menu button */
    private ImageView menuButton;
    /** customer address list */
    private ArrayList<CustomerAddressBean> customerAddresses = null;

    /** shows fragment in activity */
    public void showFragment(Fragment fragment, String title) {

        if(fragment != null) {

            // get existing fragment
            Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());
            // A visible fragment of the same class is not shown a second time; the tag is the
            // class's canonical name.
            if(existingFragment != null && existingFragment.isVisible())
                return;

            // start a fragment transaction
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // add fragment to activity and commit
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
            fragmentTransaction.replace(
                    R.id.home_container,
                    fragment, fragment.getClass().getCanonicalName());
            fragmentTransaction.commitAllowingStateLoss();

            // set subtitle
            subtitleView.setText(title);
        }
    }

    /** sets back button listener. */
    public void setBackHandler(BackCallback backHandler) {
        this.backHandler = backHandler;
    }

    /** called by Android OS */
    @Override
    public void finish() {

        // The transition is overridden after super.finish so that closing uses the enter and exit
        // animations.
        super.finish();

        // set animation
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /** called by Android OS when back button is pressed. */
    @Override
    public void onBackPressed() {

        if(backHandler != null) {
            backHandler.doBack();
        }
        else {
            finish();
        }
    }

    /** called by Android OS */
    @Override
    protected void onCreate(Bundle state) {

        // Assigned before super.onCreate, so the inherited field is already set while the
        // superclass runs its own onCreate.
        activity = this;
        super.onCreate(state);

        // set content view
        setContentView(R.layout.activity_simple);

        // get actionbar reference
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        // create action bar view
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);

        // get title view
        SinaTextView titleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.app_name));
        titleView.setTypeface(AppUtils.getBtitrTypeface(this));

        // get subtitle view
        subtitleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(getString(R.string.card_services));

        actionBar.setCustomView(actionBarView);

        // set bank icon
        ImageView icon = (ImageView) actionBarView.findViewById(R.id.actionbar_up);

        icon.setImageResource(R.drawable.logo2);
        icon.setPadding(8,8,8,8);

        // get menu button
        menuButton = (ImageView) actionBarView.findViewById(R.id.actionbar_menu);

        // This must run after menuButton is assigned above.
        hideMenuButtons();

        // create open deposit form fragment
        OpenDepositFormFragment fragment = new OpenDepositFormFragment();

        // The "deposit" extra is required. If it is missing, building the subtitle below throws
        // NullPointerException.
        OpenDepositBean deposit = getIntent().getParcelableExtra("deposit");
        // The form fragment receives the whole intent extras bundle, including "deposit" itself.
        Bundle arguments = getIntent().getExtras();
        fragment.setArguments(arguments);

        // show fragment, keeping a page restored from saved state
        if(state != null && getSupportFragmentManager().findFragmentById(R.id.home_container) != null)
            subtitleView.setText(getString(R.string.open_deposit) + " " + deposit.getTitle());
        else
            showFragment(fragment, getString(R.string.open_deposit) + " " + deposit.getTitle());
    }

        /** called by Android OS */
    @Override
    protected void onDestroy() {

        // dereference all objects
        backHandler = null;
        // Cleared so callbacks set by fragments are not kept after the activity is destroyed.
        menuListener = null;

        // call super class method
        super.onDestroy();
    }

    /** hides menu button */
    public void hideMenuButtons() {

        // get views
        assert menuButton != null;

        // The assert above runs only when assertions are enabled. Otherwise a missing view fails
        // here with NullPointerException.
        menuButton.setVisibility(View.GONE);
    }
}
