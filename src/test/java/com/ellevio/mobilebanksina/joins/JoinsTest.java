/*
 * Reaches screens through routes other than the main menus, building each started activity by
 * hand: started returns the intent a click recorded, and Robolectric.buildActivity with setup
 * brings it up. shown and waitForShown read the fragment in the home container and poll until it
 * has the wanted type and a view, which every test relies on after navigating. Routes covered
 * include dashboard notices leading into the login screen, the card-services chat, tabbed pagers,
 * the dashboard's toolbar and an expired session, and the username re-encryption that the
 * application's onCreate performs.
 */
package com.ellevio.mobilebanksina.joins;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.BankStandIn;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.adapter.ChatBotAdapter;
import com.ellevio.mobilebanksina.fragment.BillInquiryFormFragment;
import com.ellevio.mobilebanksina.fragment.BillTabsFragment;
import com.ellevio.mobilebanksina.fragment.CardServicesFragment;
import com.ellevio.mobilebanksina.fragment.InformationTabsFragment;
import com.ellevio.mobilebanksina.fragment.ChatBotFragment;
import com.ellevio.mobilebanksina.fragment.CommentFragment;
import com.ellevio.mobilebanksina.fragment.DashboardFragment;
import com.ellevio.mobilebanksina.fragment.DashboardSettingsFragment;
import com.ellevio.mobilebanksina.fragment.DashboardNotifFragment;
import com.ellevio.mobilebanksina.model.CardServiceBean;
import com.ellevio.mobilebanksina.model.ChatBot;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.CipherHelper;
import com.ellevio.mobilebanksina.utils.KeystoreEncryptor;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;

import net.idik.lib.cipher.so.CipherClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import bankstandin.BankServer;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parts of the app that only the joins reach: the card-services hub from the dashboard's notices,
 * its chat bot, the comment and bill-inquiry pages of their pagers, the dashboard's toolbar, the
 * expired-session message and the move of stored secrets to the keystore cipher at the app's start.
 */
public class JoinsTest extends BankTestCase {

    /**
     * The fragment the activity shows in its home container.
     */
    private static Fragment shown(FragmentActivity activity) {
        // Null when nothing has been placed in the container, which waitForShown's isInstance
        // check treats as not shown yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    private static <T extends Fragment> T waitForShown(FragmentActivity activity, Class<T> type) {
        // Polls until the container holds this type with a created view, then reads it again to
        // cast; the cast holds as long as nothing replaced the fragment in between.
        waitFor("the " + type.getSimpleName(), () -> type.isInstance(shown(activity)) && shown(activity).getView() != null);
        return type.cast(shown(activity));
    }

    /**
     * The login screen as the dashboard notice with this text starts it.
     */
    private LoginActivity openNotice(MainActivity main, int textRes) {
        DashboardFragment dashboard = waitForShown(main, DashboardFragment.class);
        String text = app.getString(textRes);
        // A one-element array lets the lambda hand the found page out, since locals it captures
        // must be effectively final.
        final DashboardNotifFragment[] notice = new DashboardNotifFragment[1];
        waitFor("the notice " + text, () -> {
            // The page list is read before the pager moves, so a page created by this move is only
            // found on a later poll.
            List<Fragment> pages = dashboard.getChildFragmentManager().getFragments();
            // Off-screen pages may have no view yet, so the pager is turned to the notice whose
            // description equals the text before the pages are searched.
            for (int i = 0; i < main.getDashboardNotifications().size(); i++) {
                if (main.getDashboardNotifications().get(i).getDesc().equals(text)) {
                    ((ViewPager) dashboard.getView().findViewById(R.id.notif_pager)).setCurrentItem(i);
                }
            }
            for (Fragment page : pages) {
                if (page instanceof DashboardNotifFragment && page.getView() != null
                        && texts(page.getView()).contains(text)) {
                    notice[0] = (DashboardNotifFragment) page;
                    return true;
                }
            }
            return false;
        });
        // The notice's detail button starts LoginActivity; idling the main looper after setup lets
        // the login screen place its first fragment before it is returned.
        click(notice[0].getView().findViewById(R.id.detail));
        Intent next = started(main, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return login;
    }

    @Test
    public void payTollNoticeOpensCardServicesHubBeforeLogin() {
        MainActivity main = logIn().get();
        LoginActivity login = openNotice(main, R.string.new_feature4);

        // The hub of card services, which need no login; it routes to the freeway tolls once this
        // device's card services are activated.
        CardServicesFragment hub = waitForShown(login, CardServicesFragment.class);
        // The isPayToll argument is what marks the hub as reached from the toll notice.
        assertTrue(hub.getArguments().getBoolean("isPayToll"));
        ListView rows = hub.getView().findViewById(R.id.listview);
        StringBuilder titles = new StringBuilder();
        // Titles are read from the adapter's items rather than from row views, so rows outside the
        // visible part of the list still count.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.append(((CardServiceBean) rows.getAdapter().getItem(i)).getTitle()).append('\n');
        }
        assertTrue(titles.toString(), titles.toString().contains(app.getString(R.string.card_services_tab17)));
        assertTrue(titles.toString(), titles.toString().contains(app.getString(R.string.card_services_tab20)));
    }

    @Test
    public void chatBotOfCardServicesHubAnswersThroughTheBank() {
        // Written with commit so the flag is already stored when the login activity below is
        // created.
        prefs().edit().putBoolean("FIRST_TIME_FOR_SHAHKAR", false).commit();
        // As the selected-destinations notice of the dashboard starts the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra("isCard", true).putExtra("isDestination", true)).setup().get();
        waitForShown(login, CardServicesFragment.class);

        // Tapping the row titled card_services_tab20 opens the chat bot in the same container.
        clickListItem(login, app.getString(R.string.card_services_tab20));
        ChatBotFragment chat = waitForShown(login, ChatBotFragment.class);
        ((EditText) chat.getView().findViewById(R.id.input)).setText("ساعت کاری شعب");
        click(chat.getView().findViewById(R.id.send));

        RecyclerView list = chat.getView().findViewById(R.id.listview);
        List<ChatBot> messages = ((ChatBotAdapter) list.getAdapter()).getItems();
        // The wait reads this list on each poll and expects two items: the sent question first,
        // then the bot's reply.
        waitFor("the bot's answer", () -> messages.size() == 2);
        assertEquals("ساعت کاری شعب", messages.get(0).getMessage());
        // Only the start of the reply is checked, enough to tell it came from the bank rather than
        // being the question echoed.
        assertTrue(messages.get(1).getMessage(), messages.get(1).getMessage().startsWith("شعب بانک شنبه تا چهارشنبه"));
    }

    @Test
    public void pagersShowCommentAndBillInquiryPages() {
        // As on a device without the store's install service, which ARCore's availability check
        // binds to (Robolectric would connect it with no binder).
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
        LoginActivity login = launchVerified();
        click(login.findViewById(R.id.information));
        InformationTabsFragment information = waitForShown(login, InformationTabsFragment.class);
        TabLayout tabs = information.getView().findViewById(R.id.tabs);
        // Five tabs, with the comment page last at index 4.
        assertEquals(5, tabs.getTabCount());
        assertEquals(app.getString(R.string.comment), tabs.getTabAt(4).getText().toString());
        tabs.getTabAt(4).select();
        ShadowLooper.idleMainLooper();
        // Selecting a tab only schedules the page change, so the looper is idled and the wait
        // requires a created comment fragment whose view is actually shown, not merely kept by the
        // pager.
        waitFor("the comment page", () -> information.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CommentFragment && f.getView() != null && f.getView().isShown()));

        // A fresh login gives a MainActivity for the bill route, separate from the login screen
        // used above.
        MainActivity main = logIn().get();
        // The voice command "قبض" opens the bill tabs.
        main.onPageSelected(12);
        BillTabsFragment bills = waitForShown(main, BillTabsFragment.class);
        TabLayout billTabs = bills.getView().findViewById(R.id.tabs);
        // The inquiry page is the third tab, index 2.
        assertEquals(app.getString(R.string.inquiry), billTabs.getTabAt(2).getText().toString());
        billTabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        waitFor("the bill inquiry form", () -> bills.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BillInquiryFormFragment && f.getView() != null && f.getView().isShown()));
    }

    @Test
    public void dashboardToolbarRefreshesAndOpensSettingsAndAnExpiredSessionReturnsToLogin() throws Exception {
        MainActivity main = logIn().get();
        waitForShown(main, DashboardFragment.class);

        // On the dashboard the second icon opens settings and the first refreshes; back must bring
        // the dashboard in again before the refresh icon is used.
        click(main.findViewById(R.id.actionbar_menu2));
        waitForShown(main, DashboardSettingsFragment.class);
        main.onBackPressed();
        waitForShown(main, DashboardFragment.class);

        // The refresh icon reloads from the bank; after the session stood idle too long the bank
        // refuses and the login screen opens with the expired-session message.
        String session = BankService.getInstance(app).getSession();
        BankServer.bank().idleSession(session);
        // The icon can be hidden while the dashboard is being put back, so the click waits until
        // it shows.
        waitFor("the refresh icon", () -> main.findViewById(R.id.actionbar_menu).isShown());
        click(main.findViewById(R.id.actionbar_menu));
        Intent next = started(main, LoginActivity.class);
        // The refused refresh starts LoginActivity with isExpired set; building that activity is
        // what shows the expired-session message.
        assertTrue(next.getBooleanExtra("isExpired", false));
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        waitForMessage(app.getString(R.string.error_expired));
    }

    @Test
    public void appStartMovesStoredUsernameToKeystoreCipher() throws Exception {
        // The legacy value is built in two steps: the library's db key is encrypted with the
        // device key to make the AES key, and the username is then encrypted with that key.
        String key = AppUtils.encryptWithDeviceKey(CipherClient.db_key());
        String legacy = CipherHelper.encryptAes(key, USERNAME);
        // As an installation of the old version left it: a legacy AES value, no migration flag.
        prefs().edit().remove("SHOULD_MIGRATE_ENCRYPTION_FOR_MB").putString("BANK_USERNAME", legacy).commit();

        // The app's next start (Picasso's singleton may be set once per process).
        clearPicasso();
        ((HamrahBankSinaApplication) app).onCreate();

        // After onCreate the value must differ from the legacy one, decrypt with KeystoreEncryptor
        // to the username, and the migration flag must read false; its default of true makes a
        // missing flag fail.
        String stored = prefs().getString("BANK_USERNAME", "");
        assertNotEquals(legacy, stored);
        assertEquals(USERNAME, new KeystoreEncryptor(app).decrypt(stored));
        assertFalse(prefs().getBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_MB", true));
        // The login screen must still fill in the username from the re-encrypted value.
        LoginActivity login = launchVerified();
        assertEquals(USERNAME, ((SinaEditTextView) login.findViewById(R.id.usernameEdittext)).getText());
    }
}
