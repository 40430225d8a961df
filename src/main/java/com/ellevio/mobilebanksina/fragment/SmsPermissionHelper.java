/*
 * Handles the RECEIVE_SMS permission for LoginFragment. If it is already held, the SMS code reader
 * is enabled at once. Otherwise a request is made with code 13, and the fragment must pass its
 * result to onSmsPermissionResult. That method enables the reader on grant. On denial it disables
 * further asking when no rationale should be shown, and otherwise shows a permission-needed
 * message.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class SmsPermissionHelper {

    static void requestSmsPermission(LoginFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), smsPermissions)) {
            fragment.enableSmsCodeReader();
        } else {
            // The request goes through the fragment, so the result arrives in its
            // onRequestPermissionsResult, which must forward it here.
            fragment.requestPermissions(smsPermissions, 13);
        }
    }

    static void onSmsPermissionResult(LoginFragment fragment, int requestCode, int[] grantResults) {
        // Results carrying other request codes are ignored, so 13 must match the code used in
        // requestSmsPermission.
        if (requestCode == 13) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.enableSmsCodeReader();
            } else {
                // User clicked Don't ask again
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, smsPermissions)) {
                    fragment.disableSmsCodeReaderAsk();
                } else {
                    fragment.showPermissionNeeded();
                }
            }
        }
    }

    /**
     * RECEIVE_SMS is the only permission checked and requested.
     */
    private static final String[] smsPermissions = {Manifest.permission.RECEIVE_SMS};
}
