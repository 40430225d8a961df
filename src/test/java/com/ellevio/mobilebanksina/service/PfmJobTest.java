package com.ellevio.mobilebanksina.service;

import com.ellevio.mobilebanksina.AppTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "PFMJob" tag, as the app's JobManager creates it: a run of PfmJob fails and posts nothing
 * (the PFM notification comes from HamrahBankSinaApplication.checkForTransactions), and
 * PfmReminder.cancel(), which the PFM switch of the settings calls, drops pending PFM jobs.
 */
public class PfmJobTest extends AppTestCase {

    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void pfmJobRunsAsPfmJobAndPfmReminderCancelsIt() throws Exception {
        int ran = new JobRequest.Builder("PFMJob").setExact(HOUR).build().schedule();
        JobAlarms.fire(JobAlarms.pendingJobAlarm());
        Job job = null;
        for (int naps = 0; naps < 200 && (job == null || !job.isFinished()); naps++) {
            ShadowLooper.idleMainLooper();
            job = JobManager.instance().getJob(ran);
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(job), job instanceof PfmJob && job.isFinished());
        assertEquals(Job.Result.FAILURE, JobManager.instance().getAllJobResults().get(ran));
        assertEquals(0, shadowOf(HamrahBankSinaApplication.getInstance().getNotificationManager()).size());

        int pending = new JobRequest.Builder("PFMJob").setExact(HOUR).build().schedule();
        assertNotNull(JobManager.instance().getJobRequest(pending));
        PfmReminder.getInstance().cancel();
        assertNull(JobManager.instance().getJobRequest(pending));
        assertNull(JobAlarms.pendingJobAlarm());
    }
}
