/*
 * Job for the PFM tag; every run does nothing and reports failure.
 */
package com.ellevio.mobilebanksina.service;

import com.evernote.android.job.Job;

public final class PfmJob extends Job {
    @Override
    protected Result onRunJob(Params params) {
        return Result.FAILURE;
    }
}
