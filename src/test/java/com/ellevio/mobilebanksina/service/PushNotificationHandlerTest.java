/*
 * Posts one bank message through AppUtils.showPushNotification and follows it as a user would. The
 * notification manager's shadow must hold exactly one notification with the given title. Sending
 * that notification's content intent must start PushNotificationDialogActivity. That activity,
 * built from the started intent, must show both the title and the message text.
 */
package com.ellevio.mobilebanksina.service;

import android.app.Notification;
import android.content.Intent;

import com.ellevio.mobilebanksina.AppTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.activity.PushNotificationDialogActivity;
import com.ellevio.mobilebanksina.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message handed to AppUtils.showPushNotification (as the reminders hand theirs) is posted as a
 * notification; tapping it opens PushNotificationDialogActivity, which shows the message.
 */
public class PushNotificationHandlerTest extends AppTestCase {

    @Test
    public void postedMessageOpensTheMessageScreen() throws Exception {
        HamrahBankSinaApplication app = HamrahBankSinaApplication.getInstance();
        String title = "پیام بانک";
        String message = "ساعت کار شعبه‌ها در روز پنجشنبه تا ساعت ۱۳ است.";

        AppUtils.showPushNotification(new PushNotificationHandler(app, title, message));

        List<Notification> posted = shadowOf(app.getNotificationManager()).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(title, String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Idling the main looper before reading getNextStartedActivity lets anything the send
        // posted run first.
        posted.get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PushNotificationDialogActivity.class.getName(), opened.getComponent().getClassName());

        // The activity is built from the exact intent the notification started, so it receives the
        // same extras the notification carried.
        PushNotificationDialogActivity shown = Robolectric.buildActivity(PushNotificationDialogActivity.class, opened)
                .setup().get();
        // Screens.texts joins the text of every visible TextView, one per line, so contains finds
        // the title and message wherever the layout puts them.
        String screen = Screens.texts(shown.getWindow().getDecorView());
        assertTrue(screen, screen.contains(title) && screen.contains(message));
    }
}
