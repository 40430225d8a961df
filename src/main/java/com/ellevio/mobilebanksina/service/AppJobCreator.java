/*
 * Builds the job instance for each job tag when the android-job library's manager runs a scheduled
 * request.
 */
package com.ellevio.mobilebanksina.service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public final class AppJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "LoanJob":
                return new LoanJob();
            case "ChequeJob":
                return new ChequeJob();
            case "PFMJob":
                return new PfmJob();
            default:
                // Tags other than the three listed yield null.
                return null;
        }
    }
}
