/*
 * Checks the storage write permission before the bill PDF dialog opens, and maps the user's answer
 * to one of three fragment callbacks.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

// Storage permission handling for the PDF export of BillLogFragment
final class BillLogPermissions {
    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * If the permission is already granted, the dialog opens at once; otherwise the request uses
     * code 21, which handlePermissionResult must match.
     */
    static void requestStoragePermission(BillLogFragment billLogFragment) {
        if (PermissionUtils.hasSelfPermissions(billLogFragment.getActivity(), storagePermissions)) {
            billLogFragment.showPdfDialog();
            return;
        }

        billLogFragment.requestPermissions(storagePermissions, 21);
    }

    /**
     * A grant opens the dialog; a denial with the rationale check false goes to
     * showPermissionDenied, and any other denial goes to showPermissionNeeded.
     */
    static void handlePermissionResult(BillLogFragment billLogFragment, int requestCode,
                                       int[] grantResults) {
        if (requestCode == 21) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                billLogFragment.showPdfDialog();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(billLogFragment, storagePermissions)) {
                billLogFragment.showPermissionDenied();
            } else {
                billLogFragment.showPermissionNeeded();
            }
        }
    }
}
