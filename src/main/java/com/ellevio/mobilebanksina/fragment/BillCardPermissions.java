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
  static void requestCameraPermission(BillCardFragment activity) {
    // The parameter is a fragment, and the permission is checked against its host activity.
    if(PermissionUtils.hasSelfPermissions(activity.getActivity(), PERMISSIONS)) {
      activity.openBarcodeScanner();
    }else{
      // Request code 1 must match the check in handlePermissionResult.
      activity.requestPermissions(PERMISSIONS,1);
    }
  }

  /**
   * Handles the result of the camera permission request.
   */
  static void handlePermissionResult(BillCardFragment activity, int requestCode, int[] grantResults)  {
      // Results for any other request code are ignored.
      if(requestCode==1){
          if (PermissionUtils.verifyPermissions(grantResults)) {
              activity.openBarcodeScanner();
          } else {
              if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
                  // Permission denied with checking "Do not ask again".
                  activity.showPermissionDenied();
              } else {
                  // Permission denied without checking "Do not ask again".
                 activity.showPermissionNeeded();
              }
          }
      }
  }
}
