/*
 * Checks and requests the camera permission for CardsFragment, opening the camera once it is held
 * and otherwise showing a denied or needed message. Request code 8 ties the request made in
 * requestCameraPermission to the result handled in onCameraPermissionResult.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.content.Context;

final class CardCameraPermissionHelper {
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    static void requestCameraPermission(CardsFragment fragment) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), CAMERA_PERMISSIONS)) fragment.openCamera();
        else fragment.requestPermissions(CAMERA_PERMISSIONS, 8);
    }

    static void onCameraPermissionResult(CardsFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 8) {
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) fragment.openCamera();
            else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) fragment.showPermissionDenied();
            else fragment.showPermissionNeeded();
        }
    }
}
