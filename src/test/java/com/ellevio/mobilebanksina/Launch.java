/*
 * Runs the app's start screen outside a device. It first asks the package manager which activity
 * answers a MAIN/LAUNCHER intent for the app's own package, then builds that activity through its
 * full start-up with that intent. After the posted work has run, it walks the window's view tree
 * and each dialog still on screen, and prints visible texts or hints. Output goes only to standard
 * out, and nothing is asserted.
 */
package com.ellevio.mobilebanksina;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The README's start command: starts the bank stand-in, launches the activity that the
 * manifest's MAIN/LAUNCHER intent names, as the OS would, and prints the texts of the views the
 * screen shows (its dialogs included).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        BankStandIn.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first matching activity is taken. If the manifest declares no launcher activity,
        // get(0) fails at once.
        String name = found.get(0).activityInfo.name;
        // Gives the intent an explicit component, so the activity is built with the same intent
        // that the OS would deliver to it.
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        // Runs the work the activity posted during start-up, such as dialogs or delayed views,
        // before the screen is read.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + name + " ==");
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shadow's list also keeps dialogs that have since been dismissed, so only those
            // still showing are printed.
            if (dialog.isShowing()) {
                System.out.println("== dialog ==");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void print(View view) {
        // A hidden or gone view ends the walk for its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints non-empty text. An empty TextView, which includes edit fields, prints its hint
        // instead when it has one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println(view.getClass().getSimpleName() + " (hint): " + ((TextView) view).getHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
