/*
 * Hosts the bill inquiry and payment screens as fragments swapped into a single container under a
 * custom action bar. onCreate builds the title bar, reads optional extras and shows
 * InquiryAndPayMenuFragment first. Fragments are switched with showFragment, which also updates
 * the subtitle. A fragment can take over the back button through setBackHandler until the handler
 * is reset to null.
 */
package com.ellevio.mobilebanksina.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.fragment.InquiryAndPayMenuFragment;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public class BillInquiryActivity extends SpeechInputActivity {


    /**
     * Cleared in onDestroy together with backHandler, so neither reference outlives the activity.
     */
    protected PositionCallback pageHandler;
    /**
     * When non-null, this handler receives every back press instead of the activity finishing.
     */
    protected BackCallback backHandler;
    private Toolbar toolbar;
    private SinaTextView subtitleView;
    private ViewGroup actionBarView;
    private ImageView menuButton, menuButton2, menuButton3;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
    private int fragmentNumber = 0;

    /**
     * A null fragment is ignored entirely, so the subtitle is left unchanged too.
     */
    public void showFragment(final Fragment fragment, final String subTitle) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
            // Replace removes whatever fragment was in the container. The tag is the fragment
            // class's canonical name, so findFragmentByTag with that name locates the current
            // fragment.
            fragmentTransaction.replace(R.id.bill_inquiry_container, fragment, fragment.getClass().getCanonicalName());
            // Unlike commit(), this does not throw when called after the activity state was saved,
            // but the change may be lost if the activity is later restored.
            fragmentTransaction.commitAllowingStateLoss();
            AppUtils.hideKeyboard(getCurrentFocus());

            subtitleView.setText(subTitle);
        }
    }

    public void setBackHandler(BackCallback backCallback) {
        this.backHandler = backCallback;
    }

    public void setSubtitle(String error) {
        subtitleView.setText(error);
    }

    @Override
    public void onBackPressed() {
        if (backHandler != null)
            backHandler.doBack();
        else
            finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the inherited field already refers to this instance
        // during the parent's setup.
        activity = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_inquiry);
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        String subtitle = "";

        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        final SinaTextView titleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.app_name));

        Typeface typeface = AppUtils.getBtitrTypeface(this);
        titleView.setTypeface(typeface);
        subtitleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        actionBar.setCustomView(actionBarView);
        final ImageView actionbarBack = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
        actionbarBack.setImageResource(R.drawable.logo2);
        // These padding values are in pixels, not dp.
        actionbarBack.setPadding(8, 8, 8, 8);

        menuButton = (ImageView) actionBarView.findViewById(R.id.actionbar_menu);
        menuButton2 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu2);
        menuButton3 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu3);

        final Bundle extras = getIntent().getExtras();
        if (getIntent().getExtras() != null) {
            // Defaults to 0 when the extra is missing.
            fragmentNumber = getIntent().getIntExtra("fragmentNumber", 0);
            subtitle = extras.getString("subtitle");
            getIntent().getExtras().clear();
        }

        subtitleView.setText(subtitle);

        showFragment(new InquiryAndPayMenuFragment(), getString(R.string.inquiry_and_pay));
        hideMenuButtons();
        CGataTTS.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        backHandler = null;
        pageHandler = null;
        super.onDestroy();
    }

    public void hideMenuButtons() {
        // GONE rather than INVISIBLE, so the three hidden icons take no space in the action bar
        // layout.
        assert menuButton != null;
        menuButton.setVisibility(android.view.View.GONE);
        assert menuButton2 != null;
        menuButton2.setVisibility(android.view.View.GONE);
        assert menuButton3 != null;
        menuButton3.setVisibility(android.view.View.GONE);
    }


}
