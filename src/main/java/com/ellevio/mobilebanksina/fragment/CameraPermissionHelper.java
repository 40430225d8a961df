package com.ellevio.mobilebanksina.fragment;

import static android.Manifest.permission.CAMERA;

import android.content.Context;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for CardServiceCardFragment. The request code 6 must match in both
 * methods, or a grant will not start the scan.
 * Also handles the camera permission that the bill fragment's barcode scanner needs.
 */
final class CameraPermissionHelper {

    private static final String[] CAMERA_PERMISSIONS = { CAMERA };

    /**
     * The bill fragment's request and result check share this code. Results with any other code
     * are ignored.
     */
    private static final int CAMERA_REQUEST_CODE = 5;

    // Helper to check the camera permission.
    static void checkCameraPermission(final CardServiceCardFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.startOcrScan();
        } else {
            // Requested through the fragment so the answer reaches its onRequestPermissionsResult,
            // which forwards it here.
            fragment.requestPermissions(CAMERA_PERMISSIONS, 6);
        }
    }

    // Helper to receive the result of the call to `requestPermissions`.
    static void handlePermissionResult(final CardServiceCardFragment fragment,
                                       final int requestCode,
                                       final int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == 6) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.startOcrScan();
            } else {
                // If we should show a rationale, its because the user denied it once before.
                // Show a notification letting them know that we need the permission.
                if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                    fragment.showPermissionNeeded();
                } else {
                    // The user checked the "never show this permission again" checkbox, we
                    // should offer to open settings.
                    fragment.showPermissionDenied();
                }
            }
        }
    }

    static void requestCameraPermission(final CardServiceBillFragment fragment) {
        if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), CAMERA_PERMISSIONS))
            fragment.openBarcodeScanner();
        else fragment.requestPermissions(CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
    }


    static void handlePermissionResult(CardServiceBillFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (PermissionUtils.verifyPermissions(grantResults)) fragment.openBarcodeScanner();
            else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) fragment.showPermissionSettings();
            else fragment.showPermissionNeeded();
        }
    }
}
