package com.ellevio.mobilebanksina.service;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ellevio.mobilebanksina.AppTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.PayBillActivity;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaBillFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The card tab of bill payment waits for the one-time code of its confirm dialog: an SMS holding
 * the code, delivered as SMS_RECEIVED to the SMSCodeReceiver the tab registered, fills the PIN
 * field. The tab is opened as a bill notification opens it, with both ids filled.
 */
public class SMSCodeReceiverTest extends AppTestCase {

    /** Made up, with valid check digits (see SMSReceiverTest). */
    private static final String BILL_ID = "9382756103426";
    private static final String PAY_ID = "12540304";

    @Test
    public void oneTimeCodeSmsFillsThePinOfTheWaitingConfirmDialog() throws Exception {
        HamrahBankSinaApplication app = HamrahBankSinaApplication.getInstance();
        // The settings' switch for reading codes from SMS, and a card chosen for payments.
        app.getSecurePreferences().edit().putBoolean("SMS_CODE_READER", true).commit();
        app.getDatabase().cardDao().insert(new CardRoom(true, "6393461012345678", "سینا",
                AppUtils.encryptDbValue("0312"), "", "", "active", "0", "0", AppUtils.encryptDbValue("123")));

        Intent intent = new Intent(app, PayBillActivity.class);
        intent.putExtra("bill", new BillNotification(app, "", "", BILL_ID, PAY_ID,
                AppUtils.getBillTypeName(BILL_ID, app), "125000"));
        PayBillActivity screen = Robolectric.buildActivity(PayBillActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        Fragment cardTab = ((FragmentTabAdapter) pager.getAdapter()).getItem(0);
        View tab = cardTab.getView();
        assertEquals(BILL_ID, ((SinaBillFavoriteEditTextView) tab.findViewById(R.id.billid)).getValue());
        assertEquals(PAY_ID, ((SinaEditTextView) tab.findViewById(R.id.payid)).getText());

        ((SinaEditTextView) tab.findViewById(R.id.cvv2)).setText("123");
        tab.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        SinaEditTextView pin = null;
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && pin == null; i--) {
            pin = shown.get(i).findViewById(R.id.pin);
        }
        assertNotNull("no confirm dialog with a PIN field", pin);

        app.sendBroadcast(Sms.received("98200012345", "بانک سینا\nرمز پویا: 483920\nمهلت: ۲ دقیقه"));
        ShadowLooper.idleMainLooper();

        assertEquals("483920", pin.getText());
    }
}
