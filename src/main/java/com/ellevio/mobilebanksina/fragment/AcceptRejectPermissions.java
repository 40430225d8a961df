/*
 * Checks the camera permission against the fragment's activity and opens the scanner at once if it
 * is held. Otherwise it asks through the fragment and later turns the answer into the scanner, a
 * settings hint or a plain notice.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for AcceptRejectFragment. Request code 15 links requestCamera to
 * handlePermissionResult, so both must change together.
 */
final class AcceptRejectPermissions
{
    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    static void requestCamera(AcceptRejectFragment fragment)
    {
        if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), cameraPermissions))
        {
            fragment.openScanner();
        } else
        {
            // Requested through the fragment, so the grant result is delivered to that fragment.
            fragment.requestPermissions(cameraPermissions, 15);
        }
    }

    static void handlePermissionResult(AcceptRejectFragment fragment,
                                       int requestCode, int[] grantResults)
    {
        // Results for any other request code are ignored.
        if (requestCode == 15)
        {
            if (PermissionUtils.verifyPermissions(grantResults))
                fragment.openScanner();
            else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions))
            {
                fragment.showPermissionSettingsHint();
            } else
            {
                fragment.showPermissionNeeded();
            }
        }
    }
}
