/*
 * Runs the logged-in app's card screens through Robolectric against the shared test bank server. A
 * test logs in, opens the card list from the drawer, then opens a card's detail activity from that
 * list intent and works in one of its tabs. The helpers look up fragments by class in the fragment
 * managers, and look up the stored card rows in the app's database. Tests that change a server
 * card's PIN, status or balance undo the change in finally, because every test shares the same
 * bank.
 */
package com.ellevio.mobilebanksina.cards;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.BankStandIn;
import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.CardDetailTabActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.fragment.CardBlockFragment;
import com.ellevio.mobilebanksina.fragment.CardChangePinFragment;
import com.ellevio.mobilebanksina.fragment.CardDetailFragment;
import com.ellevio.mobilebanksina.fragment.CardLastTransactionsFragment;
import com.ellevio.mobilebanksina.fragment.CardsFragment;
import com.ellevio.mobilebanksina.model.CardTransaction;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import bankstandin.Bank;
import bankstandin.BankServer;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The card jobs of the logged-in app against the bank stand-in: the card list and a card's
 * balance, its last transactions, adding a credit card by number and its statement, changing a
 * card's PIN and blocking a card.
 */
public class CardsTest extends BankTestCase {

    /**
     * Debit cards known to the server; the list counts as loaded once PAN2 shows on screen.
     */
    private static final String PAN = "6393461000123451";
    private static final String PAN2 = "6393461000678900";
    /**
     * A credit card that one test adds by number; its statement needs the PIN, CVV2 and expiry
     * fields of the statement tab.
     */
    private static final String CREDIT_PAN = "6393464000456723";

    private static Bank bank() {
        return BankServer.bank();
    }

    /**
     * The cards screen from the drawer, once its list shows the customer's cards.
     */
    private static CardsFragment openCards(MainActivity main) {
        openFromDrawer(main, R.string.cards);
        // The list is filled asynchronously, so the test waits for PAN2 anywhere in the window
        // before looking for the fragment.
        waitFor("the card list", () -> texts(main.getWindow().getDecorView()).contains(PAN2));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CardsFragment) {
                return (CardsFragment) fragment;
            }
        }
        // Reached only when no fragment in the activity's manager is a CardsFragment.
        throw new AssertionError("no cards screen");
    }

    /**
     * The detail screen the card list opens for a card.
     */
    private static CardDetailTabActivity openDetail(MainActivity main, String pan) {
        clickListItem(main, pan);
        // Clicking a row makes MainActivity start the detail activity; Robolectric only records
        // that intent, so the activity is built and set up from it here.
        return Robolectric.buildActivity(CardDetailTabActivity.class, started(main, CardDetailTabActivity.class)).setup().get();
    }

    /**
     * The view of the detail screen's tab of this class.
     */
    private static View tab(CardDetailTabActivity detail, Class<? extends Fragment> type) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            // Returns the view of the first fragment of the given class; the tab's views are then
            // searched by ID.
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * The stored row of a card number; the only one, as a number is stored once.
     */
    private static CardRoom row(String pan) {
        CardRoom found = null;
        for (CardRoom card : HamrahBankSinaApplication.getInstance().getDatabase().cardDao().select()) {
            if (card.getPan().equals(pan)) {
                // Fails on a second row with the same number, so a duplicate stored card breaks
                // the test instead of one of the two being picked.
                assertEquals(null, found);
                found = card;
            }
        }
        // Gives null when no stored row has this number.
        return found;
    }

    /**
     * The texts of the rows of the tab's list, as its adapter shows them.
     */
    private static String rows(View tab) {
        return BankStandIn.rows((ListView) tab.findViewById(R.id.listview));
    }

    private static SinaEditTextView field(View tab, int id) {
        return (SinaEditTextView) tab.findViewById(id);
    }

    private static String text(View tab, int id) {
        return ((SinaTextView) tab.findViewById(id)).getText().toString();
    }

    /**
     * Asks the card's balance on the detail tab with this PIN and the card's CVV2 and expiry.
     */
    private static void askBalance(View info, String pin, String cvv2, String expiry) {
        // Fills PIN, CVV2 and expiry on the info tab, then submits with its button.
        type(field(info, R.id.pin), pin);
        type(field(info, R.id.cvv2), cvv2);
        type(field(info, R.id.expdate), expiry);
        click(info.findViewById(R.id.button));
    }

    @Test
    public void cardListAndBalanceRefusingWrongPin() {
        MainActivity main = logIn().get();
        openCards(main);
        CardDetailTabActivity detail = openDetail(main, PAN);
        View info = tab(detail, CardDetailFragment.class);
        assertEquals(PAN, text(info, R.id.card_number));

        // A wrong PIN, with the right CVV2 and expiry, must be refused with the bank's wrong-PIN
        // message.
        askBalance(info, "111111", "317", "0608");
        waitForMessage("رمز دوم کارت اشتباه است");

        Bank.Deposit deposit = bank().deposit("361-814-1234567-1");
        // Posts 750000 to the card's deposit, so the balance shown next has to come from the
        // server and not from an earlier answer.
        bank().post(deposit, 750000, "واریز نقدی");
        try {
            askBalance(info, "482193", "317", "0608");
            // The expected text is the deposit's new balance, formatted the way the app formats
            // amounts.
            String balance = AppUtils.formatAmount(String.valueOf(deposit.balance));
            waitFor("the new balance", () -> text(info, R.id.realbalance).equals(balance));
        } finally {
            // Reverses the 750000 with an equal debit, leaving the shared deposit as it was.
            bank().post(deposit, -750000, "برداشت نقدی");
        }
    }

    @Test
    public void lastTransactionsOfTheCard() {
        Bank.Deposit deposit = bank().deposit("361-814-1234567-1");
        // A debit and an equal credit of 1250000 add up to zero, so the deposit's balance ends
        // unchanged and needs no finally block.
        bank().post(deposit, -1250000, "خرید از فروشگاه");
        bank().post(deposit, 1250000, "برگشت خرید");
        MainActivity main = logIn().get();
        openCards(main);
        CardDetailTabActivity detail = openDetail(main, PAN);
        View last = tab(detail, CardLastTransactionsFragment.class);
        click(last.findViewById(R.id.button));
        // The purchase (a debit) and its return (a credit), both of today.
        waitFor("the card's transactions", () -> rows(last).contains("1,250,000- ریال") && rows(last).contains("1,250,000 ریال"));
        // Tapping a row shows that very transaction.
        ListView list = last.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built by the adapter and clicked, and must open a dialog holding
            // that row's own formatted amount.
            click(list.getAdapter().getView(i, null, list));
            Dialog shown = dialogWith(R.id.transaction_desc);
            String amount = AppUtils.formatAmount(((CardTransaction) list.getAdapter().getItem(i)).getAmount());
            assertTrue(((TextView) shown.findViewById(R.id.transaction_desc)).getText().toString().contains(amount));
            // Dismissing the dialog keeps the next dialogWith from finding this one again.
            shown.dismiss();
        }
    }

    @Test
    public void addCreditCardByNumberAndReadItsStatement() {
        MainActivity main = logIn().get();
        CardsFragment cards = openCards(main);
        click(cards.getView().findViewById(R.id.fab));
        Dialog add = dialogWith(R.id.card_name);
        type((SinaEditTextView) add.findViewById(R.id.card_number), CREDIT_PAN);
        type((SinaEditTextView) add.findViewById(R.id.card_name), "کارت اعتباری");
        click(add.findViewById(R.id.yes));
        // Waits until the new number appears in the window, which shows the card was added.
        waitFor("the new card in the list", () -> texts(main.getWindow().getDecorView()).contains(CREDIT_PAN));

        // The same number again is refused.
        click(cards.getView().findViewById(R.id.fab));
        Dialog again = dialogWith(R.id.card_name);
        SinaEditTextView number = (SinaEditTextView) again.findViewById(R.id.card_number);
        type(number, CREDIT_PAN);
        click(again.findViewById(R.id.yes));
        // The error appears on the number field, and the database still holds just one row for the
        // number, as row() checks.
        waitFor("the repeated number's error", () -> error(number).equals(app.getString(R.string.error_repeated_card_number)));
        assertEquals(CREDIT_PAN, row(CREDIT_PAN).getPan());
        again.dismiss();

        CardDetailTabActivity detail = openDetail(main, CREDIT_PAN);
        View last = tab(detail, CardLastTransactionsFragment.class);
        // A credit card's transactions tab shows the statement PIN field.
        assertEquals(View.VISIBLE, last.findViewById(R.id.pin_statement).getVisibility());
        type(field(last, R.id.pin_statement), "123456");
        type(field(last, R.id.cvv2_statement), "804");
        type(field(last, R.id.expdate_statement), "0703");
        click(last.findViewById(R.id.button));
        waitForMessage("رمز دوم کارت اشتباه است");

        type(field(last, R.id.pin_statement), "915372");
        click(last.findViewById(R.id.button));
        // The statement is shown once its rows hold the server's two dates.
        waitFor("the statement", () -> rows(last).contains("1403/04/03") && rows(last).contains("1403/04/25"));
    }

    @Test
    public void changePinRefusesOldOneAfterwards() {
        // The server's Card object, whose PIN is checked after the change and put back in finally.
        Bank.Card card = bank().card(PAN);
        try {
            MainActivity main = logIn().get();
            openCards(main);
            CardDetailTabActivity detail = openDetail(main, PAN);
            View change = tab(detail, CardChangePinFragment.class);
            type(field(change, R.id.pin), "999999");
            type(field(change, R.id.cvv2), "317");
            type(field(change, R.id.expdate), "0608");
            type(field(change, R.id.newpin), "24681357");
            type(field(change, R.id.newpin2), "24681357");
            click(change.findViewById(R.id.button));
            // The wrong current PIN, 999999, is refused, so the new PIN is not set.
            waitForMessage("رمز دوم کارت اشتباه است");

            type(field(change, R.id.pin), "482193");
            click(change.findViewById(R.id.button));
            waitForMessage(app.getString(R.string.card_updated));
            assertEquals("24681357", card.pin);

            View info = tab(detail, CardDetailFragment.class);
            // Counts the wrong-PIN messages so far: splitting with limit -1 keeps trailing empty
            // parts, so n occurrences give n+1 parts; "aXbX" split on X gives 3 parts for 2
            // occurrences.
            int shown = messages().split("رمز دوم کارت اشتباه است", -1).length;
            askBalance(info, "482193", "317", "0608");
            // The old PIN counts as refused only once the count grows past the one taken before
            // asking.
            waitFor("the old PIN's refusal", () -> messages().split("رمز دوم کارت اشتباه است", -1).length > shown);
            askBalance(info, "24681357", "317", "0608");
            // More than 2 parts means the message appeared at least twice: once from the PIN
            // change, and once more from the balance the new PIN got.
            waitFor("the new PIN's answer", () -> messages().split(app.getString(R.string.card_updated), -1).length > 2);
        } finally {
            // Puts back 482193, the PIN the other tests type.
            card.pin = "482193";
        }
    }

    @Test
    public void blockedCardIsRefusedAfterwards() {
        Bank.Card card = bank().card(PAN2);
        try {
            MainActivity main = logIn().get();
            CardsFragment cards = openCards(main);
            CardDetailTabActivity detail = openDetail(main, PAN2);
            click(tab(detail, CardBlockFragment.class).findViewById(R.id.button));
            Dialog confirm = dialogWith(R.id.delete_desc);
            click(confirm.findViewById(R.id.yes));
            // A successful block closes the detail activity; the test waits for it to finish
            // before checking the message.
            waitFor("the card to be blocked", detail::isFinishing);
            waitForMessage(app.getString(R.string.success_card_block));
            assertEquals("blocked", card.status);
            // Both the server and the app's stored row mark the card blocked.
            assertEquals("blocked", row(PAN2).getStatus());

            // The refreshed list, with the bank's word on the card, no longer opens it.
            click(main.findViewById(R.id.actionbar_menu));
            waitForMessage(app.getString(R.string.cards_updated));
            waitFor("the list to reload", () -> texts(cards.getView()).contains(PAN2));
            clickListItem(main, PAN2);
            // Tapping the blocked card now shows the blocked-card error and does not open its
            // detail.
            waitForMessage(app.getString(R.string.error_card_is_blocked));
        } finally {
            card.status = "active";
        }
    }
}
