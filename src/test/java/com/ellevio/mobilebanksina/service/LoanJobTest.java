package com.ellevio.mobilebanksina.service;

import android.app.Notification;

import com.ellevio.mobilebanksina.AppTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.model.room.LoanInstallmentDao;
import com.ellevio.mobilebanksina.model.room.LoanInstallmentRoom;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A loan installment reminder, set as the settings set it (a moment of the chosen day before the
 * due date), waits for that moment; when the OS runs its job, the reminder notification is posted
 * and the installment's row is used up.
 */
public class LoanJobTest extends AppTestCase {

    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void reminderJobPostsTheInstallmentAtItsTime() throws Exception {
        LoanInstallmentDao installments = HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao();
        installments.insert(Collections.singletonList(new LoanInstallmentRoom("0", "2500000", "0", "1403-06-01",
                LoanInstallmentRoom.Status.NOT_PAID_BEFORE_MATURITY.name(), "0", "30012345678", "", "")));
        int installmentId = installments.selectByLoanNumber("30012345678").get(0).getId();

        long remindAt = System.currentTimeMillis() + 50 * HOUR;
        LoanReminder.getInstance().createNewReminder(installmentId, remindAt);

        ShadowAlarmManager.ScheduledAlarm alarm = JobAlarms.pendingJobAlarm();
        assertNotNull("no alarm for the reminder", alarm);
        assertTrue(Math.abs(JobAlarms.millisUntil(alarm) - 50 * HOUR) < 60 * 1000L);

        JobAlarms.fire(alarm);
        Notification posted = JobAlarms.awaitNotification(10000);
        assertNotNull("the job posted nothing", posted);
        assertEquals("یادآور تسهیلات", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        String text = String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.contains("30012345678") && text.contains("2,500,000"));
        assertTrue(installments.selectById(installmentId).isEmpty());
    }
}
