package com.ellevio.mobilebanksina.bills;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.BankStandIn;
import com.ellevio.mobilebanksina.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Finds the bill and charge screens' fragments, rows and tabs, and opens the card services
 * (before login).
 */
final class BillScreens {

    private BillScreens() {
    }

    /**
     * Clicks the view of this id in the laid-out row of the recycler list that shows the text.
     */
    static void clickInRow(RecyclerView list, String text, int viewId) {
        final View[] row = new View[1];
        BankStandIn.waitFor("a row with " + text, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                if (BankStandIn.texts(list.getChildAt(i)).contains(text)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        row[0].findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * The activity of this class that the given one started, built and shown.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        T activity = Robolectric.buildActivity(type, BankStandIn.started(from, type)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The card services (before login) of a device already activated for them, opened as the
     * app's card-service notifications open them: the login screen with isCard.
     */
    static LoginActivity cardServices() {
        BankStandIn.prefs().edit().putBoolean("FIRST_TIME_FOR_SHAHKAR", false)
                .putString("CARD_SERVICE_TOKEN3", "bills-test-device").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isCard", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /**
     * Selects the tab of this title in the screen's tab bar.
     */
    static void clickTab(Activity activity, String title) {
        TabLayout tabs = tabLayout(activity.getWindow().getDecorView());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static TabLayout tabLayout(View view) {
        if (view instanceof TabLayout && view.isShown()) {
            return (TabLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabLayout found = tabLayout(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Presses back on the screen and lets it show what back leads to.
     */
    static void back(Activity activity) {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets the main looper run what the last change posted.
     */
    static void settle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
