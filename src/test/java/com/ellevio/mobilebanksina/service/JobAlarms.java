package com.ellevio.mobilebanksina.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.evernote.android.job.v14.PlatformAlarmReceiver;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the OS's part for an exact android-job job: the alarm that JobRequest.schedule() set goes
 * off, its broadcast reaches the manifest's PlatformAlarmReceiver, and the service that receiver
 * starts is created and started; the job itself then runs on android-job's executor.
 */
final class JobAlarms {

    private JobAlarms() {
    }

    /**
     * The pending alarm of an android-job job, or null when none is set.
     */
    static ShadowAlarmManager.ScheduledAlarm pendingJobAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (alarm.operation != null && isJobAlarm(shadowOf(alarm.operation).getSavedIntent())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * How far ahead of now the alarm goes off, in the clock its type names.
     */
    static long millisUntil(ShadowAlarmManager.ScheduledAlarm alarm) {
        boolean wallClock = alarm.type == AlarmManager.RTC_WAKEUP || alarm.type == AlarmManager.RTC;
        long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
        return alarm.triggerAtTime - now;
    }

    /**
     * Fires the alarm, delivers its broadcast and starts the job service it asks for.
     */
    static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(alarmManager()).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && PlatformAlarmServiceExact.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(PlatformAlarmServiceExact.class, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("the job alarm started no job service");
    }

    /**
     * Waits up to timeoutMillis for a posted notification, idling the main thread meanwhile. It
     * counts its naps: Robolectric's clock stands still while the thread sleeps.
     */
    static Notification awaitNotification(long timeoutMillis) throws InterruptedException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (long waited = 0; waited < timeoutMillis; waited += 50) {
            ShadowLooper.idleMainLooper();
            List<Notification> all = shadowOf(manager).getAllNotifications();
            if (!all.isEmpty()) {
                return all.get(all.size() - 1);
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static boolean isJobAlarm(Intent intent) {
        return intent != null && intent.getComponent() != null
                && PlatformAlarmReceiver.class.getName().equals(intent.getComponent().getClassName());
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }
}
