/*
 * Drives the card services screen (LoginActivity opened with the isCard extra) through Robolectric
 * against the test bank server, which the tests both read and change directly. Each test first
 * registers the device by a mobile and the code the server texts to it, then opens one service
 * from the screen's list by its title. Shared state lives in the app's preferences, the server's
 * Bank objects and the shared application instance. Tests that change a server card's status put
 * it back in a finally block, so later tests find the card active again.
 */
package com.ellevio.mobilebanksina.cards;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.AppTestCase;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.OCRActivity;
import com.ellevio.mobilebanksina.fragment.CardFavoriteListFragment;
import com.ellevio.mobilebanksina.fragment.FavoriteDestinationsFragment;
import com.ellevio.mobilebanksina.widget.SinaBillFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import bankstandin.Bank;
import bankstandin.BankServer;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card services (before login, for any bank's card) against the bank stand-in: the
 * registered mobile and the banks whose cards they accept, blocking a card, asking about a toll
 * payment, the source cards added by number or with the camera, and the favourite cards.
 */
public class CardServicesTest extends AppTestCase {

    /**
     * The application Robolectric runs for this test; it is set in startBank and used for intents,
     * strings and shadows.
     */
    private Application app;

    @Before
    public void startBank() {
        // Starts the server first, so every helper and test after it finds the bank running.
        start();
        app = RuntimeEnvironment.getApplication();
        // The flag is written with commit, which stores it at once and not in the background, so
        // it is already false before the first activity is built and reads the preferences.
        prefs().edit().putBoolean("FIRST_TIME_FOR_SHAHKAR", false).commit();
    }

    /**
     * The card services screen as the app opens it (LoginActivity with isCard).
     */
    private LoginActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns; the isCard extra makes the login screen show the card services.
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("isCard", true)).setup().get();
    }

    /**
     * The card services screen once this device is activated with the customer's mobile and the
     * code the bank sent.
     */
    private LoginActivity activated() {
        // Opening the screen is the first of these ordered steps; each later wait depends on the
        // one before it.
        LoginActivity services = open();
        // The failing integrity check's dialog closes the activation dialog shown before it; the
        // action bar's mobile button opens it again.
        waitForMessage(app.getString(R.string.error_device_other));
        click(services.findViewById(R.id.actionbar_menu));
        Dialog dialog = dialogWith(R.id.security_desc);
        SinaEditTextView field = (SinaEditTextView) dialog.findViewById(R.id.mobile);
        type(field, MOBILE);
        click(dialog.findViewById(R.id.exitYes));
        // The dialog reuses one mobile field for the code, so the test waits for both the texted
        // code and the field being emptied; typing earlier could mix the mobile and the code.
        waitFor("the activation code", () -> BankServer.lastSms(MOBILE) != null && field.getText().isEmpty());
        type(field, BankServer.lastSms(MOBILE));
        click(dialog.findViewById(R.id.exitYes));
        // A non-empty token under CARD_SERVICE_TOKEN3 marks activation as done; the same screen is
        // then returned with the service list reachable.
        waitFor("the card-service token", () -> prefs().getString("CARD_SERVICE_TOKEN3", "").length() > 0);
        return services;
    }

    /**
     * Opens the card service of this title from the card services list.
     */
    private void openService(Activity services, int title) {
        // The list is filled after the screen opens, so the click waits until the list view exists
        // and one of its rows holds the title's string.
        waitFor("the card services list", () -> services.findViewById(R.id.listview) instanceof ListView
                && rows((ListView) services.findViewById(R.id.listview)).contains(app.getString(title)));
        clickListItem(services, app.getString(title));
    }

    private static String subtitle(Activity activity) {
        // Reads the subtitle from the action bar; registeredMobileAndAcceptedBanks uses it to
        // check that the registered mobile is shown.
        return ((TextView) activity.findViewById(R.id.actionbar_subtitle)).getText().toString();
    }

    private static String cardError(SinaCardFavoriteEditTextView field) {
        // The error sits on the inner edittext0 of the card widget, not on the widget itself.
        CharSequence error = ((EditText) field.findViewById(R.id.edittext0)).getError();
        // A null error becomes "", so a field with no error can be compared against an empty
        // string.
        return error == null ? "" : error.toString();
    }

    @Test
    public void registeredMobileAndAcceptedBanks() {
        // Registers the device, then builds a second, fresh screen; the mobile shows in its
        // subtitle only because the registration was kept in the preferences.
        activated();
        LoginActivity services = open();
        waitFor("the registered mobile in the title", () -> subtitle(services).contains(MOBILE));

        openService(services, R.string.card_services_tab10);
        RecyclerView banks = (RecyclerView) services.findViewById(R.id.cardsList);
        waitFor("the accepted banks", () -> banks.getAdapter() != null);
        // The server accepts six banks' cards; this count follows the server's data.
        assertEquals(6, banks.getAdapter().getItemCount());
        SinaCardFavoriteEditTextView source = (SinaCardFavoriteEditTextView) services.findViewById(R.id.card_spinner);
        // A card of a bank the card services do not accept, then one of another bank they accept.
        source.setSelection("5022 2910 0000 0008");
        click(services.findViewById(R.id.button));
        // The card is refused in the field itself, by the string the app has for an unsupported
        // source card.
        assertEquals(app.getString(R.string.error_from_card_not_supported), cardError(source));
        source.setSelection("6037 9910 0000 0004");
        click(services.findViewById(R.id.button));
        assertEquals("", cardError(source));
    }

    @Test
    public void blockAnyCardOfTheBankRefusedAfterwards() {
        // Fetches the server's own Card object, so the test can read and reset the status that the
        // block changes.
        Bank.Card card = BankServer.bank().card("6393461000678900");
        try {
            LoginActivity services = activated();
            openService(services, R.string.card_services_tab16);
            waitFor("the block form", () -> services.findViewById(R.id.card_spinner) != null);
            SinaCardFavoriteEditTextView number = (SinaCardFavoriteEditTextView) services.findViewById(R.id.card_spinner);
            number.setSelection("6393 4610 0067 8900");
            type((SinaEditTextView) services.findViewById(R.id.cvv2), "552");
            type((SinaEditTextView) services.findViewById(R.id.expdate), "0511");
            type((SinaEditTextView) services.findViewById(R.id.pin), "111111");
            click(services.findViewById(R.id.button));
            // Each submit first shows a confirmation dialog (the one holding delete_desc), and
            // only its yes button sends the request.
            click(dialogWith(R.id.delete_desc).findViewById(R.id.yes));
            waitForMessage("رمز دوم کارت اشتباه است");
            // A wrong PIN is refused and leaves the card's status at "active".
            assertEquals("active", card.status);

            type((SinaEditTextView) services.findViewById(R.id.pin), "730516");
            click(services.findViewById(R.id.button));
            click(dialogWith(R.id.delete_desc).findViewById(R.id.yes));
            waitForMessage(app.getString(R.string.success_card_block));
            // With the right PIN, 730516, the server's status for the card becomes "blocked".
            assertEquals("blocked", card.status);

            // Blocked, the card is refused even with its right PIN.
            number.setSelection("6393 4610 0067 8900");
            // Every field is filled again before the third submit, so the only change from the
            // successful attempt is the card's blocked status.
            type((SinaEditTextView) services.findViewById(R.id.cvv2), "552");
            type((SinaEditTextView) services.findViewById(R.id.expdate), "0511");
            type((SinaEditTextView) services.findViewById(R.id.pin), "730516");
            click(services.findViewById(R.id.button));
            click(dialogWith(R.id.delete_desc).findViewById(R.id.yes));
            waitForMessage("کارت مسدود است");
        } finally {
            // Puts the shared server card back to active even when an assertion fails, so the
            // other tests can still use it.
            card.status = "active";
        }
    }

    @Test
    public void tollPaymentInquiry() {
        LoginActivity services = activated();
        openService(services, R.string.card_services_tab17);
        waitFor("the toll inquiry form", () -> services.findViewById(R.id.refid) != null);
        // The refid field's parent may not hold the bill field, so the loop climbs ancestors until
        // one contains billid; that ancestor is treated as the form.
        View form = (View) services.findViewById(R.id.refid).getParent();
        while (form.findViewById(R.id.billid) == null) {
            form = (View) form.getParent();
        }
        SinaBillFavoriteEditTextView billId =
                (SinaBillFavoriteEditTextView) form.findViewById(R.id.billid);
        billId.setText("9100000012345");
        type((SinaEditTextView) form.findViewById(R.id.refid), "772201");
        click(form.findViewById(R.id.button));
        // Before the server has any record, it finds no payment for this bill ID and reference.
        waitForMessage("پرداختی با این شناسه قبض و شناسه مرجع یافت نشد");

        // Records a payment of 125000 for the same bill ID and reference on the server; the same
        // button is then pressed again with the fields left as they were.
        BankServer.bank().recordCardServicePayment("9100000012345", "772201", 125000);
        click(form.findViewById(R.id.button));
        Dialog answer = dialogWith(R.id.vaziatTextView);
        assertEquals(app.getString(R.string.success_payment), ((TextView) answer.findViewById(R.id.vaziatTextView)).getText().toString());
        // 125000 is shown with thousands separators, as "125,000", followed by the rial string.
        assertEquals("125,000 " + app.getString(R.string.rial), ((TextView) answer.findViewById(R.id.toTextView)).getText().toString());
    }

    @Test
    public void sourceCardsByNumberAndCamera() throws Exception {
        // Both Play Services and the camera permission must be in place before the screen is
        // built, because the app checks them before it opens the camera.
        installPlayServices();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity services = activated();
        openService(services, R.string.card_services_tab12);
        waitFor("the cards screen", () -> services.findViewById(R.id.fab) != null);
        ListView list = (ListView) services.findViewById(R.id.listview);

        click(services.findViewById(R.id.fab));
        Dialog add = dialogWith(R.id.card_type);
        type((SinaEditTextView) add.findViewById(R.id.card_number), "6037991000000004");
        type((SinaEditTextView) add.findViewById(R.id.card_name), "کارت ملی");
        click(add.findViewById(R.id.yes));
        // The new card is listed by the name typed in, not by its number.
        waitFor("the card typed in", () -> rows(list).contains("کارت ملی"));

        // The camera: the scan's stand-in hands the number read back to the add dialog.
        click(services.findViewById(R.id.fab));
        Dialog scanned = dialogWith(R.id.card_type);
        click(scanned.findViewById(R.id.camera));
        // Robolectric does not launch the started activity, so the test takes the intent the
        // screen sent for OCRActivity and builds that activity from it.
        Intent scan = started(services, OCRActivity.class);
        OCRActivity ocr = Robolectric.buildActivity(OCRActivity.class, scan).setup().get();
        ((EditText) ocr.findViewById(R.id.card_number)).setText("6104 3310 0000 0001");
        click(ocr.findViewById(R.id.button));
        assertEquals(true, ocr.isFinishing());
        // Passes OCRActivity's result code and data back to the card services screen, as if the
        // scan had returned; this fills the number in the add dialog that is still open.
        shadowOf(services).receiveResult(scan, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        SinaEditTextView number = (SinaEditTextView) scanned.findViewById(R.id.card_number);
        // The number arrives in the same spaced form that was typed into the scan screen.
        assertEquals("6104 3310 0000 0001", number.getText());
        type((SinaEditTextView) scanned.findViewById(R.id.card_name), "کارت ملت");
        click(scanned.findViewById(R.id.yes));
        waitFor("the scanned card", () -> rows(list).contains("کارت ملت"));

        // A number kept already is refused.
        click(services.findViewById(R.id.fab));
        Dialog again = dialogWith(R.id.card_type);
        SinaEditTextView repeated = (SinaEditTextView) again.findViewById(R.id.card_number);
        // The number is typed without spaces and is still refused, so a repeated number is found
        // whatever its spacing.
        type(repeated, "6104331000000001");
        click(again.findViewById(R.id.yes));
        assertEquals(app.getString(R.string.error_repeated_card_number), com.ellevio.mobilebanksina.BankStandIn.error(repeated));
    }

    @Test
    public void favouriteCards() {
        LoginActivity services = activated();
        openService(services, R.string.selected_destinations);
        waitFor("the favourites screen", () -> services.findViewById(R.id.viewpager) != null);
        // The screen's own add button (its root's last child), not that of its bills tab.
        ViewGroup screen = (ViewGroup) fragment(services,
                FavoriteDestinationsFragment.class).getView();
        // The favourites screen's root holds its add button as its last child; looking the button
        // up by ID could find the one in the bills tab instead.
        click(screen.getChildAt(screen.getChildCount() - 1));
        Dialog add = dialogWith(R.id.card_name);
        type((SinaEditTextView) add.findViewById(R.id.card_number), "6037991000000004");
        type((SinaEditTextView) add.findViewById(R.id.card_name), "حسین");
        click(add.findViewById(R.id.yes));
        CardFavoriteListFragment favourites =
                fragment(services, CardFavoriteListFragment.class);
        ListView list = (ListView) favourites.getView().findViewById(R.id.listview);
        // The card tab is a separate fragment, found by its class, whose list shows the new card
        // by its name.
        waitFor("the favourite card", () -> rows(list).contains("حسین"));

        // Editing it replaces the kept card.
        clickListItem(services, "حسین");
        Dialog edit = dialogWith(R.id.card_name);
        type((SinaEditTextView) edit.findViewById(R.id.card_name), "حسین رضایی");
        click(edit.findViewById(R.id.yes));
        waitFor("the edited card", () -> rows(list).contains("حسین رضایی"));
        // One row after the edit shows the card was replaced in place, not added a second time.
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Google Play services as a device has them (current and signed by Google, with the Play
     * Store), which the app asks for before opening the camera.
     */
    private void installPlayServices() throws Exception {
        // Reads a static array of certificates from a Play Services class through reflection and
        // makes it readable.
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certificates.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        // Builds a Signature from the bytes of the first certificate in that array, so the
        // installed packages carry a signature the Play Services check accepts.
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        // Installs both Play Services and the Play Store package with the library's own required
        // version code, the signature above and an enabled application, so the availability check
        // passes.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }
}
