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
    static void requestCameraPermission(SayyadChequeRecordFragment activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity.getActivity(), CAMERA_PERMISSIONS)) {
            activity.openBarcodeScanner();
        } else {
            // Request the camera permission from the user.
            activity.requestPermissions(CAMERA_PERMISSIONS, 0x12);
        }
    }

    /**
     * Callback from the fragment when the permission request has completed.
     */
    static void handlePermissionResult(
            SayyadChequeRecordFragment activity, int requestCode, int[] grantResults) {
        // Ignore results of other requests
        if (requestCode != 0x12) {
            return;
        } else if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.openBarcodeScanner();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            activity.showPermissionDeniedDialog();
        } else {
            activity.showPermissionNeeded();
        }
    }
}
