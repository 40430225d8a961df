package com.ellevio.mobilebanksina;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.activity.SayyadChequeActivity;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.CipherHelper;
import com.ellevio.mobilebanksina.utils.Encryptor;
import com.ellevio.mobilebanksina.utils.VoiceCommandManager;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;

import net.idik.lib.cipher.so.CipherClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bankstandin.Bank;
import bankstandin.BankServer;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login and session jobs, from the launcher's login screen against the bank stand-in:
 * refusals, first registration and card-service activation by SMS code, the security ticket of a
 * new device, the sync and the dashboard, credential changes, customer details, fingerprint login,
 * logout, the background-timeout logout and the migration of stored credentials.
 */
public class SessionTest extends BankTestCase {

    /**
     * The app's session id, null when no one is logged in.
     */
    private String session() {
        // Wraps the checked ConnectionException as an AssertionError, so the tests can call this
        // without declaring the exception, and a failing lookup still fails the test.
        try {
            return BankService.getInstance(app).getSession();
        } catch (ConnectionException e) {
            throw new AssertionError(e);
        }
    }

    private Bank.Customer customer() {
        return BankServer.bank().customerByUsername(USERNAME);
    }

    @Test
    public void loginRefusesEmptyFieldAndWrongPassword() {
        // A copied item that holds no text, such as a link's intent, leaves the screen working.
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newIntent("link", new Intent(Intent.ACTION_VIEW)));
        // The login screen has to stay usable even though the clipboard holds an intent and no
        // text.
        LoginActivity login = launchVerified();
        SinaEditTextView password = login.findViewById(R.id.passwordEdittext);

        submitLogin(login, USERNAME, "");
        // The empty-field error is read right after submitting, with no wait, so this refusal is
        // raised on the screen itself.
        assertEquals(app.getString(R.string.error_empty), error(password));

        submitLogin(login, USERNAME, "wrong-password");
        waitForMessage("نام کاربری یا رمز عبور اشتباه است");
        // After the wrong password is refused, the app holds no session.
        assertNull(session());
    }

    @Test
    public void firstRegistrationActivatesBySmsCode() {
        // On a device registering for the first time, the launch shows the integrity-check failure
        // message before anything else.
        LoginActivity login = launch().get();
        // The failing integrity check's dialog closes the Shahkar dialog shown before it; the login
        // screen is opened again by voice ("ورود"), which asks for the Shahkar check anew.
        waitForMessage(app.getString(R.string.error_device_other));
        // Clicks the mic, then passes the recognizer results straight to the VoiceCommandManager
        // singleton as a one-phrase list, just as a speech recognizer would report them.
        click(login.findViewById(R.id.mic));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("ورود")));
        VoiceCommandManager.getInstance().onResults(heard);
        Dialog shahkar = dialogWith(R.id.national_code);
        type((SinaEditTextView) shahkar.findViewById(R.id.mobile_number), MOBILE);
        type((SinaEditTextView) shahkar.findViewById(R.id.national_code), NATIONAL_CODE);
        click(shahkar.findViewById(R.id.yes));

        Dialog activation = dialogWith(R.id.sms_code);
        String code = BankServer.lastSms(MOBILE);
        // Picks a code that cannot be right: if the real code is 111111 it types 222222, otherwise
        // 111111. The first attempt is therefore always refused.
        type((SinaEditTextView) activation.findViewById(R.id.sms_code), code.equals("111111") ? "222222" : "111111");
        click(activation.findViewById(R.id.yes));
        waitForMessage("کد فعال سازی اشتباه است");
        type((SinaEditTextView) activation.findViewById(R.id.sms_code), code);
        click(activation.findViewById(R.id.yes));
        waitFor("the activation dialog to close", () -> !activation.isShowing());

        submitLogin(login, USERNAME, PASSWORD);
        // Logging in after activation flips FIRST_TIME_FOR_SHAHKAR from its default of true to
        // false.
        waitFor("the Shahkar check to be kept", () -> !prefs().getBoolean("FIRST_TIME_FOR_SHAHKAR", true));
    }

    @Test
    public void cardServicesActivateBySmsCode() {
        // Turning the flag off skips the Shahkar dialog, so this test only goes through the
        // card-service activation.
        prefs().edit().putBoolean("FIRST_TIME_FOR_SHAHKAR", false).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("isCard", true)).setup().get();
        // The failing integrity check's dialog closes the activation dialog shown before it; the
        // action bar's mobile button opens it again.
        waitForMessage(app.getString(R.string.error_device_other));
        click(login.findViewById(R.id.actionbar_menu));
        Dialog dialog = dialogWith(R.id.security_desc);
        type((SinaEditTextView) dialog.findViewById(R.id.mobile), MOBILE);
        click(dialog.findViewById(R.id.exitYes));
        // Waits for two things: that the SMS has been sent, and that the mobile field has been
        // cleared. The same field then takes the code.
        waitFor("the activation code", () -> BankServer.lastSms(MOBILE) != null
                && ((SinaEditTextView) dialog.findViewById(R.id.mobile)).getText().isEmpty());
        type((SinaEditTextView) dialog.findViewById(R.id.mobile), BankServer.lastSms(MOBILE));
        click(dialog.findViewById(R.id.exitYes));
        waitFor("the card-service token", () -> prefs().getString("CARD_SERVICE_TOKEN3", "").length() > 0);
        assertEquals(MOBILE, BankServer.bank().cardServiceMobile(prefs().getString("CARD_SERVICE_TOKEN3", "")));
    }

    @Test
    public void loginSyncsAndShowsDashboard() {
        ActivityController<MainActivity> main = logIn();

        // After login, the device id the app keeps in preferences is among the customer's trusted
        // devices.
        assertTrue(customer().trustedDevices.contains(prefs().getString("DEVICE_ID_NEW", "")));
        List<DepositRoom> deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen();
        assertEquals(3, deposits.size());
        List<CardRoom> cards = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().select();
        assertEquals(2, cards.size());
        List<LoanRoom> loans = HamrahBankSinaApplication.getInstance().getDatabase().loanDao().select();
        assertEquals(1, loans.size());
        assertEquals(LoanRoom.Status.ACTIVE, loans.get(0).getStatus());

        // The deposit appears on the dashboard only after the data has loaded, so the test waits
        // for it rather than checking once.
        waitFor("the dashboard's deposit", () -> texts(main.get().getWindow().getDecorView()).contains("361-814-1234567-1"));
        String drawer = ((TextView) main.get().findViewById(R.id.nav_customer_number)).getText().toString();
        assertTrue(drawer, drawer.contains(CUSTOMER_NUMBER));
    }

    @Test
    public void changePasswordRefusesWeakOneAndChangesIt() {
        ActivityController<MainActivity> main = logIn();
        try {
            openFromDrawer(main.get(), R.string.settings);
            click(main.get().findViewById(R.id.change_pass));
            Dialog dialog = dialogWith(R.id.repeated_pass);
            SinaEditTextView newPass = dialog.findViewById(R.id.new_pass);
            type((SinaEditTextView) dialog.findViewById(R.id.current_pass), PASSWORD);
            type(newPass, "qwerty123");
            type((SinaEditTextView) dialog.findViewById(R.id.repeated_pass), "qwerty123");
            click(dialog.findViewById(R.id.exitYes));
            // qwerty123 is refused as weak, and the error is checked at once, without waiting for
            // the bank.
            assertEquals(app.getString(R.string.error_weak_pass), error(newPass));

            type(newPass, "Kavir#2291x");
            type((SinaEditTextView) dialog.findViewById(R.id.repeated_pass), "Kavir#2291x");
            click(dialog.findViewById(R.id.exitYes));
            waitForMessage(app.getString(R.string.password_updated));
            assertEquals("Kavir#2291x", customer().password);
        } finally {
            customer().password = PASSWORD;
        }
    }

    @Test
    public void changeUsername() {
        ActivityController<MainActivity> main = logIn();
        try {
            openFromDrawer(main.get(), R.string.settings);
            click(main.get().findViewById(R.id.change_username));
            Dialog dialog = dialogWith(R.id.new_user);
            type((SinaEditTextView) dialog.findViewById(R.id.current_user), USERNAME);
            type((SinaEditTextView) dialog.findViewById(R.id.new_user), "reza.karimi.new");
            click(dialog.findViewById(R.id.exitYes));
            waitForMessage(app.getString(R.string.username_updated));
            assertNotNull(BankServer.bank().customerByUsername("reza.karimi.new"));
        } finally {
            Bank.Customer changed = BankServer.bank().customerByUsername("reza.karimi.new");
            if (changed != null) {
                changed.username = USERNAME;
            }
        }
    }

    @Test
    public void customerDetailsShowOnSayyadChequeScreen() {
        ActivityController<MainActivity> main = logIn();
        openFromDrawer(main.get(), R.string.cheques);
        clickListItem(main.get(), app.getString(R.string.sayad_cheque_menu2));
        // Robolectric records the intent the main screen started instead of opening the activity,
        // so the cheque screen is built from that recorded intent.
        SayyadChequeActivity cheques = Robolectric.buildActivity(SayyadChequeActivity.class,
                started(main.get(), SayyadChequeActivity.class)).setup().get();
        waitFor("the customer's details", () -> texts(cheques.getWindow().getDecorView()).contains(NATIONAL_CODE));
    }

    @Test
    public void logoutEndsTheSession() {
        ActivityController<MainActivity> main = logIn();
        String session = session();
        assertTrue(BankServer.bank().isOpen(session));
        main.get().onBackPressed();
        Dialog exit = dialogWith(R.id.delete_desc);
        click(exit.findViewById(R.id.yes));
        waitFor("the logout", () -> !BankServer.bank().isOpen(session) && session() == null);
        // Confirming the exit dialog also closes the main screen.
        assertTrue(main.get().isFinishing());
    }

    /**
     * The test timeout, 300000 ms, leaves room above the wait of 240 passed to waitFor below.
     */
    @Test(timeout = 300000)
    public void backgroundTimeoutLogsOut() {
        ActivityController<MainActivity> main = logIn();
        String session = session();
        // The process is reported as IMPORTANCE_CACHED, so the app sees itself in the background.
        // Pausing and stopping the screen then lets the timeout logout run.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        main.pause().stop();
        waitFor("the timeout logout", 240, () -> !BankServer.bank().isOpen(session));
    }

    @Test
    public void fingerprintLogsIn() {
        // Meets the fingerprint preconditions: the permission is granted, the lock screen is
        // secure, hardware is detected and one fingerprint is enrolled.
        shadowOf(app).grantPermissions("android.permission.USE_FINGERPRINT");
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        ActivityController<MainActivity> main = logIn();
        openFromDrawer(main.get(), R.string.settings);
        click(main.get().findViewById(R.id.fingerPrint));
        Dialog dialog = dialogWith(R.id.password);
        type((SinaEditTextView) dialog.findViewById(R.id.password), PASSWORD);
        click(dialog.findViewById(R.id.exitYes));
        // Enabling fingerprint login leaves a non-empty FINGER_PRINT value in preferences.
        waitFor("fingerprint login to be on", () -> prefs().getString("FINGER_PRINT", "").length() > 0);

        // A new login screen registers its fingerprint callback, and authenticationSucceeds fires
        // that callback, which should lead to the main screen with no password typed.
        LoginActivity login = launch().get();
        fingerprints.authenticationSucceeds();
        mainScreen(login);
    }

    @Test
    public void migratesStoredCredentials() throws Exception {
        // The legacy values are AES-encrypted with a key made from the device-key encryption of
        // CipherClient.db_key(), and both migration flags are removed.
        String key = AppUtils.encryptWithDeviceKey(CipherClient.db_key());
        // As an installation of the old version left them: legacy AES values, no migration flags.
        prefs().edit().remove("SHOULD_MIGRATE_ENCRYPTION_FOR_MB").remove("SHOULD_MIGRATE_ENCRYPTION_FOR_PUBLIC")
                .putString("BANK_USERNAME", CipherHelper.encryptAes(key, USERNAME))
                .putString("CUSTOMER_NUMBER", CipherHelper.encryptAes(key, CUSTOMER_NUMBER))
                .putString("MOBILE2", CipherHelper.encryptAes(key, MOBILE))
                .putString("MOBILE", CipherHelper.encryptAes(key, MOBILE)).commit();

        new Encryptor(app).migrateBankData();
        new Encryptor(app).migratePublicData();

        // getBoolean defaults to true here, so these checks pass only if the migrations wrote
        // false for both flags.
        assertFalse(prefs().getBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_MB", true));
        assertFalse(prefs().getBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_PUBLIC", true));
        BankService service = BankService.getInstance(app);
        // After migration, the service returns the stored values in plain form, and the login
        // screen fills in the username.
        assertEquals(CUSTOMER_NUMBER, service.getCustomerNumber());
        assertEquals(MOBILE, service.getCustomerMobile());
        assertEquals(MOBILE, service.readMobile());
        LoginActivity login = launchVerified();
        assertEquals(USERNAME, ((SinaEditTextView) login.findViewById(R.id.usernameEdittext)).getText());
    }
}
