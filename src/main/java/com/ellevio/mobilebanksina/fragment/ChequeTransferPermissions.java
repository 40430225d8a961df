/*
 * Controls camera access for ChequeTransferInquiryFragment. requestCameraPermission calls
 * onCameraPermissionGranted at once when CAMERA is already held; otherwise it asks the system
 * using request code 17. The fragment must pass its permission result to handlePermissionResult,
 * which turns it into a granted, denied or never-ask-again callback.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;

final class ChequeTransferPermissions {
    private static final int RC_CAMERA_PERM = 17;

    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};

    static void requestCameraPermission(ChequeTransferInquiryFragment fragment) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), cameraPermissions)) {
            fragment.onCameraPermissionGranted();
        } else {
            fragment.requestPermissions(cameraPermissions, RC_CAMERA_PERM);
        }
    }

    static void handlePermissionResult(ChequeTransferInquiryFragment fragment, int requestCode, int[] grantResults) {
        // Results with any other request code are ignored, so a result meant for another request
        // on the same fragment triggers none of the camera callbacks.
        if (requestCode == RC_CAMERA_PERM) {
            // verifyPermissions checks every entry in grantResults, so a single denied entry takes
            // the denial branch.
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                fragment.onCameraPermissionGranted();
            } else {
                // no rationale to show means the user chose not to be asked again
                if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
                    fragment.onCameraPermissionNeverAskAgain();
                } else {
                    fragment.onCameraPermissionDenied();
                }
            }
        }
    }
}
