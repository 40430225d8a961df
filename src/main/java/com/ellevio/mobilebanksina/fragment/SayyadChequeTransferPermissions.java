package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

/**
 * Helper to ask camera permission.
 */

final class SayyadChequeTransferPermissions {
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    static void requestCamera(SayyadChequeTransferFragment activity) {
        if (!PermissionUtils.hasSelfPermissions((Context) activity.getActivity(), CAMERA_PERMISSIONS)) {
            // Code 19 must equal the one onCameraPermissionResult tests; results with other codes
            // are ignored there.
            activity.requestPermissions(CAMERA_PERMISSIONS, 19);
        } else {
            activity.openBarcodeScanner();
        }
    }

    static void onCameraPermissionResult(SayyadChequeTransferFragment activity, int requestCode, int[] results) {
        if (requestCode == 19) {
            if (PermissionUtils.verifyPermissions(results)) {
                activity.openBarcodeScanner();
            } else {

                // A refusal shows either the settings hint or a plain permission-needed message.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                    activity.showPermissionSettings();
                } else {
                    activity.showPermissionNeeded();
                }
            }
        }
    }
}
