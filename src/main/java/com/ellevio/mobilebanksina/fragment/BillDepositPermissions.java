/*
 * Checks the camera permission before the bill deposit scanner starts, and turns the permission
 * result into a scanner start or one of two denial messages. The fragment asks through
 * requestCameraPermission and must forward its permission result to onCameraPermissionResult.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

final class BillDepositPermissions {

    private static final int REQUEST_CAMERA_PERMISSION = 2;

    private final static String[] permissions = {Manifest.permission.CAMERA};

    static void requestCameraPermission(BillDepositFragment fragment) {
        if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), permissions)) {
            fragment.startScanner();
        } else {
            fragment.requestPermissions(permissions, REQUEST_CAMERA_PERMISSION);
        }
    }

    static void onCameraPermissionResult(BillDepositFragment fragment, int requestCode, int[] grantResults) {
        // Results for any other request code are ignored, so only the code sent in
        // requestCameraPermission is handled here.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.startScanner();
            } else {
                // When no rationale is offered after a denial, the user can only grant the
                // permission from the app settings.
                boolean openFromSettings = !PermissionUtils.shouldShowRequestPermissionRationale(fragment, permissions);
                if (openFromSettings) {
                    fragment.showPermissionDenied();
                } else {
                    fragment.showPermissionNeeded();
                }
            }
        }
    }

}
