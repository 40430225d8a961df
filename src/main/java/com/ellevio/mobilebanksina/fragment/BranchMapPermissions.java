/*
 * Static helpers that either open BranchMapFragment's AR view at once or ask for the camera
 * permission and then route the answer: a grant opens the view, and a denial shows a message.
 */
package com.ellevio.mobilebanksina.fragment;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for the AR view of BranchMapFragment. Request code 3 links the request to
 * its result.
 */
final class BranchMapPermissions {
	private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};

	static void requestCameraPermission(BranchMapFragment fragment) {
		if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
			fragment.openArView();
		} else {
			fragment.requestPermissions(CAMERA_PERMISSIONS, 3);
		}
	}

	static void onCameraPermissionResult(BranchMapFragment fragment, int requestCode, int[] grantResults) {
		if (requestCode == 3) {
			if (PermissionUtils.verifyPermissions(grantResults)) {
				fragment.openArView();
			} else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
				fragment.showPermissionDenied();
			} else {
				fragment.showPermissionNeeded();
			}
		}
	}
}
