/*
 * Requests the external-storage write permission for DepositTransactionsFragment and acts on the
 * answer. It calls exportPdf when the permission is held and shows one of two messages otherwise.
 * requestStoragePermission starts the flow, and onPermissionResult handles the result that the
 * fragment forwards, matched by the request code both use.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestStoragePermission(DepositTransactionsFragment fragment) {
        if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), STORAGE_PERMISSIONS)) {
            fragment.exportPdf();
        } else {
            fragment.requestPermissions(
                    STORAGE_PERMISSIONS, 10);
        }
    }

    static void onPermissionResult(DepositTransactionsFragment fragment,
                                   int requestCode, int[] grantResults) {

        // Results for other request codes are ignored here.
        if (requestCode != 10)
            return;

        if (PermissionUtils.verifyPermissions(grantResults)) {
            fragment.exportPdf();
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, STORAGE_PERMISSIONS)) {
                fragment.showPermissionDenied();
            } else {
                fragment.showPermissionNeeded();
            }
        }
    }
}
