/*
 * Loan counterpart of the cheque job: scheduleJob puts the installment id into the extras of an
 * exact one-shot request, and onRunJob passes it to LoanReminder.
 */
package com.ellevio.mobilebanksina.service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.ellevio.mobilebanksina.utils.AppUtils;

public final class LoanJob extends Job {
    static int scheduleJob(int id, long time) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt("EXTRA_ID", id);

        // Milliseconds from now until the target time, at least 1; e.g. a target 60000 ms ahead
        // gives 60000, and one in the past gives 1.
        long delta = Math.max(1L, (time - System.currentTimeMillis()));

        AppUtils.logDebug("loan schedule");
        return new JobRequest.Builder("LoanJob")
                .setExact(delta)
                .setExtras(extras)
                .setUpdateCurrent(false)
                .build()
                .schedule();
    }

    @Override
    protected Result onRunJob(Params params) {
        int nid = params.getExtras().getInt("EXTRA_ID", -1);
        // A missing id (default -1) fails the run.
        if (nid < 0) {
            return Result.FAILURE;
        }
        AppUtils.logDebug("loan onRunJob");
        if (LoanReminder.getInstance().showReminder(nid)) {
            return Result.SUCCESS;
        }
        return Result.FAILURE;
    }
}
