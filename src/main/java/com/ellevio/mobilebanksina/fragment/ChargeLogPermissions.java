/*
 * Checks the storage write permission before the charge PDF dialog opens, and maps the user's
 * answer to one of three fragment callbacks.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

// Storage permission handling for the PDF export of ChargeLogFragment
final class ChargeLogPermissions {
    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * If the permission is already granted, the dialog opens at once; otherwise the request uses
     * code 22, which handlePermissionResult must match.
     */
    static void requestStoragePermission(ChargeLogFragment chargeLogFragment) {
        if (PermissionUtils.hasSelfPermissions(chargeLogFragment.getActivity(), storagePermissions)) {
            chargeLogFragment.showPdfDialog();
            return;
        }

        chargeLogFragment.requestPermissions(storagePermissions, 22);
    }

    /**
     * A grant opens the dialog; a denial with the rationale check false goes to
     * showPermissionDenied, and any other denial goes to showPermissionNeeded.
     */
    static void handlePermissionResult(ChargeLogFragment chargeLogFragment, int requestCode,
                                        int[] grantResults) {
        if (requestCode == 22) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                chargeLogFragment.showPdfDialog();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(chargeLogFragment, storagePermissions)) {
                chargeLogFragment.showPermissionDenied();
            } else {
                chargeLogFragment.showPermissionNeeded();
            }
        }
    }
}
