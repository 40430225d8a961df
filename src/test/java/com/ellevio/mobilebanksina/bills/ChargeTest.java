/*
 * Drives the app's mobile top-up and internet package screens under Robolectric and checks each
 * purchase against the bank server. The form's own checks show up as field errors, the bank's
 * refusals as messages, and a success as a report dialog after which the paying Deposit has
 * dropped by the amount. One test instead calls BankService directly to reach a refusal that the
 * forms do not expose. MCI_MOBILE is also where the bank's text messages arrive, and the dynamic
 * password test reads them through BankServer.lastSms.
 */
package com.ellevio.mobilebanksina.bills;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.CardServiceChargeDataActivity;
import com.ellevio.mobilebanksina.activity.ChargeDataActivity;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.fragment.CardChargeDataFragment;
import com.ellevio.mobilebanksina.fragment.CardChargeFragment;
import com.ellevio.mobilebanksina.fragment.CardServiceChargeTopupFragment;
import com.ellevio.mobilebanksina.fragment.ChargeDataCardFragment;
import com.ellevio.mobilebanksina.fragment.ChargeDataDepositFragment;
import com.ellevio.mobilebanksina.fragment.ChargeDataFragment;
import com.ellevio.mobilebanksina.fragment.ChargeDepositFragment;
import com.ellevio.mobilebanksina.fragment.ChargeLogFragment;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import bankstandin.Bank;
import bankstandin.BankServer;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static com.ellevio.mobilebanksina.bills.BillScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The charge jobs against the bank stand-in: topping up a mobile number of any operator from a
 * deposit or a card (in the app, on the dashboard and through the card services) and the charge
 * log, and the internet packages of the operators and buying one.
 */
public class ChargeTest extends BankTestCase {

    /**
     * Mobile numbers of three operators. The reports are matched by each operator's name.
     */
    private static final String MTN_MOBILE = "09351234567";
    private static final String MCI_MOBILE = "09121234567";
    private static final String RTL_MOBILE = "09211234567";

    public ChargeTest() {
        super(true);
    }

    /**
     * The mobile and card fields here are composite favorite fields, so text goes straight into
     * their inner edittext0 instead of through the type helper.
     */
    private static void typeIn(View favoriteField, String text) {
        ((EditText) favoriteField.findViewById(R.id.edittext0)).setText(text);
    }

    /**
     * Returns an empty string when the field has no error, so assertEquals compares two strings
     * instead of meeting a null.
     */
    private static String errorIn(View favoriteField) {
        CharSequence error = ((EditText) favoriteField.findViewById(R.id.edittext0)).getError();
        return error == null ? "" : error.toString();
    }

    @Test
    public void topUpFromDepositForAnyOperatorAndLogged() {
        ActivityController<MainActivity> main = logIn();
        openFromDrawer(main.get(), R.string.charge);
        View form = fragment(main.get(), ChargeDepositFragment.class).getView();
        DepositRoom from = (DepositRoom) ((SinaSpinnerView) form.findViewById(R.id.deposit_spinner)).getSelectedItem();
        Bank.Deposit deposit = BankServer.bank().deposit(from.getNumber());
        long before = deposit.balance;

        View mobile = form.findViewById(R.id.mobile);
        // Seven digits are refused on the form with error_mobile_num.
        typeIn(mobile, "0935123");
        click(form.findViewById(R.id.button));
        assertEquals(app.getString(R.string.error_mobile_num), errorIn(mobile));

        // A number no operator serves is refused by the bank.
        typeIn(mobile, "09401234567");
        click(form.findViewById(R.id.button));
        // This number passes the form's check and is refused only after confirming. The
        // confirmation is then still open, and its returnButton closes it.
        click(dialogWith(R.id.toTextView).findViewById(R.id.submitButton));
        waitForMessage("این شماره همراه متعلق به هیچ یک از اپراتورها نیست");
        click(dialogWith(R.id.toTextView).findViewById(R.id.returnButton));
        assertEquals(before, deposit.balance);

        typeIn(mobile, MTN_MOBILE);
        click(form.findViewById(R.id.button));
        click(dialogWith(R.id.toTextView).findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.transaction_desc);
        // The report names the operator of MTN_MOBILE.
        assertTrue(texts(report.getWindow().getDecorView()).contains("ایرانسل"));
        // 20,000 rials of credit plus 9% value added tax.
        assertEquals(before - 21800, deposit.balance);

        openFromDrawer(main.get(), R.string.archives);
        View log = fragment(main.get(), ChargeLogFragment.class).getView();
        // The charge log shows the amount taken including tax, not the credit alone.
        waitFor("the charge log", () -> texts(log).contains("21,800 ریال"));
    }

    @Test
    public void topUpByCardWithDynamicPassword() {
        ActivityController<MainActivity> main = logIn();
        openFromDrawer(main.get(), R.string.charge);
        clickTab(main.get(), app.getString(R.string.charge_tab2));
        View form = fragment(main.get(), CardChargeFragment.class).getView();
        CardRoom chosen = (CardRoom) ((SinaSpinnerView) form.findViewById(R.id.card_spinner)).getSelectedItem();
        Bank.Card card = BankServer.bank().card(chosen.getPan().replace(" ", ""));
        Bank.Deposit deposit = BankServer.bank().deposit(card.depositNumber);
        long before = deposit.balance;

        // The top-up goes to RTL_MOBILE, while the chosen card's linked deposit pays.
        typeIn(form.findViewById(R.id.mobile), RTL_MOBILE);
        type((SinaEditTextView) form.findViewById(R.id.cvv2), card.cvv2);
        type((SinaEditTextView) form.findViewById(R.id.expdate), card.expireDate);
        click(form.findViewById(R.id.button));
        Dialog confirm = dialogWith(R.id.pin);
        // The dynamic password arrives as a text to MCI_MOBILE. The last message before the
        // request is kept, so the wait ends only when a new one arrives.
        String ticket = BankServer.lastSms(MCI_MOBILE);
        click(confirm.findViewById(R.id.dynamicPass));
        waitFor("the dynamic password", () -> !BankServer.lastSms(MCI_MOBILE).equals(ticket));
        String password = BankServer.lastSms(MCI_MOBILE);
        // The texted password goes into the pin field in place of the card's static pin.
        type((SinaEditTextView) confirm.findViewById(R.id.pin), password);
        click(confirm.findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.transaction_desc);
        assertTrue(texts(report.getWindow().getDecorView()).contains("رایتل"));
        assertEquals(before - 21800, deposit.balance);
    }

    @Test
    public void topUpThroughCardServices() {
        LoginActivity services = cardServices();
        clickListItem(services, app.getString(R.string.card_services_tab3));
        View form = fragment(services, CardServiceChargeTopupFragment.class).getView();
        Bank.Card card = BankServer.bank().card("6393461000678900");
        Bank.Deposit deposit = BankServer.bank().deposit(card.depositNumber);
        long before = deposit.balance;

        // No amount is chosen on this form; the card is typed by hand rather than picked from a
        // list.
        typeIn(form.findViewById(R.id.mobile), MCI_MOBILE);
        typeIn(form.findViewById(R.id.card_edittext), card.pan);
        type((SinaEditTextView) form.findViewById(R.id.cvv2), card.cvv2);
        type((SinaEditTextView) form.findViewById(R.id.expdate), card.expireDate);
        type((SinaEditTextView) form.findViewById(R.id.pin), card.pin);
        click(form.findViewById(R.id.button));
        click(dialogWith(R.id.toTextView).findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.transaction_desc);
        assertTrue(texts(report.getWindow().getDecorView()).contains("همراه اول"));
        // The smallest amount on offer: 10,000 rials plus 9% value added tax.
        assertEquals(before - 10900, deposit.balance);
    }

    @Test
    public void quickTopUpFromDashboard() {
        ActivityController<MainActivity> main = logIn();
        click(main.get().findViewById(R.id.dashboard_charge));
        Dialog charge = dialogWith(R.id.amount_spinner);
        // The dashboard dialog shows its source deposit as text, and that text is the number the
        // bank looks the deposit up by.
        Bank.Deposit deposit = BankServer.bank().deposit(((TextView) charge.findViewById(R.id.from)).getText().toString());
        long before = deposit.balance;
        type((SinaEditTextView) charge.findViewById(R.id.mobile), MCI_MOBILE);
        // Only the mobile number is typed. The dialog's preset amount is charged, 21,800 with tax,
        // as for the deposit top-up.
        click(charge.findViewById(R.id.submit));
        click(dialogWith(R.id.toTextView).findViewById(R.id.submitButton));
        dialogWith(R.id.transaction_desc);
        assertEquals(before - 21800, deposit.balance);
    }

    @Test
    public void emptyTopUpAmountRefused() throws Exception {
        logIn();
        // Bypasses the forms and calls the service directly with the first deposit that
        // selectChosenExceptLongs returns.
        DepositRoom deposit = HamrahBankSinaApplication.getInstance().getDatabase()
                .depositDao().selectChosenExceptLongs().get(0);
        try {
            // The amount argument is only a unit suffix with no digits. It is refused with a
            // ConnectionException carrying the message checked below, and returning normally fails
            // the test.
            BankService.getInstance(app).chargeMobile(false, null, null, deposit, MCI_MOBILE, " ریال");
            fail("an empty amount was accepted");
        } catch (ConnectionException e) {
            assertEquals("مبلغ شارژ وارد نشده است", e.getMessage());
        }
    }

    @Test
    public void internetPackageBoughtFromDepositAndByCard() {
        ActivityController<MainActivity> main = logIn();
        openFromDrawer(main.get(), R.string.card_services_tab13);
        View form = fragment(main.get(), ChargeDataFragment.class).getView();
        SinaSpinnerView operators = form.findViewById(R.id.operator_spinner);
        waitFor("the operators", () -> operators.getSpinner().getAdapter() != null);
        // Three operators are offered once the list has loaded.
        assertEquals(3, operators.getSpinner().getAdapter().getCount());
        // button lists the selected operator's packages. Clicking the first one opens
        // ChargeDataActivity to buy it.
        click(form.findViewById(R.id.button));
        ListView packages = dialogWith(R.id.confirmListView).findViewById(R.id.confirmListView);
        assertTrue(texts(packages.getAdapter().getView(0, null, packages)).contains("بسته یک روزه ۱ گیگابایت"));
        shadowOf(packages).performItemClick(0);
        ChargeDataActivity buy = open(main.get(), ChargeDataActivity.class);

        View byDeposit = fragment(buy, ChargeDataDepositFragment.class).getView();
        DepositRoom from = (DepositRoom) ((SinaSpinnerView) byDeposit.findViewById(R.id.deposit_spinner)).getSelectedItem();
        Bank.Deposit deposit = BankServer.bank().deposit(from.getNumber());
        long before = deposit.balance;
        View mobile = byDeposit.findViewById(R.id.mobile);
        // MTN_MOBILE is refused on the form with error_mobile_num for this package, while
        // MCI_MOBILE is accepted.
        typeIn(mobile, MTN_MOBILE);
        click(byDeposit.findViewById(R.id.button));
        assertEquals(app.getString(R.string.error_mobile_num), errorIn(mobile));
        typeIn(mobile, MCI_MOBILE);
        click(byDeposit.findViewById(R.id.button));
        // Paying from the deposit needs no confirmation dialog. The report is dismissed before
        // switching tabs, and 25,000 is the package's price.
        dialogWith(R.id.transaction_desc).dismiss();
        assertEquals(before - 25000, deposit.balance);

        // The card tab of this screen carries the same bill_tab2 label as on the bill payment
        // screen.
        clickTab(buy, app.getString(R.string.bill_tab2));
        View byCard = fragment(buy, ChargeDataCardFragment.class).getView();
        CardRoom chosen = (CardRoom) ((SinaSpinnerView) byCard.findViewById(R.id.card_spinner)).getSelectedItem();
        Bank.Card card = BankServer.bank().card(chosen.getPan().replace(" ", ""));
        // The card's linked deposit may not be the one paid from above, so it gets its own
        // starting balance.
        Bank.Deposit drawn = BankServer.bank().deposit(card.depositNumber);
        long drawnBefore = drawn.balance;
        typeIn(byCard.findViewById(R.id.mobile), MCI_MOBILE);
        type((SinaEditTextView) byCard.findViewById(R.id.cvv2), card.cvv2);
        type((SinaEditTextView) byCard.findViewById(R.id.expdate), card.expireDate);
        type((SinaEditTextView) byCard.findViewById(R.id.pin), card.pin);
        click(byCard.findViewById(R.id.button));
        dialogWith(R.id.transaction_desc);
        assertEquals(drawnBefore - 25000, drawn.balance);
    }

    @Test
    public void internetPackageBoughtThroughCardServices() {
        LoginActivity services = cardServices();
        clickListItem(services, app.getString(R.string.card_services_tab13));
        View form = fragment(services, CardChargeDataFragment.class).getView();
        SinaSpinnerView operators = form.findViewById(R.id.operator_spinner);
        waitFor("the operators", () -> operators.getSpinner().getAdapter() != null);
        // The second operator is selected and the UI settled before listing packages, so the list
        // shown is that operator's.
        operators.getSpinner().setSelection(1);
        settle();
        click(form.findViewById(R.id.button));
        ListView packages = dialogWith(R.id.confirmListView).findViewById(R.id.confirmListView);
        shadowOf(packages).performItemClick(0);
        CardServiceChargeDataActivity buy = open(services, CardServiceChargeDataActivity.class);

        Bank.Card card = BankServer.bank().card("6393461000678900");
        Bank.Deposit deposit = BankServer.bank().deposit(card.depositNumber);
        long before = deposit.balance;
        typeIn(buy.findViewById(R.id.mobile), MTN_MOBILE);
        // Here card_spinner is a favorite field as well, filled through its edittext0.
        typeIn(buy.findViewById(R.id.card_spinner), card.pan);
        type((SinaEditTextView) buy.findViewById(R.id.cvv2), card.cvv2);
        type((SinaEditTextView) buy.findViewById(R.id.expdate), card.expireDate);
        type((SinaEditTextView) buy.findViewById(R.id.pin), card.pin);
        click(buy.findViewById(R.id.button));
        dialogWith(R.id.transaction_desc);
        // MTN's one-day prepaid package.
        assertEquals(before - 30000, deposit.balance);
    }
}
