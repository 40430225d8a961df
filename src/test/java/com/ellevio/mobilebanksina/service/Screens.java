package com.ellevio.mobilebanksina.service;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Starts screens as the OS does and reads what they show: the texts of their views and of the
 * dialogs shown over them.
 */
final class Screens {

    private Screens() {
    }

    /**
     * The activity that the manifest's MAIN/LAUNCHER intent names, created, started and resumed.
     */
    static Activity launchLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        main.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Waits up to timeoutMillis for a shown dialog holding a view with exactly this text; null if
     * none came. It counts its naps: Robolectric's clock stands still while the thread sleeps.
     */
    static Dialog awaitDialogWithText(String text, long timeoutMillis) throws InterruptedException {
        for (long waited = 0; waited <= timeoutMillis; waited += 50) {
            ShadowLooper.idleMainLooper();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog dialog = shown.get(i);
                if (dialog.getWindow() != null && findText(dialog.getWindow().getDecorView(), text) != null) {
                    return dialog;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * The first visible TextView under root whose text is exactly text, or null.
     */
    static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * All the texts of the visible views under root, one a line.
     */
    static String texts(View root) {
        StringBuilder all = new StringBuilder();
        collect(root, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
