/*
 * Drives the logged-in app under Robolectric against the bank that BankServer holds, covering
 * automatic transfers and automatic Paya orders from request to cancel, the deposit and card a
 * mobile number receives on, the transfer log with its receipts, and the card services' card to
 * card and favourite cards. Each test logs in or opens the card services, finds the fragment on
 * screen, and fills it through the helpers of BankTestCase and TransfersTest. It then waits for
 * dialogs and messages and checks the bank's deposit balances or rows in the app's Room database.
 * The local helpers allTexts, row, withListener and position search view trees and list adapters,
 * and row polls until an asynchronously filled list holds the wanted text.
 */
package com.ellevio.mobilebanksina.transfers;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.fragment.AutoPayaTransferFragment;
import com.ellevio.mobilebanksina.fragment.AutoTransferFragment;
import com.ellevio.mobilebanksina.fragment.CardToCardFragment;
import com.ellevio.mobilebanksina.fragment.DepositAutoTransferFragment;
import com.ellevio.mobilebanksina.fragment.DepositPayaListFragment;
import com.ellevio.mobilebanksina.fragment.DepositTransferFragment;
import com.ellevio.mobilebanksina.fragment.FavoriteDestinationsFragment;
import com.ellevio.mobilebanksina.fragment.SettingsFragment;
import com.ellevio.mobilebanksina.fragment.TransferLogFragment;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.model.room.TransactionLogRoom;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaDepositFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaShabaFavoriteEditTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import info.hoang8f.android.segmented.SegmentedGroup;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static com.ellevio.mobilebanksina.transfers.TransfersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The transfer services of the app against the bank stand-in: automatic transfers (request, the
 * list in the reports, a report, cancel), automatic Paya (request, the Paya list of a deposit, a
 * Paya's detail, cancel), the deposit and card a mobile number receives on, the transfer log with
 * each receipt, and the card services' card to card and favourite destinations.
 */
public class TransferServicesTest extends BankTestCase {

    public TransferServicesTest() {
        super(true);
    }

    /**
     * The texts of all text views under root, shown or folded away, one a line.
     */
    private static String allTexts(View root) {
        // Walks the tree depth first, so a text view's own text comes before any text below it;
        // visibility is never checked, which is how folded-away parts of a list row are read too.
        StringBuilder out = new StringBuilder();
        if (root instanceof TextView) {
            out.append(((TextView) root).getText()).append('\n');
        }
        // No class can extend both TextView and ViewGroup, so at most one of the two branches adds
        // anything for a given view.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                out.append(allTexts(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * The first row of the list under root, as its adapter builds it, whose texts (the folded part
     * too) hold this text, once there is one.
     */
    private static View row(View root, String text) {
        // A one-element array carries the match out of the lambda, which may only capture
        // effectively final locals.
        final View[] found = new View[1];
        // Each try asks the adapter for fresh rows with a null convertView, so rows that are not
        // laid out on screen are found as well.
        waitFor("a row " + text, () -> {
            ListView list = root.findViewById(R.id.listview);
            // A list whose adapter is not set yet counts as having no rows, so the check returns
            // false and is tried again rather than failing.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (allTexts(row).contains(text)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void automaticTransferIsListedReportedAndCanceled() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.transfer_auto);
        View form = fragment(main, AutoTransferFragment.class).getView();
        // The source deposits arrive from the bank asynchronously, and select throws when no row
        // matches, so it waits for the rows first.
        waitForRows(form, R.id.deposit_spinner);
        select(form, R.id.deposit_spinner, DEPOSIT);
        select(form, R.id.count_spinner, "3");
        ((SinaDepositFavoriteEditTextView) form.findViewById(R.id.deposit_dest_edittext)).setSelection(OTHER_DEPOSIT);
        // No amount is typed yet, so the form must show the empty-field error on the amount and
        // send nothing.
        click(form.findViewById(R.id.button));
        assertEquals(app.getString(R.string.error_empty), error(field(form, R.id.amount)));

        // 25,000,000 gets past the form but the bank refuses it as over the automatic-transfer
        // limit; the refusal comes as a message while the detail dialog stays open, hence
        // returnButton.
        type(field(form, R.id.amount), "25000000");
        click(form.findViewById(R.id.button));
        Dialog detail = dialogWith(R.id.deposit_currency);
        click(detail.findViewById(R.id.submitButton));
        waitForMessage("مبلغ از سقف مجاز انتقال مستمر بیشتر است");
        click(detail.findViewById(R.id.returnButton));

        // 2,000,000 is accepted, and the detail dialog repeats the count of 3 chosen in the count
        // spinner.
        type(field(form, R.id.amount), "2000000");
        click(form.findViewById(R.id.button));
        detail = dialogWith(R.id.deposit_currency);
        assertTrue(screen(detail), screen(detail).contains("به تعداد 3 مرتبه"));
        // The balance is taken before submitting so the check after it shows that a request alone
        // moves no money.
        long balance = bank().deposit(DEPOSIT).balance;
        click(detail.findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.share_screenshot);
        assertTrue(receipt(report), receipt(report).contains("انتقال وجه مستمر"));
        // Keeps only the digits after the tracking-number label, with an optional line break
        // between; (?s) lets .* span the receipt's lines, so a label, a newline and 4711 give
        // "4711". Without the label the whole receipt is left and row() waits for a row holding
        // all of it.
        String serial = receipt(report).replaceAll("(?s).*شماره پیگیری:\n?([0-9]+).*", "$1");
        // The first transfer is due tomorrow.
        assertEquals(balance, bank().deposit(DEPOSIT).balance);
        report.dismiss();

        openFromDrawer(main, R.string.reports);
        View list = fragment(main, DepositAutoTransferFragment.class).getView();
        waitForRows(list, R.id.deposit_spinner);
        select(list, R.id.deposit_spinner, DEPOSIT);
        click(list.findViewById(R.id.no_data));
        // The tracking number picks this transfer's row; texts shows the active status, while the
        // destination deposit only appears through allTexts, in the folded part.
        View row = row(list, serial);
        assertTrue(texts(row), texts(row).contains("فعال"));
        assertTrue(allTexts(row), allTexts(row).contains(OTHER_DEPOSIT));

        click(row.findViewById(R.id.detail));
        Dialog result = dialogWith(R.id.title);
        // None of the three transfers has run yet, so the total and the unprocessed count are both
        // 3.
        assertTrue(screen(result), screen(result).contains("تعداد کل تراکنش\u200cها: 3"));
        assertTrue(screen(result), screen(result).contains("تعداد پردازش نشده: 3"));
        result.dismiss();

        // The row from row() is a detached view built by the adapter, but its buttons still carry
        // the adapter's listeners.
        click(row(list, serial).findViewById(R.id.cancel));
        click(dialogWith(R.id.delete_desc).findViewById(R.id.yes));
        // Each poll rebuilds the row from the adapter's current data, so the canceled status shows
        // once the list reloads; the detached view clicked above would never change.
        waitFor("the transfer to be canceled", () -> texts(row(list, serial)).contains("لغو شده"));
    }

    @Test
    public void automaticPayaOrdersAreListedAndOneIsCanceled() {
        // The controller is kept to drive the activity's lifecycle later in the test.
        ActivityController<MainActivity> controller = logIn();
        MainActivity main = controller.get();
        openFromDrawer(main, R.string.transfer_auto);
        // Tab 0 of the automatic transfer screen holds the Paya form.
        selectTab(main, 0);
        View form = fragment(main, AutoPayaTransferFragment.class).getView();
        waitForRows(form, R.id.deposit_spinner);
        waitForRows(form, R.id.transaction_reason_spinner);
        select(form, R.id.deposit_spinner, DEPOSIT2);
        select(form, R.id.count_spinner, "2");
        SinaShabaFavoriteEditTextView iban = form.findViewById(R.id.shaba);
        // An IBAN of this bank, which Paya is not for.
        iban.setSelection("IR820590036181202345678001");
        type(field(form, R.id.amount), "1000000");
        click(form.findViewById(R.id.button));
        // The IBAN widget shows its error on an inner edit text, edittext0, not on itself.
        assertEquals(app.getString(R.string.error_sheba_for_sina), String.valueOf(((TextView) iban.findViewById(R.id.edittext0)).getError()));

        iban.setSelection(OTHER_IBAN);
        // Verifying the other bank's IBAN opens a list of its owners; closing it fills the owner
        // used in the detail dialog.
        click(form.findViewById(R.id.verify));
        Dialog owners = dialogWith(R.id.listview);
        click(owners.findViewById(R.id.returnButton));
        click(form.findViewById(R.id.button));
        Dialog detail = dialogWith(R.id.deposit_currency);
        assertTrue(screen(detail), screen(detail).contains(OTHER_OWNER));
        // The balance is read before submitting; it must still match after the request and again
        // after the cancel.
        long balance = bank().deposit(DEPOSIT2).balance;
        click(detail.findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.share_screenshot);
        assertTrue(receipt(report), receipt(report).contains("انتقال وجه پایا مستمر"));
        // Each order is paid on its own day, the first of them tomorrow.
        assertEquals(balance, bank().deposit(DEPOSIT2).balance);
        report.dismiss();

        // The app sent to the background just after the tab is chosen shows it on return.
        openFromDrawer(main, R.string.reports);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        // Pause, save state and stop run in the order Android uses, and the 300 ms idle lets
        // posted work run while the activity is stopped, so the reports screen must rebuild the
        // Paya tab on start and resume.
        controller.pause().saveInstanceState(new Bundle()).stop();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        controller.start().resume();
        View list = fragment(main, DepositPayaListFragment.class).getView();
        waitForRows(list, R.id.deposit_spinner);
        select(list, R.id.deposit_spinner, DEPOSIT2);
        click(list.findViewById(R.id.no_data));
        // The destination IBAN picks the order's row, whose status must read ready.
        View order = row(list, OTHER_IBAN);
        assertTrue(texts(order), texts(order).contains("آماده"));

        click(order.findViewById(R.id.detail));
        Dialog result = dialogWith(R.id.title);
        assertTrue(screen(result), screen(result).contains(OTHER_OWNER));
        result.dismiss();

        // The bank lets a ready order be canceled, so its button shows.
        assertEquals(View.VISIBLE, order.findViewById(R.id.cancel).getVisibility());
        click(order.findViewById(R.id.cancel));
        click(dialogWith(R.id.delete_desc).findViewById(R.id.yes));
        // Any row reading canceled ends the wait, since the list is rebuilt after the cancel.
        waitFor("an order to be canceled", () -> row(list, "لغو شده") != null);
        assertEquals(balance, bank().deposit(DEPOSIT2).balance);
    }

    @Test
    public void mobileNumberReceivesOnTheChosenDepositAndCard() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.settings);
        View settings = fragment(main, SettingsFragment.class).getView();
        // The app hides this setting but keeps its screen.
        click(settings.findViewById(R.id.mobileTransfer));
        Dialog dialog = dialogWith(R.id.card_spinnerview);
        // The dialog loads the mobile's current settings from the bank; the not-set text shows
        // they have arrived and nothing is chosen yet.
        waitFor("the mobile's settings", () -> screen(dialog).contains(app.getString(R.string.not_set)));
        // select takes a root view, so the dialog's decor view is passed to reach its spinners.
        select(dialog.getWindow().getDecorView(), R.id.deposit_spinnerview, DEPOSIT2);
        select(dialog.getWindow().getDecorView(), R.id.card_spinnerview, PAN);
        click(dialog.findViewById(R.id.exitYes));
        waitForMessage(app.getString(R.string.mobile_transfer_updated));

        // Reopening the dialog reloads the settings, so it shows the deposit just saved, and a set
        // card brings out the cancelCard button.
        click(settings.findViewById(R.id.mobileTransfer));
        Dialog again = dialogWith(R.id.card_spinnerview);
        waitFor("the chosen deposit", () -> screen(again).contains(DEPOSIT2));
        assertEquals(View.VISIBLE, again.findViewById(R.id.cancelCard).getVisibility());
        click(again.findViewById(R.id.cancelCard));
        click(dialogWith(R.id.delete_desc).findViewById(R.id.yes));
        // Removing the card hides its button but leaves the chosen deposit in place.
        waitFor("the card to be removed", () -> again.findViewById(R.id.cancelCard).getVisibility() == View.GONE);
        assertTrue(screen(again), screen(again).contains(DEPOSIT2));
    }

    @Test
    public void transferLogListsEachReceiptAndSharesIt() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.transfer);
        View page = fragment(main, DepositTransferFragment.class).getView();
        waitForRows(page, R.id.deposit_spinner);
        select(page, R.id.deposit_spinner, DEPOSIT2);
        ((SegmentedGroup) page.findViewById(R.id.radioType)).check(R.id.toMe);
        idle();
        waitForRows(page, R.id.deposit_dest);
        select(page, R.id.deposit_dest, DEPOSIT);
        type(field(page, R.id.amount), "700000");
        // The src field takes the transfer's description, which the receipt in the log must show
        // later.
        type(field(page, R.id.src), "قسط خانه");
        click(page.findViewById(R.id.button));
        click(dialogWith(R.id.toNameTextView).findViewById(R.id.submitButton));
        // The dialog offering to save the destination in a contact opens after the transfer and is
        // closed so the drawer can be used.
        dialogWith(R.id.save_in_existing_contact).dismiss();
        // A row the app kept before its receipts were lists of fields.
        HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao()
                .insert(new TransactionLogRoom("انتقال وجه از نسخه قدیمی", "1402/12/01\n09:30", "TRANSFER"));

        openFromDrawer(main, R.string.archives);
        TransferLogFragment log = fragment(main, TransferLogFragment.class);
        log.onQuit();
        // The log row is found by its amount in the receipt's thousands-separated format.
        View receiptRow = row(log.getView(), "مبلغ: 700,000 ریال");
        assertTrue(texts(receiptRow), texts(receiptRow).contains("انتقال وجه عادی"));

        ListView list = log.getView().findViewById(R.id.listview);
        // position() gives the index of the same row so the list's item click opens that receipt.
        shadowOf(list).performItemClick(position(list, "مبلغ: 700,000 ریال"));
        Dialog receipt = dialogWith(R.id.share_screenshot);
        assertTrue(receipt(receipt), receipt(receipt).contains(DEPOSIT2));
        assertTrue(receipt(receipt), receipt(receipt).contains("قسط خانه"));
        click(receipt.findViewById(R.id.share));
        // The share button starts an activity whose intent may wrap the real one in EXTRA_INTENT,
        // as a chooser does, so the inner one is unwrapped when present.
        Intent shared = shadowOf(app).getNextStartedActivity();
        Intent text = shared.hasExtra(Intent.EXTRA_INTENT) ? shared.getParcelableExtra(Intent.EXTRA_INTENT) : shared;
        // The shared text puts the amount's label and value on separate lines, unlike the row in
        // the list.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("مبلغ:\n700,000 ریال"));

        // The row inserted above has no fields, so it opens a plain dialog that shows its date and
        // time on their own.
        shadowOf(list).performItemClick(position(list, "انتقال وجه از نسخه قدیمی"));
        Dialog plain = dialogWith(R.id.date_tv);
        assertTrue(screen(plain), screen(plain).contains("1402/12/01"));
        assertTrue(screen(plain), screen(plain).contains("09:30"));
    }

    /**
     * The view of this id under root that has a click listener.
     */
    private static View withListener(View root, int id) {
        // Depth-first search; the first view with this id and a click listener wins, and null
        // comes back when there is none.
        if (root.getId() == id && root.hasOnClickListeners()) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = withListener(((android.view.ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Unlike row(), nothing is waited for: the adapter must already hold the row, and a missing
     * one fails the test at once.
     */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The card services as the app opens them (LoginActivity with isCard) on a device whose card
     * services are activated.
     */
    private LoginActivity cardServices() {
        // The preferences are written before the activity is built so it reads them on start; with
        // the flag off and a token stored, the card services open as activated.
        prefs().edit().putBoolean("FIRST_TIME_FOR_SHAHKAR", false).putString("CARD_SERVICE_TOKEN3", "transfers-test-device").commit();
        // setup() takes the activity through create, start and resume before the idle lets its
        // first screen settle.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("isCard", true)).setup().get();
        idle();
        return login;
    }

    @Test
    public void cardServicesCardToCardWithAnyCardOfTheBank() {
        LoginActivity login = cardServices();
        clickListItem(login, app.getString(R.string.card_services_tab10));
        View page = fragment(login, CardToCardFragment.class).getView();
        // The fragment loads the accepted cards from the bank; until the RecyclerView has an
        // adapter the form is not ready.
        waitFor("the accepted cards", () -> ((android.support.v7.widget.RecyclerView) page.findViewById(R.id.cardsList)).getAdapter() != null);
        ((SinaCardFavoriteEditTextView) page.findViewById(R.id.card_spinner)).setSelection(PAN);
        ((SinaCardFavoriteEditTextView) page.findViewById(R.id.card_dest_edittext)).setSelection(OTHER_PAN);
        type(field(page, R.id.cvv2), "317");
        type(field(page, R.id.expdate), "0608");
        type(field(page, R.id.pin), "999999");
        type(field(page, R.id.amount), "1200000");
        click(page.findViewById(R.id.button));
        // The confirm dialog names the destination card's owner as the bank reports it.
        Dialog confirm = dialogWith(R.id.bank_name);
        assertTrue(screen(confirm), screen(confirm).contains(OTHER_OWNER));
        long balance = bank().deposit(DEPOSIT).balance;
        click(confirm.findViewById(R.id.submitButton));
        // A wrong second password is refused with a message, and the unchanged balance shows
        // nothing was debited.
        waitForMessage("رمز دوم کارت اشتباه است");
        assertEquals(balance, bank().deposit(DEPOSIT).balance);
        confirm.dismiss();

        type(field(page, R.id.pin), "482193");
        click(page.findViewById(R.id.button));
        confirm = dialogWith(R.id.bank_name);
        // Ticking saveCardLayout stores the destination card as a favourite with its owner's name
        // once the transfer succeeds.
        click(confirm.findViewById(R.id.saveCardLayout));
        click(confirm.findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.share_screenshot);
        assertTrue(receipt(report), receipt(report).contains("انتقال وجه کارتی"));
        // The card draws on DEPOSIT, which loses exactly the 1,200,000 sent.
        assertEquals(balance - 1200000, bank().deposit(DEPOSIT).balance);
        List<FavoriteRoom> saved = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(OTHER_PAN);
        // Exactly one favourite row with this number shows the card was saved once and not
        // duplicated.
        assertEquals(1, saved.size());
        assertEquals(OTHER_OWNER, saved.get(0).getName());
    }

    @Test
    public void favouriteDestinationsTakeOnlyWholeCardNumbers() {
        LoginActivity login = cardServices();
        clickListItem(login, app.getString(R.string.selected_destinations));
        FavoriteDestinationsFragment favourites = fragment(login, FavoriteDestinationsFragment.class);
        // The pages of its view pager have a button of the same id, without a listener.
        click(withListener(favourites.getView(), R.id.fab));
        Dialog dialog = dialogWith(R.id.card_name);
        View form = dialog.getWindow().getDecorView();
        // Ten digits are not a whole card number, so the dialog stays open with the invalid-number
        // error.
        type(field(form, R.id.card_number), "6037991187");
        type(field(form, R.id.card_name), "سارا");
        click(dialog.findViewById(R.id.yes));
        assertEquals(app.getString(R.string.error_invalid_card_number), error(field(form, R.id.card_number)));

        // Sixteen digits pass, so the dialog closes, the card is stored once in the favourites
        // table, and the list on screen shows its name.
        type(field(form, R.id.card_number), "6037991187654326");
        click(dialog.findViewById(R.id.yes));
        waitFor("the dialog to close", () -> !dialog.isShowing());
        List<FavoriteRoom> cards = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber("6037991187654326");
        assertEquals(1, cards.size());
        assertEquals("سارا", cards.get(0).getName());
        waitFor("the card in the list", () -> texts(favourites.getView()).contains("سارا"));
    }
}
