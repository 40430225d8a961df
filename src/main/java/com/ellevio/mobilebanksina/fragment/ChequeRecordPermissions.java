package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for SayyadChequeRecordFragment. Request code 0x12 ties each request to
 * its result.
 */
final class ChequeRecordPermissions {
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Check and request the camera permission.
     */
    static void requestCameraPermission(SayyadChequeRecordFragment fragment) {
        if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.openBarcodeScanner();
        } else {
            // Request the camera permission from the user.
            fragment.requestPermissions(CAMERA_PERMISSIONS, 0x12);
        }
    }

    /**
     * Callback from the fragment when the permission request has completed.
     */
    static void handlePermissionResult(
            SayyadChequeRecordFragment fragment, int requestCode, int[] grantResults) {
        // Ignore results of other requests
        if (requestCode != 0x12) {
            return;
        } else if (PermissionUtils.verifyPermissions(grantResults)) {
            fragment.openBarcodeScanner();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
            fragment.showPermissionDeniedDialog();
        } else {
            fragment.showPermissionNeeded();
        }
    }
}
