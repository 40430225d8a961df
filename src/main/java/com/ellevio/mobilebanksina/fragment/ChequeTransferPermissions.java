package com.ellevio.mobilebanksina.fragment;

import android.Manifest;

final class ChequeTransferPermissions {
    /**
     * Request code 17 links the result back to this flow. The receiver inquiry uses 16, and
     * results with any other code are ignored.
     */
    private static final int RC_CAMERA_PERM = 17;

    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};

    /**
     * Skips the system dialog when the permission is already held.
     */
    static void requestCameraPermission(ChequeTransferInquiryFragment fragment) {
        if (d.a.a_2.a(fragment.getActivity(), cameraPermissions)) {
            fragment.onCameraPermissionGranted();
        } else {
            fragment.requestPermissions(cameraPermissions, RC_CAMERA_PERM);
        }
    }

    static void handlePermissionResult(ChequeTransferInquiryFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == RC_CAMERA_PERM) {
            if (d.a.a_2.a(grantResults)) {
                fragment.onCameraPermissionGranted();
            } else {
                // no rationale to show means the user chose not to be asked again
                if (!d.a.a_2.a(fragment, cameraPermissions)) {
                    fragment.onCameraPermissionNeverAskAgain();
                } else {
                    fragment.onCameraPermissionDenied();
                }
            }
        }
    }
}
