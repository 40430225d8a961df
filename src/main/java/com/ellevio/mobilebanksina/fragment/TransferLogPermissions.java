/*
 * Checks and requests WRITE_EXTERNAL_STORAGE for the transfer log PDF export with request code 24,
 * and maps the outcome onto the fragment's dialog and message callbacks.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Storage permission helper for Transaction Log
 */
final class TransferLogPermissions {

    private static final String[] STORAGE_PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestExport(TransferLogFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), STORAGE_PERMISSION)) {
            target.showPdfDialog();
        } else {
            // The answer comes back through the fragment's onRequestPermissionsResult with this
            // same code.
            target.requestPermissions(STORAGE_PERMISSION, 24);
        }
    }

    static void handlePermissionResult(TransferLogFragment target, int requestCode, int[] grantResults) {
        if (requestCode == 24) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.showPdfDialog();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSION)) {
                target.showPermissionSettings();
            } else {
                target.showPermissionNeeded();
            }
        }
    }
}
