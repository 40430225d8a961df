package com.ellevio.mobilebanksina.service;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.ellevio.mobilebanksina.AppTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.PushNotificationDialogActivity;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A bill SMS, delivered as the phone delivers SMS_RECEIVED to the manifest's SMSReceiver, posts
 * the bill notification; tapping it shows the bill and its pay button hands both ids on to the
 * login screen, which opens bill payment with them.
 */
public class SMSReceiverTest extends AppTestCase {

    /** Made up; the last digit is the check digit of the rest, and the 12th (2) means power. */
    private static final String BILL_ID = "9382756103426";
    /** Made up: 125 thousand rials, year 4, period 03, then the two check digits. */
    private static final String PAY_ID = "12540304";

    @Test
    public void billSmsPostsANotificationThatOpensPaymentWithBothIds() throws Exception {
        HamrahBankSinaApplication app = HamrahBankSinaApplication.getInstance();
        assertTrue(AppUtils.isBillIdValid(BILL_ID));
        assertTrue(AppUtils.validateCheckDigit(BILL_ID, PAY_ID));
        // The settings' switch for reading bills from SMS.
        app.getSecurePreferences().edit().putBoolean("SMS_READER", true).commit();

        app.sendBroadcast(Sms.received("989121234567", "مشترک گرامی، قبض برق شما صادر شد.\n"
                + "شناسه قبض: " + BILL_ID + "\nشناسه پرداخت: " + PAY_ID + "\nمبلغ: 125000 ریال"));
        ShadowLooper.idleMainLooper();

        List<Notification> posted = shadowOf(app.getNotificationManager()).getAllNotifications();
        assertEquals(1, posted.size());
        String text = String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.contains(BILL_ID) && text.contains(PAY_ID));

        // Tapping the notification.
        posted.get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PushNotificationDialogActivity.class.getName(), opened.getComponent().getClassName());
        PushNotificationDialogActivity shown = Robolectric.buildActivity(PushNotificationDialogActivity.class, opened)
                .setup().get();
        String screen = Screens.texts(shown.getWindow().getDecorView());
        assertTrue(screen, screen.contains(BILL_ID) && screen.contains(PAY_ID));

        TextView pay = Screens.findText(shown.getWindow().getDecorView(), shown.getString(R.string.pay));
        assertNotNull(screen, pay);
        pay.performClick();
        Intent login = shadowOf(shown).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        BillNotification bill = login.getParcelableExtra("bill");
        assertEquals(BILL_ID, bill.getBillId());
        assertEquals(PAY_ID, bill.getPayId());
    }
}
