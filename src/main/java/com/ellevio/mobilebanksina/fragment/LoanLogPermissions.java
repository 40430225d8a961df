/*
 * Shows the loan PDF preview only once the storage write permission is held. checkAndExportPdf
 * shows it at once or requests the permission, and handlePermissionResult must then be handed the
 * outcome. On denial it chooses between the settings prompt and the permission-needed message.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Storage-permission flow for the loan PDF export. The request result comes back through
 * LoanLogFragment.onRequestPermissionsResult.
 */
final class LoanLogPermissions {

    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * handlePermissionResult acts only on results carrying this code and ignores all others.
     */
    private static final int REQUEST_STORAGE = 23;

    static void checkAndExportPdf(LoanLogFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermissions)) {
            fragment.showPdfPreview();
        } else {
            fragment.requestPermissions(storagePermissions, REQUEST_STORAGE);
        }
    }

    static void handlePermissionResult(LoanLogFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.showPdfPreview();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                // Reached on denial when no rationale should be shown, which Android reports once
                // the user has chosen not to be asked again.
                fragment.showPermissionSettings();
            } else {
                fragment.showPermissionNeeded();
            }
        }
    }
}
