package com.ellevio.mobilebanksina.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Helper to ask camera permission.
 */
final class BillCardPermissions {
  private static final String[] PERMISSIONS = {
          Manifest.permission.CAMERA
  };

  /**
   * Opens the scanner if the camera permission is granted, otherwise requests it.
   */
  static void requestCameraPermission(BillCardFragment fragment) {
    // The permission is checked against the fragment's host activity.
    if(PermissionUtils.hasSelfPermissions(fragment.getActivity(), PERMISSIONS)) {
      fragment.openBarcodeScanner();
    }else{
      // Request code 1 must match the check in handlePermissionResult.
      fragment.requestPermissions(PERMISSIONS,1);
    }
  }

  /**
   * Handles the result of the camera permission request.
   */
  static void handlePermissionResult(BillCardFragment fragment, int requestCode, int[] grantResults)  {
      // Results for any other request code are ignored.
      if(requestCode==1){
          if (PermissionUtils.verifyPermissions(grantResults)) {
              fragment.openBarcodeScanner();
          } else {
              if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSIONS)) {
                  // Permission denied with checking "Do not ask again".
                  fragment.showPermissionDenied();
              } else {
                  // Permission denied without checking "Do not ask again".
                 fragment.showPermissionNeeded();
              }
          }
      }
  }
}
