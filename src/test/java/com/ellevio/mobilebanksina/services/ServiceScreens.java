package com.ellevio.mobilebanksina.services;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.fragment.BranchMapFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.ellevio.mobilebanksina.BankStandIn.fragment;
import static com.ellevio.mobilebanksina.BankStandIn.texts;
import static com.ellevio.mobilebanksina.BankStandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finds the service screens' fragments and rows, taps inside rows of lists that are not
 * AdapterViews, and plays the device's part for the branch map: its position and the location
 * permission.
 */
final class ServiceScreens {

    private ServiceScreens() {
    }

    /**
     * The innermost visible view under root whose texts hold every one of these texts and that
     * holds a view of the id, once there is one.
     */
    static View row(View root, int id, String... contains) {
        final View[] found = new View[1];
        waitFor("a row with " + String.join(", ", contains), () -> (found[0] = findRow(root, id, contains)) != null);
        return found[0];
    }

    private static View findRow(View view, int id, String[] contains) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = findRow(((ViewGroup) view).getChildAt(i), id, contains);
                if (inner != null) {
                    return inner;
                }
            }
        }
        String text = texts(view);
        for (String part : contains) {
            if (!text.contains(part)) {
                return null;
            }
        }
        return view.findViewById(id) != null ? view : null;
    }

    /**
     * Taps the view of this id inside the row that shows these texts.
     */
    static void tapInRow(View root, int id, String... contains) {
        row(root, id, contains).findViewById(id).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * The visible text view under root showing exactly this text, once there is one.
     */
    static View label(View root, String text) {
        final View[] found = new View[1];
        waitFor("the label " + text, () -> (found[0] = findLabel(root, text)) != null);
        return found[0];
    }

    private static View findLabel(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findLabel(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The device's position: its GPS fix.
     */
    static void placeDevice(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /**
     * Taps the branch map's my-location button and gives the location permission it asks for.
     * This device has no Google Play services, so the map shows once the permission is given.
     */
    static void allowLocation(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        answerPermissions(activity, null);
        fragment(activity, BranchMapFragment.class).getView().findViewById(R.id.fab).performClick();
        answerPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Answers the permission requests the activity made, as the user does in the system's
     * dialog: this permission is given, any other refused.
     */
    private static void answerPermissions(FragmentActivity activity, String given) {
        ShadowActivity screen = shadowOf(activity);
        for (ShadowActivity.IntentForResult asked; (asked = screen.getNextStartedActivityForResult()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
                continue;
            }
            String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                results[i] = names[i].equals(given) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                if (names[i].equals(given)) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(given);
                }
            }
            screen.receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
    }
}
