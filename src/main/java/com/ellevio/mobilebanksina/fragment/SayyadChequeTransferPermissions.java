/*
 * Asks for the camera permission on behalf of the cheque transfer screen. It opens the barcode
 * scanner when the permission is granted, and otherwise shows a message or the denied-permission
 * notice.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

/**
 * Helper to ask camera permission.
 */

final class SayyadChequeTransferPermissions {
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    static void requestCamera(SayyadChequeTransferFragment fragment) {
        if (!PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 19);
        } else {
            fragment.openBarcodeScanner();
        }
    }

    static void onCameraPermissionResult(SayyadChequeTransferFragment fragment, int requestCode, int[] results) {
        if (requestCode == 19) {
            if (PermissionUtils.verifyPermissions(results)) {
                fragment.openBarcodeScanner();
            } else {

                // No rationale to show after a denial means the permission was refused for good,
                // so the user is sent toward the settings notice instead.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                    fragment.showPermissionSettings();
                } else {
                    fragment.showPermissionNeeded();
                }
            }
        }
    }
}
