/*
 * The test stores an unused cheque page in the app's Room table and asks ChequeReminder for a
 * reminder on it 26 hours ahead. JobAlarms then checks when the resulting alarm goes off, fires
 * it, and waits for the notification the job posts. The page's id is read back by its book serial,
 * since the database assigns it on insert.
 */
package com.ellevio.mobilebanksina.service;

import android.app.Notification;

import com.ellevio.mobilebanksina.AppTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.model.room.ChequePageDao;
import com.ellevio.mobilebanksina.model.room.ChequePageRoom;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A cheque reminder, set as the settings set it (for a page, at a moment of the chosen day and
 * hour), waits for that moment; when the OS runs its job, the reminder notification is posted.
 */
public class ChequeJobTest extends AppTestCase {

    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void reminderJobPostsTheChequeAtItsTime() throws Exception {
        ChequePageDao pages = HamrahBankSinaApplication.getInstance().getDatabase().chequePageDao();
        pages.insert(Collections.singletonList(new ChequePageRoom("2201457", ChequePageRoom.Status.UNUSED.name(),
                "", "", "", "", "840011", "5000000", "اجاره خانه", "1403/05/20", "", "")));
        int pageId = pages.selectByBookSerial("840011").get(0).getId();

        long remindAt = System.currentTimeMillis() + 26 * HOUR;
        ChequeReminder.getInstance().createNewReminder(pageId, remindAt);

        ShadowAlarmManager.ScheduledAlarm alarm = JobAlarms.pendingJobAlarm();
        assertNotNull("no alarm for the reminder", alarm);
        // A minute of slack is allowed either way around the 26 * 3,600,000 = 93,600,000 ms asked
        // for, because time passes between reading the clock here and scheduling the alarm.
        assertTrue(Math.abs(JobAlarms.millisUntil(alarm) - 26 * HOUR) < 60 * 1000L);

        JobAlarms.fire(alarm);
        Notification posted = JobAlarms.awaitNotification(10000);
        assertNotNull("the job posted nothing", posted);
        assertEquals("یادآور برگه چک", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        String text = String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The text must carry the page's serial, the stored "5000000" grouped as 5,000,000, and
        // the page's description.
        assertTrue(text, text.contains("2201457") && text.contains("5,000,000") && text.contains("اجاره خانه"));
    }
}
