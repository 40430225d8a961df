/*
 * Singleton for PFM reminders. checkScheduled only logs how many deposit entries it received, and
 * cancel removes every scheduled job under the PFM tag.
 */
package com.ellevio.mobilebanksina.service;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.utils.AppUtils;

public final class PfmReminder {
    private final static PfmReminder instance = new PfmReminder();
    private final Context context = HamrahBankSinaApplication.getAppContext();

    private PfmReminder() {
    }

    public static PfmReminder getInstance() {
        return instance;
    }

    public void checkScheduled(String[] localReminders) {
        // A null array throws here, since its length is read.
        AppUtils.logDebug("pfm check scheduled for " + localReminders.length + " deposits");
    }

    public void cancel() {
        JobManager.instance().cancelAllForTag("PFMJob");
    }
}
