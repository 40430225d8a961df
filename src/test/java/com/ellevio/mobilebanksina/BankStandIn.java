package com.ellevio.mobilebanksina;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import bankstandin.BankServer;
import keystorestandin.AndroidKeyStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the bank stand-in (stubs/bank) once in the test JVM and drives the app's screens against
 * it: the launcher activity as the OS starts it, typing into the real fields, clicking the real
 * buttons, and waiting while the app's background tasks talk to the server.
 */
public final class BankStandIn {

    /**
     * The customer of stubs/bank/bank.json.
     */
    public static final String USERNAME = "reza.karimi";
    public static final String PASSWORD = "Baran#7391";
    public static final String MOBILE = "09121234567";
    public static final String NATIONAL_CODE = "0012345679";
    public static final String CUSTOMER_NUMBER = "3618140025";

    private BankStandIn() {
    }

    /**
     * Starts the stand-in (and installs the device key store the app's secure storage needs).
     */
    public static void start() {
        AndroidKeyStoreStandIn.install();
        try {
            BankServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("bank stand-in did not start", e);
        }
    }

    public static SharedPreferences prefs() {
        return HamrahBankSinaApplication.getInstance().getSecurePreferences();
    }

    /**
     * Runs the main looper (advancing its clock) until the condition holds; fails after 30 s.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 30, condition);
    }

    public static void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The login screen as the launcher starts it (MAIN/LAUNCHER intent of the manifest).
     */
    public static ActivityController<LoginActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, main).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * The login screen of a device that already passed the Shahkar check.
     */
    public static LoginActivity launchVerified() {
        prefs().edit().putBoolean("FIRST_TIME_FOR_SHAHKAR", false).commit();
        return launch().get();
    }

    /**
     * The last shown dialog that holds a view of this id, once it appears.
     */
    public static Dialog dialogWith(final int viewId) {
        final Dialog[] found = new Dialog[1];
        waitFor("a dialog with view " + viewId, () -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
                    found[0] = dialogs.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static void type(SinaEditTextView field, String text) {
        field.getEditText().setText(text);
    }

    public static void click(View button) {
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The error shown on a field, "" when none.
     */
    public static String error(SinaEditTextView field) {
        return field.getEditText().getError() == null ? "" : field.getEditText().getError().toString();
    }

    /**
     * Waits for a message the app shows in a toast or a message dialog.
     */
    public static void waitForMessage(String message) {
        try {
            waitFor("the message " + message, () -> messages().contains(message));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + messages());
        }
    }

    /**
     * The texts of the toasts and dialogs shown so far (the app shows long messages in a dialog).
     */
    public static String messages() {
        StringBuilder out = new StringBuilder();
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.append(toast.getView() == null ? "" : texts(toast.getView()));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            out.append(texts(dialog.getWindow().getDecorView()));
        }
        return out.toString();
    }

    /**
     * The texts of the visible views under root, one a line.
     */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    /**
     * The texts of a list's rows as its adapter makes them.
     */
    public static String rows(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /**
     * The texts of a recycler's rows as its adapter binds them.
     */
    public static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.append(texts(holder.itemView));
        }
        return out.toString();
    }

    /**
     * The first fragment of this class shown in the activity, among the children too, once its
     * view is made.
     */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        final Fragment[] found = new Fragment[1];
        waitFor("the screen " + type.getSimpleName(), () -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
            Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Types the credentials on the login screen and presses the login button.
     */
    public static void submitLogin(Activity login, String username, String password) {
        type((SinaEditTextView) login.findViewById(R.id.usernameEdittext), username);
        type((SinaEditTextView) login.findViewById(R.id.passwordEdittext), password);
        click(login.findViewById(R.id.loginButton));
    }

    /**
     * Answers the security ticket dialog of a device's first login with the code the bank sent.
     */
    public static void answerSecurityTicket() {
        Dialog ticket = dialogWith(R.id.count_down_text);
        type((SinaEditTextView) ticket.findViewById(R.id.mobile), BankServer.lastSms(MOBILE));
        click(ticket.findViewById(R.id.exitYes));
    }

    /**
     * The main screen the login screen started, once it has.
     */
    public static ActivityController<MainActivity> mainScreen(Activity login) {
        Intent next = started(login, MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * The intent by which the activity started one of this class, once it has (other intents it
     * started, such as permission requests, are passed over).
     */
    public static Intent started(Activity activity, Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        waitFor("the start of " + type.getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Logs the customer in from a fresh launch through the security ticket and waits for the main
     * screen's first sync to end.
     */
    public static ActivityController<MainActivity> logIn() {
        LoginActivity login = launchVerified();
        submitLogin(login, USERNAME, PASSWORD);
        answerSecurityTicket();
        ActivityController<MainActivity> main = mainScreen(login);
        waitFor("the first sync", () -> !prefs().getBoolean("FIRST_TIME", true));
        return main;
    }

    /**
     * Clicks the navigation drawer item with this title.
     */
    public static void openFromDrawer(Activity main, int titleRes) {
        clickListItem(main, main.getString(titleRes));
    }

    /**
     * Clicks the first row showing this text in a list of the activity's screen.
     */
    public static void clickListItem(Activity activity, String text) {
        if (!clickListItem(activity.getWindow().getDecorView(), text)) {
            throw new AssertionError("no list row " + text);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static boolean clickListItem(View view, String text) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                    shadowOf(list).performItemClick(i);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickListItem(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static SinaButton button(Dialog dialog, int id) {
        return (SinaButton) dialog.findViewById(id);
    }
}
