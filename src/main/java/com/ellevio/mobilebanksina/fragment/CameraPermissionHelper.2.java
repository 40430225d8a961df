package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.content.Context;

/**
 * Handles the camera permission that the bill fragment's barcode scanner needs.
 */
final class CameraPermissionHelper {

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * The request and the result check share this code. Results with any other code are ignored.
     */
    private static final int CAMERA_REQUEST_CODE = 5;

    static void requestCameraPermission(final CardServiceBillFragment fragment) {
        if (d.a.a_2.a((Context) fragment.getActivity(), CAMERA_PERMISSIONS))
            fragment.openBarcodeScanner();
        else fragment.requestPermissions(CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
    }


    static void handlePermissionResult(CardServiceBillFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (d.a.a_2.a(grantResults)) fragment.openBarcodeScanner();
            else if (!d.a.a_2.a(fragment, CAMERA_PERMISSIONS)) fragment.showPermissionSettings();
            else fragment.showPermissionNeeded();
        }
    }
}
