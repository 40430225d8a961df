/*
 * Runs the dashboard's camera permission flow. requestCameraPermission opens the barcode scanner
 * at once when the camera permission is already held, and otherwise asks for it with request code
 * 9. handlePermissionResult receives the fragment's permission callback: it opens the scanner when
 * the permission is granted, or chooses between the denied and rationale messages when it is
 * refused.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class DashboardPermissions {

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    static void requestCameraPermission(DashboardFragment dashboardFragment) {
        if (PermissionUtils.hasSelfPermissions(dashboardFragment.getActivity(), CAMERA_PERMISSIONS)) {
            dashboardFragment.openBarcodeScanner();
        } else {
            dashboardFragment.requestPermissions(CAMERA_PERMISSIONS, 9);
        }

    }

    static void handlePermissionResult(DashboardFragment dashboardFragment, int requestCode, int[] grantResults) {


        // Results for any other request code are ignored, so this value must match the code passed
        // to requestPermissions above.
        if (requestCode == 9) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                dashboardFragment.openBarcodeScanner();
            } else {
                // A denial with no rationale to show leads to showPermissionDenied. Otherwise the
                // rationale is shown.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(dashboardFragment, CAMERA_PERMISSIONS)) {
                    dashboardFragment.showPermissionDenied();
                } else {
                    dashboardFragment.showPermissionRationale();
                }
            }
        }

    }

}
