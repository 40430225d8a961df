/*
 * Hosts the screens shown before login and switches them inside one container. onCreate builds a
 * custom action bar, then picks the first fragment from the intent extras (bill, card, branch,
 * chatbot, expired) or falls back to the login fragment. It also starts a background bank refresh
 * and sync, and clears the transaction tables once. showFragment places every screen under a tag
 * made from its class name, and its duplicate check depends on the application-wide sessionOpen
 * flag, which the voice button methods toggle. Hosted fragments steer the activity by registering
 * back and menu listeners and setting menu icons. Voice commands go through onUpdate, which
 * registers id/phrase pairs, and onPageSelected, which turns an id into a screen.
 */
package com.ellevio.mobilebanksina.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.fragment.BaseFragment;
import com.ellevio.mobilebanksina.fragment.BranchMapFragment;
import com.ellevio.mobilebanksina.fragment.CardServicesFragment;
import com.ellevio.mobilebanksina.fragment.InformationTabsFragment;
import com.ellevio.mobilebanksina.fragment.ChatBotFragment;
import com.ellevio.mobilebanksina.fragment.LoginFragment;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.listener.TabCallback;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.VoiceCommandBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.VoiceCommandManager;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * system login activity class
 */
public final class LoginActivity extends SpeechInputActivity implements TabCallback {

    /**
     * back button listener
     */
    protected BackCallback backHandler;
    /**
     * menu button listener
     */
    protected PositionCallback menuListener;
    /**
     * action bar view
     */
    private ViewGroup actionBarView;
    /**
     * animation played when a menu button is pressed
     */
    private AlphaAnimation pressAnimation;
    /**
     * action bar toolbar
     */
    private Toolbar toolbar;
    /**
     * action bar subtitle text view
     */
    private SinaTextView subtitleView;
    /**
     * menu buttons.
     */
    private ImageView menuButton, menuButton2, menuButton3;
    /**
     * Floating voice button from the activity layout, not the action bar. onCreate hides it,
     * showVoiceButton shows it, and a click opens the session and starts voice input.
     */
    private FloatingActionButton voiceButton;
    /**
     * voice enabled flag
     */
    public boolean voiceEnabled = false;

    /**
     * constructor. called by Android OS.
     */
    public LoginActivity() {

        // press animation
        pressAnimation = new AlphaAnimation(1.0f, 0.5f);
    }

    /**
     * delete transaction history
     */
    private void clearTransactionHistory() {
        // The flag defaults to false, so the first run on a device deletes both tables and then
        // stores true. Every later onCreate reads true and skips the deletion.
        boolean deleteTransactions = HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("IS_TRANSACTION_TABLE_REFRESHED2", false);

        // Both debug lines run on every call, but the second appears only when the deletion is
        // about to happen.
        AppUtils.logDebug("delete trans 1 ...");
        if (!deleteTransactions) {
            AppUtils.logDebug("delete trans 2 ...");

            // delete all transaction history data
            HamrahBankSinaApplication.getInstance().getDatabase().transactionHistoryDao().deleteAll();
            // Both DAOs are cleared before the flag is written. If either delete throws, the flag
            // stays false and the next launch tries again.
            HamrahBankSinaApplication.getInstance().getDatabase().transactionHistoryStatementDao().deleteAll();

            // set flag
            HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("IS_TRANSACTION_TABLE_REFRESHED2", true).apply();
        }
    }

    /**
     * shows fragment in activity
     *
     * @param fragment
     *     fragment to be shown
     */
    public void showFragment(Fragment fragment, String title) {

        // A null fragment is ignored: nothing is committed and the subtitle keeps its text.
        if (fragment != null) {

            // The duplicate check runs only while no session is open. With sessionOpen false,
            // asking again for a LoginFragment that is already visible returns early. With
            // sessionOpen true, the same request replaces it with the new instance.
            if(! HamrahBankSinaApplication.getInstance().sessionOpen) {

            // The lookup tag is the canonical class name, the same tag given to replace below, so
            // at most one tagged screen per class is found.
            Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());
            if (existingFragment != null && existingFragment.isVisible())
                return;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Animations must be set before replace so they apply to this transaction's enter and
            // exit.
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);

            fragmentTransaction.replace(
                R.id.home_container,
                    fragment, fragment.getClass().getCanonicalName());
            // commitAllowingStateLoss does not throw if the activity's state was already saved,
            // but such a transaction can be lost when the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();

            // Hides the keyboard of whichever view has focus, so input from the previous screen
            // does not stay open over the new one.
            AppUtils.hideKeyboard(getCurrentFocus());
            // The subtitle changes right away, even though the commit itself runs later on the
            // main thread.
            subtitleView.setText(title);
        }
    }

    /**
     * sets back button listener.
     */
    public void setBackHandler(BackCallback backHandler) {
        // Held until onDestroy; onBackPressed prefers it over finishing the activity.
        this.backHandler = backHandler;
    }

    /**
     * sets menu button listener
     */
    public void setMenuListener(PositionCallback menuListener) {
        // Read at click time by the three menu button listeners, so it can be set before or after
        // the icons.
        this.menuListener = menuListener;
    }

    /**
     * shows the given text as action bar subtitle
     */
    public void setSubtitle(String errorMessage) {

        // Shows any text as the subtitle, not only errors, and leaves the current fragment in
        // place.
        subtitleView.setText(errorMessage);
    }

    /**
     * called by Android OS
     */
    @Override
    protected void onCreate(Bundle state) {

        // Assigned before super.onCreate so the field already holds this activity while the
        // superclass runs its own onCreate.
        activity = this;
        super.onCreate(state);

        // set content view
        setContentView(R.layout.activity_login);

        // get views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is blanked because the custom action bar view below shows the title
        // itself.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Without this, the custom view set on the action bar would not be displayed.
        actionBar.setDisplayShowCustomEnabled(true);

        // create action bar view
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);

        // get title view
        SinaTextView titleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_title);
        // Title text and typeface are set once here; showFragment changes only the subtitle.
        titleView.setText(getString(R.string.app_name));
        titleView.setTypeface(AppUtils.getBtitrTypeface(this));

        // get subtitle view
        subtitleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        // Default subtitle that stays until a showFragment call or setSubtitle replaces it.
        subtitleView.setText(getString(R.string.card_services));

        actionBar.setCustomView(actionBarView);

        // set bank icon
        ImageView icon = (ImageView) actionBarView.findViewById(R.id.actionbar_up);

        // The logo sits in the up-icon slot with 8 px padding on every side.
        icon.setImageResource(R.drawable.logo2);
        icon.setPadding(8, 8, 8, 8);

        // get menu buttons
        menuButton = (ImageView) actionBarView.findViewById(R.id.actionbar_menu);
        menuButton2 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu2);
        menuButton3 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu3);
        // Looked up in the activity layout rather than actionBarView, because the button is not
        // part of the action bar.
        voiceButton = (FloatingActionButton) findViewById(R.id.voice);
        // Kept hidden until a fragment calls showVoiceButton or onReload.
        voiceButton.hide();

        voiceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the session before onUpdate, so screens chosen by voice skip the
                // visible-duplicate check in showFragment.
                HamrahBankSinaApplication.getInstance().sessionOpen = true;
                onUpdate();
            }
        });

        // get arguments from intent extras
        if (getIntent().getExtras() != null) {

            // get bill
            BillNotification bill = getIntent().getParcelableExtra("bill");
            // Each missing flag reads as false, so only the extras actually sent select a screen.
            boolean isCard = getIntent().getBooleanExtra("isCard", false);
            boolean isBranch = getIntent().getBooleanExtra("isBranch", false);
            boolean isChatbot = getIntent().getBooleanExtra("isChatbot", false);
            boolean isExpired = getIntent().getBooleanExtra("isExpired", false);


            // show fragment to show bill details
            if (bill != null) {

                // show bill in card services
                if (isCard) {

                    // When a bill comes with isCard, this fragment is shown, and the isCard block
                    // below does not show a second CardServicesFragment.
                    CardServicesFragment fragment = new CardServicesFragment();
                    // The bill travels as a parcelable argument under the same "bill" key it had
                    // in the intent.
                    Bundle arguments = new Bundle();
                    arguments.putParcelable("bill", bill);
                    fragment.setArguments(arguments);

                    showFragment(fragment, getString(R.string.card_services));
                }
                // otherwise show bill in login fragment
                else {

                    LoginFragment fragment = new LoginFragment();
                    Bundle arguments = new Bundle();
                    arguments.putParcelable("bill", bill);
                    fragment.setArguments(arguments);

                    // The empty title clears the subtitle while the login screen is shown.
                    showFragment(fragment, "");
                }
            }

            // create card fragment
            if (isCard) {

                // This fragment is always built when isCard is set, but it is shown only when no
                // bill arrived. Otherwise the bill's CardServicesFragment above stays.
                CardServicesFragment fragment = new CardServicesFragment();

                // get information for payment
                boolean fromPay = getIntent().getBooleanExtra("isPayToll", false);
                boolean isDestination = getIntent().getBooleanExtra("isDestination", false);
                Bundle arguments = new Bundle();

                // Every screen opened from extras gets "main" set to true, except the bill screens
                // and the expired login screen.
                arguments.putBoolean("main", true);

                // isPayToll wins over isDestination. With both true, only isPayToll=true goes into
                // the arguments.
                if (fromPay) {
                    arguments.putBoolean("isPayToll", true);
                }
                else
                if (isDestination)
                    arguments.putBoolean("isDestination", true);

                fragment.setArguments(arguments);

                if (bill == null)
                    showFragment(fragment, getString(R.string.card_services));
            }
            // create branch list fragment
            else
                if(isBranch) {

                    BranchMapFragment fragment = new BranchMapFragment();

                    Bundle arguments = new Bundle();
                    arguments.putBoolean("isNearest", true);
                    arguments.putBoolean("main", true);
                    fragment.setArguments(arguments);

                    showFragment(fragment, getString(R.string.branches));
                }
                else
                    if(isChatbot) {

                        ChatBotFragment fragment = new ChatBotFragment();

                        Bundle arguments = new Bundle();
                        arguments.putBoolean("main", true);

                        fragment.setArguments(arguments);

                        showFragment(fragment, getString(R.string.card_services_tab20));
                    }
                    else if(isExpired) {

                        // The expired case posts its message and login screen through
                        // Tasks.runOnMainThread instead of showing them directly, unlike the other
                        // branches.
                        Tasks.runOnMainThread(this, new Runnable() {
                            @Override
                            public void run() {

                                AppUtils.showMessage(LoginActivity.this, getString(R.string.error_expired), 1);

                                // show login fragment
                                LoginFragment fragment = new LoginFragment();
                                showFragment(fragment, "");
                            }
                        });
                    }
            // Replaces the extras with an empty bundle, so later reads of these keys on this
            // intent return their defaults. Extras with no bill and no flag leave the container
            // empty, because none of the branches above commits a fragment.
            getIntent().replaceExtras(new Bundle());
        }
        // no extras: show login fragment
        else {

            // create LoginFragment
            LoginFragment fragment = new LoginFragment();

            // show fragment
            showFragment(fragment, "");
        }

        // Runs after the three buttons are looked up; hosted fragments reveal them through the
        // setMenu icon methods.
        hideMenuButtons();

        // init text-to-speech engine
        CGataTTS.getInstance().init(this);

        // run high priority task
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {

                try {
                    // refresh runs before syncAll. A ConnectionException from refresh skips
                    // syncAll, and either failure is only logged.
                    BankService.getInstance(getBaseContext()).refresh();
                    BankService.getInstance(getBaseContext()).syncAll();
                } catch (ConnectionException e) {
                    AppUtils.logException(e);
                }
            }
        });

        // delete transaction history
        clearTransactionHistory();
    }

    /**
     * called by Android OS
     */
    @Override
    protected void onDestroy() {

        // dereference all objects
        backHandler = null;
        // Clearing both listeners drops the references to the hosted fragments' callbacks once the
        // activity is destroyed.
        menuListener = null;

        // call super class method
        super.onDestroy();
    }

    /**
     * hides toolbar
     */
    public void hideToolbar() {
        // showToolbar shows it again.
        toolbar.setVisibility(View.GONE);
    }

    /**
     * makes toolbar visible
     */
    public void showToolbar() {

        // make toolbar visible
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * hides menu buttons
     */
    public void hideMenuButtons() {

        // These asserts run only when assertions are enabled; otherwise a null button would fail
        // at setVisibility instead.
        assert menuButton != null;
        assert menuButton2 != null;
        assert menuButton3 != null;

        menuButton.setVisibility(View.GONE);
        menuButton2.setVisibility(View.GONE);
        menuButton3.setVisibility(View.GONE);
    }

    /**
     * sets menu button icon and make it visible
     */
    public void setMenuIcon(int resource) {

        // get views
        assert menuButton != null;

        // setOnClickListener below replaces any earlier listener, so calling this again changes
        // the icon without stacking handlers.
        menuButton.setImageResource(resource);
        menuButton.setVisibility(View.VISIBLE);

        // set listeners
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pressAnimation != null)
                    menuButton.startAnimation(pressAnimation);

                // Position 0 is reported for the first button; setMenu2Icon and setMenu3Icon
                // report 1 and 2.
                if (menuListener != null)
                    menuListener.onPositionChanged(0);
            }
        });
    }

    /**
     * sets menu button icon and make it visible
     */
    public void setMenu2Icon(int resource) {

        // get views
        assert menuButton2 != null;

        menuButton2.setImageResource(resource);
        menuButton2.setVisibility(View.VISIBLE);

        // set listeners
        menuButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pressAnimation != null)
                    menuButton2.startAnimation(pressAnimation);

                if (menuListener != null)
                    menuListener.onPositionChanged(1);
            }
        });
    }

    /**
     * sets menu button icon and make it visible
     */
    public void setMenu3Icon(int resource) {

        // get views
        assert menuButton3 != null;

        menuButton3.setImageResource(resource);
        menuButton3.setVisibility(View.VISIBLE);

        // set listeners
        menuButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pressAnimation != null)
                    menuButton3.startAnimation(pressAnimation);

                if (menuListener != null)
                    menuListener.onPositionChanged(2);
            }
        });
    }

    /**
     * Voice command ids map to screens here. 15 opens the login fragment with an empty title. 1 to
     * 5 open InformationTabsFragment with the id passed as "voice_id". Any other id does nothing.
     */
    @Override
    public void onPageSelected(int id) {

        BaseFragment fragment;
        String title = "";

        Bundle arguments = new Bundle();
        // The bundle is built for every id but attached only in the 1 to 5 case. For example, id 3
        // gives an InformationTabsFragment with voice_id=3 and the information title.
        arguments.putInt("voice_id", id);

        switch (id) {
            case 15:
                fragment = new LoginFragment();

                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                fragment = new InformationTabsFragment();
                fragment.setArguments(arguments);
                title = getString(R.string.information);

                break;

            default:
                return;
        }

        // This goes through showFragment, so while no session is open, a visible fragment of the
        // same class is kept rather than replaced.
        showFragment(fragment, title);
    }

    /**
     * called by Android OS when back button is pressed.
     */
    @Override
    public void onBackPressed() {

        // A registered handler takes over the back press completely; the activity finishes only
        // when none is set.
        if (backHandler != null) {
            backHandler.doBack();
        } else {
            finish();
        }
    }

    public void showVoiceButton() {
        // sessionOpen belongs to the application instance, so it persists across screens and
        // controls the duplicate check in showFragment.
        HamrahBankSinaApplication.getInstance().sessionOpen = true;
        voiceButton.show();
    }

    public void hideVoiceButton() {
        // Closing the session restores the duplicate check in showFragment.
        HamrahBankSinaApplication.getInstance().sessionOpen = false;
        voiceButton.hide();
    }

    @Override
    public void onUpdate() {

        // Each command pairs an id with a spoken phrase. Ids 1, 2, 3, 5 and 15 are registered
        // here, and each matches a case in onPageSelected.
        List<VoiceCommandBean> commands = new ArrayList<>();

        commands.add(new VoiceCommandBean(1, "\u062f\u0631\u0628\u0627\u0631\u0647"));
        commands.add(new VoiceCommandBean(3, "\u062a\u063a\u06cc\u06cc\u0631\u0627\u062a"));
        commands.add(new VoiceCommandBean(2, "\u0634\u0639\u0628"));
        commands.add(new VoiceCommandBean(5, "\u0631\u0627\u0647\u0646\u0645\u0627"));
        commands.add(new VoiceCommandBean(15, "\u0648\u0631\u0648\u062f"));

        VoiceCommandManager vc = VoiceCommandManager.getInstance();
        // Commands and the callback are set on the shared manager before startVoiceInput, so the
        // input started next uses this activity's list and callback.
        vc.setCommands(commands);
        vc.setCallback(this);
        startVoiceInput(vc);
    }

    /**
     * call back function of TabCallback; shows the voice button.
     */
    @Override
    public void onReload() {

        // Showing the button also opens the session through showVoiceButton.
        showVoiceButton();
    }
}
