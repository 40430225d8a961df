package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.content.Context;

import d.a.a_2;

/**
 * Camera permission flow for AcceptRejectFragment. Request code 15 links requestCamera to
 * handlePermissionResult, so both must change together.
 */
final class CameraPermissionHelper4
{
    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    static void requestCamera(AcceptRejectFragment fragment)
    {
        if (a_2.a((Context) fragment.getActivity(), cameraPermissions))
        {
            fragment.openScanner();
        } else
        {
            fragment.requestPermissions(cameraPermissions, 15);
        }
    }

    static void handlePermissionResult(AcceptRejectFragment fragment,
                                       int requestCode, int[] grantResults)
    {
        // Results for any other request code are ignored.
        if (requestCode == 15)
        {
            if (a_2.a(grantResults))
                fragment.openScanner();
            else if (!a_2.a(fragment, cameraPermissions))
            {
                fragment.showPermissionSettingsHint();
            } else
            {
                fragment.showPermissionDenied();
            }
        }
    }
}
