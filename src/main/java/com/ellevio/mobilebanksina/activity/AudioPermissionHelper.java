/*
 * Checks and requests the RECORD_AUDIO permission for a SpeechInputActivity and routes the outcome
 * back to it. requestAudioPermission either starts listening at once or asks the system, using
 * request code 0. The activity's onRequestPermissionsResult then passes the answer to
 * handleAudioPermissionResult. On a grant it starts listening; otherwise it chooses between a
 * settings prompt and a plain notice.
 */
package com.ellevio.mobilebanksina.activity;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

final class AudioPermissionHelper {

    private static final String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};

    static void requestAudioPermission(SpeechInputActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, audioPermissions)) {
            activity.startListening();
        } else {
            ActivityCompat.requestPermissions(activity, audioPermissions, 0);
        }
    }

    static void handleAudioPermissionResult(SpeechInputActivity activity,
                                            int requestCode,
                                            int[] grantResults) {

        // Only request code 0, the code requestAudioPermission uses, is handled; results for any
        // other request are ignored here.
        if (requestCode != 0) {
            return;
        }

        if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
            activity.startListening();
            return;
        }


        // After a denial, no rationale usually means the user chose not to be asked again, so a
        // new request would not show a prompt. The settings screen is offered instead.
        if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, audioPermissions)) {
            activity.showPermissionSettings();
            return;
        }

        activity.showPermissionNeeded();
    }
}
