/*
 * Handles a runtime permission result for CardLastTransactionsFragment. For request code 4 it
 * opens the export dialog when the permission is granted. Otherwise it shows the permission-denied
 * screen or the permission-needed message, depending on the rationale check.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;

final class CardLastTransactionsPermissions {

	private static final String[] storagePermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	static void handlePermissionResult(CardLastTransactionsFragment target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			// Request code 4: storage permission for the PDF export
			case 4:
				// Any other request code falls through the switch and is ignored.
				if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
					target.showExportDialog();
				} else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
					target.showPermissionDenied();
				} else {
					target.showPermissionNeeded();
				}
		}
	}
}
