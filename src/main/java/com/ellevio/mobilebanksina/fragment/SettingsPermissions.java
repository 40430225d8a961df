/*
 * Checks and requests the RECEIVE_SMS runtime permission for SettingsFragment and calls its
 * toggleSmsReader once the permission is held. requestSmsPermission toggles at once when the
 * permission is already granted; otherwise it asks with request code 20.
 * onRequestPermissionsResult, given that code, toggles on a grant or tells the fragment whether
 * the denial is temporary or permanent.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class SettingsPermissions {

    private static final String[] smsPermissions = new String[]{
            Manifest.permission.RECEIVE_SMS
    };

    static void requestSmsPermission(SettingsFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), smsPermissions)) {
            fragment.toggleSmsReader();
            return;
        }

        // permission has not been granted yet. Request it directly.
        fragment.requestPermissions(smsPermissions, 20);
    }


    static void onRequestPermissionsResult(SettingsFragment fragment, int requestCode, int[] grantResults) {
        // Results carrying any other request code belong to other requests and are ignored.
        if (requestCode != 20) {
            return;
        }

        // verifyPermissions holds when the entries of grantResults are all grants.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            fragment.toggleSmsReader();
        } else {
            // denied permanently when no rationale may be shown any more
            if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, smsPermissions)) {
                fragment.showPermissionDenied();
            } else {
                fragment.showPermissionNeeded();
            }
        }
    }
}
