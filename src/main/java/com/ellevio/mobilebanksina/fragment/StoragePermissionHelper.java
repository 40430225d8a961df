/*
 * Asks for write-external-storage permission for the fragment's PDF export and handles the answer,
 * using request code 11 to tie the request to its result. Either path ends in showPdfDialog or one
 * of the fragment's permission messages.
 */
package com.ellevio.mobilebanksina.fragment;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    /**
     * The only permission checked, requested and passed to the rationale test.
     */
    private static final String[] storagePermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static void requestStoragePermission(DepositLastTransactionsFragment fragment) {
        // Already granted opens the export dialog at once, with no prompt.
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermissions)) {
            fragment.showPdfDialog();

        } else {
            // The answer reaches the fragment's onRequestPermissionsResult, which forwards it to
            // handlePermissionResult.
            fragment.requestPermissions(storagePermissions, 11);
        }
    }

    static void handlePermissionResult(DepositLastTransactionsFragment fragment, int requestCode, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == 11) { // request storage
            // Opens the dialog only when every entry in grantResults is granted.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.showPdfDialog();

            } else {
                // A denial with no rationale to show goes to showPermissionDenied; otherwise the
                // permission_needed message is shown.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                    fragment.showPermissionDenied();

                } else {
                    fragment.showPermissionNeeded();
                }
            }
        }
    }
}
