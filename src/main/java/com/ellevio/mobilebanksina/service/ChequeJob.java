/*
 * Schedules and runs one-shot cheque reminder jobs. scheduleJob stores the reminder id in the job
 * extras, and onRunJob reads the id back and asks ChequeReminder to show the notification.
 */
package com.ellevio.mobilebanksina.service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.ellevio.mobilebanksina.utils.AppUtils;

public final class ChequeJob extends Job {

    static int scheduleJob(int id, long time) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt("EXTRA_ID", id);
        AppUtils.logDebug("cheque schedule");
        // The delay is the target epoch time minus now, clamped to at least 1 ms, so a time
        // already past fires almost at once; e.g. time = now - 5000 gives 1. The returned value is
        // the new job id.
        return new JobRequest.Builder("ChequeJob")
                .setExact(Math.max(1L, (time - System.currentTimeMillis())))
                .setExtras(extras)
                .setUpdateCurrent(false)
                .build()
                .schedule();
    }

    @Override
    protected Result onRunJob(Params params) {
        int nid = params.getExtras().getInt("EXTRA_ID", -1);
        // The default of -1 marks a missing id, so such a run fails without touching the database.
        if (nid < 0) {
            return Result.FAILURE;
        }
        AppUtils.logDebug("cheque onRunJob");
        boolean success = ChequeReminder.getInstance().showReminder(nid);

        if (success) {
            return Result.SUCCESS;
        } else {
            return Result.FAILURE;
        }
    }
}
