/*
 * Holds the constants and helpers the transfer tests share, plus tests of the transfer screens
 * reached from the drawer and the dashboard. The constants name deposits, cards and IBANs that the
 * bank held by BankServer knows, and TransferServicesTest imports them and the helpers statically.
 * The helpers wait for spinners to fill, pick spinner rows by their shown text, read dialogs and
 * receipts, and idle the main looper. Each test fills a form, meets a form error or a bank refusal
 * first, then completes the transfer and checks the balances in the bank's own deposit records.
 */
package com.ellevio.mobilebanksina.transfers;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;

import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.fragment.DepositShebaFragment;
import com.ellevio.mobilebanksina.fragment.DepositTransferFragment;
import com.ellevio.mobilebanksina.fragment.PayaTransferFragment;
import com.ellevio.mobilebanksina.fragment.SatnaTransferFragment;
import com.ellevio.mobilebanksina.fragment.TransferCardToCardFragment;
import com.ellevio.mobilebanksina.fragment.TransferCardToDepositFragment;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaDepositFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaShabaFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;

import org.junit.Test;

import bankstandin.Bank;
import info.hoang8f.android.segmented.SegmentedGroup;
import bankstandin.BankServer;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The transfer jobs of the logged-in app against the bank stand-in, from the drawer's transfer
 * screen and the dashboard: card to card with the destination owner's name and the dynamic
 * password, deposit to deposit and card to deposit within the limits, Paya and Satna to another
 * bank's IBAN with its owner and the reasons.
 */
public class TransfersTest extends BankTestCase {

    /**
     * The card PAN draws on DEPOSIT and PAN2 on DEPOSIT2, as the dashboard card test pairs them
     * and the card to deposit test debits DEPOSIT2 through PAN2.
     */
    static final String DEPOSIT = "361-814-1234567-1";
    static final String DEPOSIT2 = "361-812-2345678-1";
    static final String PAN = "6393461000123451";
    /**
     * A card of another bank and its owner, in the "transfers" key of stubs/bank/bank.json.
     */
    static final String OTHER_PAN = "6104337812345674";
    static final String OTHER_OWNER = "مریم احمدی";
    /**
     * An IBAN of another bank, whose owner the app shows as OTHER_OWNER after verifying it.
     */
    static final String OTHER_IBAN = "IR530120004567812300045678";
    /**
     * An account of two owners at another bank.
     */
    static final String JOINT_IBAN = "IR870170105566778899001122";
    /**
     * A deposit of another customer of this bank.
     */
    static final String OTHER_DEPOSIT = "412-814-7654321-1";
    static final String OTHER_DEPOSIT_OWNER = "علی رضایی";
    /**
     * Each card has its own cvv2, expiry and second password, which the tests type to match the
     * card in use.
     */
    static final String PAN2 = "6393461000678900";

    public TransfersTest() {
        super(true);
    }

    static Bank bank() {
        // The bank's deposits are live objects read directly, so balances are current at each
        // call, and a test that changes one must restore it for the others.
        return BankServer.bank();
    }

    /**
     * Selects the tab at this position of the screen's tab strip.
     */
    static void selectTab(MainActivity main, int position) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The tab strip fills after the screen opens, so the wait keeps getTabAt from returning
        // null.
        waitFor("the tabs", () -> tabs.getTabCount() > position);
        tabs.getTabAt(position).select();
        idle();
    }

    static void idle() {
        waitFor("the screen to settle", 5, () -> true);
        // Runs main-looper tasks due within the next 300 ms, so UI updates posted by the last step
        // land before the next one.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static SinaEditTextView field(View root, int id) {
        // Throws ClassCastException if the view of this id is not a SinaEditTextView.
        return (SinaEditTextView) root.findViewById(id);
    }

    /**
     * Waits until the spinner of this id under root has its rows.
     */
    static void waitForRows(View root, int id) {
        waitFor("the rows of a list", () -> {
            // getSpinner can be null before the SinaSpinnerView has built its inner spinner, and
            // the adapter can be missing or empty until the bank answers.
            AdapterView<?> spinner = ((SinaSpinnerView) root.findViewById(id)).getSpinner();
            return spinner != null && spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0;
        });
    }

    /**
     * Selects the row of the spinner of this id under root that shows this text.
     */
    static void select(View root, int id, String text) {
        // Rows are built afresh from the adapter and matched with contains, so the first row whose
        // shown text holds the given text is chosen.
        AdapterView<?> spinner = ((SinaSpinnerView) root.findViewById(id)).getSpinner();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (texts(spinner.getAdapter().getView(i, null, spinner)).contains(text)) {
                ((SinaSpinnerView) root.findViewById(id)).setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The rows of a receipt dialog's list, one a line.
     */
    static String receipt(Dialog dialog) {
        // rows() reads the receipt list's adapter, so receipt rows that are off screen are
        // included.
        return rows((AdapterView<?>) dialog.findViewById(R.id.transaction_desc));
    }

    static String screen(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * Waits for a new SMS to the customer and returns it.
     */
    static String nextSms(String before) {
        // before is the last SMS already seen; only a different text counts as new, so the same
        // text sent twice in a row would not end the wait.
        waitFor("an SMS", () -> BankServer.lastSms(MOBILE) != null && !BankServer.lastSms(MOBILE).equals(before));
        return BankServer.lastSms(MOBILE);
    }

    @Test
    public void cardToCardShowsOwnerAndTakesDynamicPassword() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.transfer);
        selectTab(main, 4);
        View page = fragment(main, TransferCardToCardFragment.class).getView();
        waitForRows(page, R.id.card_spinner);

        ((SinaCardFavoriteEditTextView) page.findViewById(R.id.card_dest_edittext)).setSelection(OTHER_PAN);
        type(field(page, R.id.cvv2), "317");
        type(field(page, R.id.expdate), "0608");
        click(page.findViewById(R.id.button));
        assertEquals(app.getString(R.string.error_empty), error(field(page, R.id.amount)));

        type(field(page, R.id.amount), "2000000");
        click(page.findViewById(R.id.button));
        // The confirm dialog with the dynamic password button names the destination card's owner.
        Dialog confirm = dialogWith(R.id.dynamicPass);
        assertTrue(screen(confirm), screen(confirm).contains(OTHER_OWNER));

        long before = bank().deposit(DEPOSIT).balance;
        // A wrong password is refused with a message, and the unchanged balance shows nothing
        // moved.
        type(field(confirm.getWindow().getDecorView(), R.id.pin), "111111");
        click(confirm.findViewById(R.id.submitButton));
        waitForMessage("رمز دوم کارت اشتباه است");
        assertEquals(before, bank().deposit(DEPOSIT).balance);

        // The last SMS is noted before asking for a dynamic password, so nextSms waits for the new
        // message and returns it as the password.
        String sms = BankServer.lastSms(MOBILE);
        click(confirm.findViewById(R.id.dynamicPass));
        String dynamicPass = nextSms(sms);
        type(field(confirm.getWindow().getDecorView(), R.id.pin), dynamicPass);
        click(confirm.findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.save_in_existing_contact);
        assertTrue(receipt(report), receipt(report).contains(OTHER_OWNER));
        // PAN draws on DEPOSIT, which loses the 2,000,000 sent.
        assertEquals(before - 2000000, bank().deposit(DEPOSIT).balance);
    }

    @Test
    public void depositToDepositShowsOwnerAndKeepsToTheDailyLimit() {
        Bank.Deposit source = bank().deposit(DEPOSIT);
        Bank.Deposit destination = bank().deposit(OTHER_DEPOSIT);
        // Enough money that only the bank's daily limit (100,000,000 rials) stands in the way.
        source.balance += 200000000;
        // The extra money is taken back in finally, so tests sharing the bank see the original
        // balance even when an assertion fails.
        try {
            MainActivity main = logIn().get();
            openFromDrawer(main, R.string.transfer);
            View page = fragment(main, DepositTransferFragment.class).getView();
            waitForRows(page, R.id.deposit_spinner);
            select(page, R.id.deposit_spinner, DEPOSIT);
            // The available-balance label shows once the chosen deposit's balance has loaded.
            waitFor("the available balance", () -> texts(page).contains("موجودی قابل برداشت"));

            ((SinaDepositFavoriteEditTextView) page.findViewById(R.id.deposit_dest_edittext)).setSelection(OTHER_DEPOSIT);
            click(page.findViewById(R.id.button));
            assertEquals(app.getString(R.string.error_empty), error(field(page, R.id.amount)));

            // 150,000,000 is covered by the raised balance but exceeds the daily limit, so the
            // bank refuses it and the balance stays the same.
            type(field(page, R.id.amount), "150000000");
            click(page.findViewById(R.id.button));
            Dialog confirm = dialogWith(R.id.toNameTextView);
            assertTrue(screen(confirm), screen(confirm).contains(OTHER_DEPOSIT_OWNER));
            long before = source.balance;
            long destinationBefore = destination.balance;
            click(confirm.findViewById(R.id.submitButton));
            waitForMessage("مبلغ از سقف مجاز انتقال روزانه بیشتر است");
            assertEquals(before, source.balance);

            // The confirm dialog stays open after the refusal, so the new amount is typed into the
            // page and the same dialog is submitted again.
            type(field(page, R.id.amount), "3000000");
            click(confirm.findViewById(R.id.submitButton));
            Dialog report = dialogWith(R.id.save_in_existing_contact);
            assertTrue(receipt(report), receipt(report).contains(OTHER_DEPOSIT_OWNER));
            assertEquals(before - 3000000, source.balance);
            // The money lands on the other customer's deposit at once, so both balances change by
            // 3,000,000.
            assertEquals(destinationBefore + 3000000, destination.balance);
        } finally {
            source.balance -= 200000000;
        }
    }

    @Test
    public void cardToOwnDepositIsRefusedOverTheBalance() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.transfer);
        selectTab(main, 0);
        View page = fragment(main, TransferCardToDepositFragment.class).getView();
        waitForRows(page, R.id.card_spinner);
        select(page, R.id.card_spinner, PAN2);
        ((SegmentedGroup) page.findViewById(R.id.radioType)).check(R.id.toMe);
        idle();
        waitForRows(page, R.id.deposit_dest);
        select(page, R.id.deposit_dest, DEPOSIT);
        type(field(page, R.id.cvv2), "552");
        type(field(page, R.id.expdate), "0511");
        Bank.Deposit source = bank().deposit(DEPOSIT2);
        // One million more than the source deposit can release, so the bank must refuse it as an
        // insufficient balance.
        type(field(page, R.id.amount), String.valueOf(source.available() + 1000000));
        click(page.findViewById(R.id.button));
        Dialog confirm = dialogWith(R.id.dynamicPass);
        assertTrue(screen(confirm), screen(confirm).contains("رضا کریمی"));
        type(field(confirm.getWindow().getDecorView(), R.id.pin), "730516");
        long before = source.balance;
        click(confirm.findViewById(R.id.submitButton));
        waitForMessage("موجودی کافی نیست");
        assertEquals(before, source.balance);
        confirm.findViewById(R.id.returnButton).performClick();

        long destinationBefore = bank().deposit(DEPOSIT).balance;
        type(field(page, R.id.cvv2), "552");
        type(field(page, R.id.expdate), "0511");
        // 1,000,000 fits within the available balance, so this time the money moves from DEPOSIT2
        // to DEPOSIT.
        type(field(page, R.id.amount), "1000000");
        click(page.findViewById(R.id.button));
        confirm = dialogWith(R.id.dynamicPass);
        type(field(confirm.getWindow().getDecorView(), R.id.pin), "730516");
        click(confirm.findViewById(R.id.submitButton));
        dialogWith(R.id.save_in_existing_contact);
        assertEquals(before - 1000000, source.balance);
        assertEquals(destinationBefore + 1000000, bank().deposit(DEPOSIT).balance);
    }

    @Test
    public void payaToAnotherBankShowsTheIbanOwnerAndReason() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.transfer);
        // Tab 2 of the transfer screen holds the Paya form.
        selectTab(main, 2);
        View page = fragment(main, PayaTransferFragment.class).getView();
        waitForRows(page, R.id.deposit_spinner);
        waitForRows(page, R.id.transaction_reason_spinner);
        select(page, R.id.deposit_spinner, DEPOSIT);
        SinaShabaFavoriteEditTextView iban = page.findViewById(R.id.shaba);

        // Swapping the last character for 0 changes the IBAN, so its mod-97 check digits no longer
        // match; an IBAN ending in 45678 becomes one ending in 45670 and verify refuses it.
        iban.setSelection(OTHER_IBAN.substring(0, 25) + "0");
        click(page.findViewById(R.id.verify));
        waitForMessage("شماره شبا معتبر نیست");

        iban.setSelection(OTHER_IBAN);
        click(page.findViewById(R.id.verify));
        Dialog owners = dialogWith(R.id.listview);
        assertTrue(screen(owners), screen(owners).contains("مریم"));
        owners.findViewById(R.id.returnButton).performClick();
        // Closing the owners dialog fills the name field with the owner; it is compared trimmed.
        assertEquals(OTHER_OWNER, field(page, R.id.name).getText().trim());

        click(page.findViewById(R.id.button));
        assertEquals(app.getString(R.string.error_empty), error(field(page, R.id.amount)));
        type(field(page, R.id.amount), "3000000");
        click(page.findViewById(R.id.button));
        Dialog confirm = dialogWith(R.id.bank_name);
        // The confirm dialog names the destination bank, which the app derives from the IBAN.
        assertTrue(screen(confirm), screen(confirm).contains("بانک ملت"));
        long before = bank().deposit(DEPOSIT).balance;
        click(confirm.findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.save_in_existing_contact);
        assertTrue(receipt(report), receipt(report).contains("انتقال وجه پایا"));
        // The reason spinner is never changed, so the receipt shows the reason it starts on.
        assertTrue(receipt(report), receipt(report).contains("واریز حقوق"));
        assertEquals(before - 3000000, bank().deposit(DEPOSIT).balance);
    }

    @Test
    public void satnaToAJointAccountFillsItsOwners() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.transfer);
        // Tab 1 of the transfer screen holds the Satna form.
        selectTab(main, 1);
        View page = fragment(main, SatnaTransferFragment.class).getView();
        waitForRows(page, R.id.deposit_spinner);
        waitForRows(page, R.id.transaction_reason_spinner);
        select(page, R.id.deposit_spinner, DEPOSIT);
        ((SinaShabaFavoriteEditTextView) page.findViewById(R.id.shaba)).setSelection(JOINT_IBAN);
        click(page.findViewById(R.id.verify));
        Dialog owners = dialogWith(R.id.listview);
        assertTrue(screen(owners), screen(owners).contains("حسین"));
        owners.findViewById(R.id.returnButton).performClick();
        // After the owners dialog is closed, one owner of the joint account fills the form, split
        // into the name and family fields.
        assertEquals("سارا", field(page, R.id.name).getText());
        assertEquals("موسوی", field(page, R.id.family).getText());

        Bank.Deposit source = bank().deposit(DEPOSIT);
        // 1,000 over the available balance is caught by the form itself, before any dialog or call
        // to the bank.
        type(field(page, R.id.amount), String.valueOf(source.available() + 1000));
        click(page.findViewById(R.id.button));
        assertEquals(app.getString(R.string.amount_not_available), error(field(page, R.id.amount)));

        type(field(page, R.id.amount), "5000000");
        click(page.findViewById(R.id.button));
        Dialog confirm = dialogWith(R.id.bank_name);
        long before = source.balance;
        click(confirm.findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.save_in_existing_contact);
        assertTrue(receipt(report), receipt(report).contains("انتقال وجه ساتنا"));
        assertEquals(before - 5000000, source.balance);
    }

    /**
     * The sheba tab takes this bank's shebas, which the Paya and Satna tabs refuse, and moves the
     * money at once.
     */
    @Test
    public void shebaOfThisBankFromTheDrawerMovesTheMoneyAtOnce() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.transfer_deposit_sheba);
        View page = fragment(main, DepositShebaFragment.class).getView();
        waitForRows(page, R.id.deposit_spinner);
        select(page, R.id.deposit_spinner, DEPOSIT);
        waitFor("the available balance", () -> texts(page).contains("موجودی قابل برداشت"));
        ((SinaShabaFavoriteEditTextView) page.findViewById(R.id.shaba)).setSelection(AppUtils.generateIban(OTHER_DEPOSIT));
        click(page.findViewById(R.id.verify));
        waitFor("the owner", () -> OTHER_DEPOSIT_OWNER.equals(field(page, R.id.name).getText()));
        type(field(page, R.id.amount), "2500000");
        click(page.findViewById(R.id.button));
        Dialog confirm = dialogWith(R.id.toNameTextView);
        long before = bank().deposit(DEPOSIT).balance;
        long destinationBefore = bank().deposit(OTHER_DEPOSIT).balance;
        click(confirm.findViewById(R.id.submitButton));
        dialogWith(R.id.share_screenshot);
        // Unlike Paya, the money leaves and arrives at once, so both balances change by 2,500,000
        // as soon as the receipt shows.
        assertEquals(before - 2500000, bank().deposit(DEPOSIT).balance);
        assertEquals(destinationBefore + 2500000, bank().deposit(OTHER_DEPOSIT).balance);
    }

    @Test
    public void dashboardShowsTheLimitsAndQuickTransfersToADeposit() {
        MainActivity main = logIn().get();
        // The dashboard shows DEPOSIT once the customer's deposits have loaded.
        waitFor("the dashboard's deposit", () -> texts(main.getWindow().getDecorView()).contains(DEPOSIT));
        // The bank's daily and monthly transfer limits and its daily payment limit.
        waitFor("the limits", () -> texts(main.getWindow().getDecorView()).contains("1,000,000,000")
                && texts(main.getWindow().getDecorView()).contains("50,000,000"));
        click(main.findViewById(R.id.dashboard_transfer));
        Dialog dialog = dialogWith(R.id.dest_deposit);
        View form = dialog.getWindow().getDecorView();
        // An amount with no destination stops at the empty-destination message.
        type(field(form, R.id.amount), "1500000");
        click(dialog.findViewById(R.id.submit));
        waitForMessage(app.getString(R.string.error_empty_destination));

        ((SinaDepositFavoriteEditTextView) dialog.findViewById(R.id.dest_deposit)).setSelection(OTHER_DEPOSIT);
        click(dialog.findViewById(R.id.submit));
        Dialog confirm = dialogWith(R.id.toNameTextView);
        assertTrue(screen(confirm), screen(confirm).contains(OTHER_DEPOSIT_OWNER));
        // The dashboard chooses the source deposit itself, so it is read from the confirm dialog
        // and its balance looked up by that number.
        String source = ((android.widget.TextView) confirm.findViewById(R.id.fromTextView)).getText().toString();
        long before = bank().deposit(source).balance;
        long destinationBefore = bank().deposit(OTHER_DEPOSIT).balance;
        click(confirm.findViewById(R.id.submitButton));
        dialogWith(R.id.save_in_existing_contact);
        assertEquals(before - 1500000, bank().deposit(source).balance);
        assertEquals(destinationBefore + 1500000, bank().deposit(OTHER_DEPOSIT).balance);
    }

    @Test
    public void dashboardQuickCardToCard() {
        MainActivity main = logIn().get();
        waitFor("the dashboard's deposit", () -> texts(main.getWindow().getDecorView()).contains(DEPOSIT));
        click(main.findViewById(R.id.dashboard_card));
        Dialog dialog = dialogWith(R.id.dest_card);
        View form = dialog.getWindow().getDecorView();
        // Spaces are stripped from the shown card number so it can be compared with PAN.
        String from = ((android.widget.TextView) dialog.findViewById(R.id.from)).getText().toString().replace(" ", "");
        // first tells which card the dashboard chose, so its own cvv2, expiry, second password and
        // source deposit are used below.
        boolean first = from.contains(PAN);
        ((SinaCardFavoriteEditTextView) dialog.findViewById(R.id.dest_card)).setSelection(OTHER_PAN);
        // A two-digit cvv2 is refused by the form with the cvv2 error before any dialog opens.
        type(field(form, R.id.cvv2), "31");
        type(field(form, R.id.expdate), first ? "0608" : "0511");
        type(field(form, R.id.amount), "800000");
        click(dialog.findViewById(R.id.submit));
        assertEquals(app.getString(R.string.error_cvv2), error(field(form, R.id.cvv2)));

        type(field(form, R.id.cvv2), first ? "317" : "552");
        click(dialog.findViewById(R.id.submit));
        Dialog confirm = dialogWith(R.id.dynamicPass);
        assertTrue(screen(confirm), screen(confirm).contains(OTHER_OWNER));
        // PAN draws on DEPOSIT and PAN2 on DEPOSIT2, so the deposit checked follows the chosen
        // card.
        Bank.Deposit source = bank().deposit(first ? DEPOSIT : DEPOSIT2);
        long before = source.balance;
        type(field(confirm.getWindow().getDecorView(), R.id.pin), first ? "482193" : "730516");
        click(confirm.findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.share_screenshot);
        assertTrue(receipt(report), receipt(report).contains(OTHER_OWNER));
        assertEquals(before - 800000, source.balance);
    }
}
