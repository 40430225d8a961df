/*
 * These tests log into the app, drive its loan screens under Robolectric, and check both what the
 * screens show and what BankServer.bank() holds afterwards for the loans and deposits. Each test
 * reads its expectations from the bank's own objects before acting: the first unpaid installment,
 * the unpaid total and the deposit balances. saveBank snapshots the two loans and three deposits
 * through LoanScreens.Saved before each test. restoreBank puts them back and cancels the "LoanJob"
 * jobs afterwards, so each test starts from the same bank data. Helpers such as openLoans and
 * openDetail wait for the background loading before they return.
 */
package com.ellevio.mobilebanksina.loans;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoanDetailTabActivity;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.fragment.CardServiceLoanPayFragment;
import com.ellevio.mobilebanksina.fragment.LoanDetailFragment;
import com.ellevio.mobilebanksina.fragment.LoanInstallmentsFragment;
import com.ellevio.mobilebanksina.fragment.LoanLogFragment;
import com.ellevio.mobilebanksina.fragment.LoanOtherPayCardFragment;
import com.ellevio.mobilebanksina.fragment.LoanPayCardFragment;
import com.ellevio.mobilebanksina.fragment.LoanPayDepositFragment;
import com.ellevio.mobilebanksina.fragment.LoanPayFragment;
import com.ellevio.mobilebanksina.fragment.LoanTabsFragment;
import com.ellevio.mobilebanksina.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.evernote.android.job.JobManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import bankstandin.Bank;
import bankstandin.BankServer;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static com.ellevio.mobilebanksina.loans.LoanScreens.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The loan jobs of the logged-in app against the bank stand-in: the loans, a loan's detail and
 * installments; paying an installment of one's own loan from a deposit or a card and of another's
 * loan (from a deposit, by card with a dynamic password, through the card services before login),
 * and the loan log; paying a loan off; the automatic payment and the installment reminder.
 */
public class LoansTest extends BankTestCase {

    /**
     * Loan numbers have four dot-separated parts because typeLoanNumber splits them on '.' into
     * the four fields of a loan number input. LOAN is the customer's loan that the list must show;
     * OTHERS_LOAN is paid through the forms for another person's loan.
     */
    static final String LOAN = "361.9.4455667.1";
    static final String OTHERS_LOAN = "412.9.7788990.1";
    /**
     * These three deposit numbers are the same ones LoanScreens.Saved snapshots, so balances and
     * entries charged to them are undone after each test.
     */
    static final String CURRENT = "361-814-1234567-1";
    static final String SAVINGS = "361-812-2345678-1";
    static final String LONG_TERM = "361-300-3456789-1";
    /**
     * Card pickers are matched by the last four digits, PAN.substring(12), which is "3451" for
     * this 16-digit number. The card's PIN is read from the bank's card record rather than written
     * here.
     */
    private static final String PAN = "6393461000123451";

    /**
     * This is created anew before each test, so restore puts back the state from the start of that
     * same test.
     */
    private LoanScreens.Saved saved;

    public LoansTest() {
        super(true);
    }

    @Before
    public void saveBank() {
        // Saved reads the bank when it is constructed, so it must run before logIn or any payment
        // to capture the starting balances and paid amounts.
        saved = new LoanScreens.Saved();
    }

    /**
     * Puts the bank's loans and deposits back and cancels the reminders set, so that no reminder
     * job of this test goes off in a later one.
     */
    @After
    public void restoreBank() {
        saved.restore();
        JobManager.instance().cancelAllForTag("LoanJob");
    }

    /**
     * LoanScreens.Saved calls this to pick the loans it snapshots, so only these two loans have
     * their status, penalty, auto payment and paid amounts restored.
     */
    static List<Bank.Loan> loans() {
        return Arrays.asList(BankServer.bank().loan(LOAN), BankServer.bank().loan(OTHERS_LOAN));
    }

    private static Bank.Deposit deposit(String number) {
        return BankServer.bank().deposit(number);
    }

    /**
     * What is unpaid of the loan at the bank.
     */
    private static long unpaid(Bank.Loan loan) {
        // The sum is amount minus paidAmount over every installment, partly paid ones included.
        // For two installments of 1,000,000 with 1,000,000 and 400,000 paid, it gives 0 + 600,000
        // = 600,000. A loan paid off gives 0.
        long unpaid = 0;
        for (Bank.Installment installment : loan.installments) {
            unpaid += installment.amount - installment.paidAmount;
        }
        return unpaid;
    }

    /**
     * This returns the index of the first installment not fully paid, or -1 when all are. With
     * installments 0 and 1 paid it returns 2, which is also the count of leading paid
     * installments. The tests index with the result directly, so they need a loan that still has
     * an unpaid installment.
     */
    private static int firstUnpaid(Bank.Loan loan) {
        for (int i = 0; i < loan.installments.size(); i++) {
            if (loan.installments.get(i).paidAmount < loan.installments.get(i).amount) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Locale.US keeps the group separator a comma whatever the default locale is, so 1234567
     * becomes "1,234,567", the form the screens are expected to show amounts in.
     */
    private static String rials(long amount) {
        return String.format(Locale.US, "%,d", amount);
    }

    /**
     * The loans screen from the drawer, once its list shows the customer's loan.
     */
    private static LoanTabsFragment openLoans(MainActivity main) {
        openFromDrawer(main, R.string.loans);
        // The list is filled by a background request, so the window's text is polled rather than
        // checked once.
        waitFor("the loan list", () -> texts(main.getWindow().getDecorView()).contains(LOAN));
        return fragment(main, LoanTabsFragment.class);
    }

    /**
     * The detail screen the loan list opens for the customer's loan, once it has refreshed it.
     */
    private static LoanDetailTabActivity openDetail(MainActivity main) {
        openLoans(main);
        clickListItem(main, LOAN);
        // The detail activity is built from the intent that the list click started, and run
        // through setup here so the test can reach its views.
        LoanDetailTabActivity detail = Robolectric.buildActivity(LoanDetailTabActivity.class,
                started(main, LoanDetailTabActivity.class)).setup().get();
        // The screen refreshes the loan when it opens; waiting for that message makes the fields
        // read later reflect the bank's current data.
        waitForMessage(detail.getString(R.string.loan_updated));
        return detail;
    }

    private static void showPage(LoanDetailTabActivity detail, int page) {
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(page);
        // The idle lets the pager attach the selected page's fragment before the caller looks it
        // up.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static void showTab(LoanTabsFragment loans, int tab) {
        ((TabLayout) loans.getView().findViewById(R.id.tabs)).getTabAt(tab).select();
        // The idle lets the tab's fragment be attached before fragment(...) looks for it.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static String text(View view, int id) {
        // This throws ClassCastException when the id is not a SinaTextView.
        return ((SinaTextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Confirms the open confirm dialog and waits for the payment's report.
     */
    private static Dialog confirmPayment() {
        // The confirm dialog and the report dialog are told apart by the views they contain:
        // submitButton for the first, transaction_desc for the second.
        click(dialogWith(R.id.submitButton).findViewById(R.id.submitButton));
        return dialogWith(R.id.transaction_desc);
    }

    @Test
    public void loansDetailAndInstallments() throws Exception {
        Bank.Loan loan = BankServer.bank().loan(LOAN);
        MainActivity main = logIn().get();
        LoanDetailTabActivity detail = openDetail(main);

        View info = fragment(detail, LoanDetailFragment.class).getView();
        // The index of the first unpaid installment is also the number of installments paid before
        // it. The paid field is expected to show that number, which holds only while no later
        // installment is paid ahead.
        int paid = firstUnpaid(loan);
        // The view with id balanceCache is expected to show the loan number, and the one with id
        // shaba the count of installments.
        assertEquals(LOAN, text(info, R.id.balanceCache));
        assertEquals(String.valueOf(loan.installments.size()), text(info, R.id.shaba));
        assertEquals(String.valueOf(paid), text(info, R.id.paid));
        // The whole unpaid debt is compared in comma-grouped form with the unit suffix the screen
        // appends.
        assertEquals(rials(unpaid(loan)) + " ریال", text(info, R.id.unpaidAmount));
        // The loan starts with no automatic payment, so the field shows not_set and its cancel
        // button is hidden. restoreBank resets autoPaymentDeposit after any test that sets it.
        assertEquals(app.getString(R.string.not_set), text(info, R.id.autoPayment));
        assertEquals(View.GONE, info.findViewById(R.id.cancelautoPayment).getVisibility());

        View installments = fragment(detail, LoanInstallmentsFragment.class).getView();
        // The installments are requested by tapping the no_data view. The wait then needs exactly
        // one adapter row for each installment at the bank.
        click(installments.findViewById(R.id.no_data));
        ListView list = installments.findViewById(R.id.listview);
        waitFor("the installments", () -> list.getAdapter() != null && list.getAdapter().getCount() == loan.installments.size());
        // The rows are read back from the app's Room table and indexed in the same order as the
        // bank's installment list.
        List<LoanInstallmentRoom> rows = HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().selectByLoanNumber(LOAN);
        // paid - 1 is the last fully paid installment, so this needs at least one installment paid
        // at the start; with none paid the index would be -1.
        assertEquals(LoanInstallmentRoom.Status.PAID, rows.get(paid - 1).getPay_status());
        assertEquals(LoanInstallmentRoom.Status.NOT_PAID_BEFORE_MATURITY, rows.get(rows.size() - 1).getPay_status());
        // The stored unpaid amount is text, so it is compared with rials of the first unpaid
        // installment's full amount. That installment must therefore start with nothing paid on
        // it.
        assertEquals(rials(loan.installments.get(paid).amount), rows.get(paid).getUnpaid_amount());

        // Without a session the bank refuses to list the loans.
        BankService.getInstance(app).logout();
        click(main.findViewById(R.id.actionbar_menu2));
        waitForMessage("نشست شما به پایان رسیده است، لطفا دوباره وارد شوید");
    }

    @Test
    public void payOwnInstallmentFromDepositAndByCardAndReadTheLoanLog() {
        Bank.Loan loan = BankServer.bank().loan(LOAN);
        int first = firstUnpaid(loan);
        // The second payment below also expects the next installment to end with exactly this
        // amount paid, so the two installments must be the same size.
        long piece = loan.installments.get(first).amount;
        long current = deposit(CURRENT).balance;
        MainActivity main = logIn().get();
        LoanDetailTabActivity detail = openDetail(main);

        showPage(detail, 1);
        View fromDeposit = fragment(detail, LoanPayFragment.class).getView();
        choose((SinaSpinnerView) fromDeposit.findViewById(R.id.deposit_spinner), CURRENT);
        // No amount is typed here: once a deposit is chosen, the form is expected to hold the
        // first unpaid installment in comma-grouped form.
        assertEquals(rials(piece), ((SinaEditTextView) fromDeposit.findViewById(R.id.amount)).getText());
        click(fromDeposit.findViewById(R.id.button));
        Dialog report = confirmPayment();
        // The whole report text is passed as the failure message, so a failing run shows what the
        // dialog said.
        assertTrue(texts(report.getWindow().getDecorView()), texts(report.getWindow().getDecorView()).contains(LOAN));
        assertEquals(piece, loan.installments.get(first).paidAmount);
        // The bank must debit exactly the installment's amount from the current deposit.
        assertEquals(current - piece, deposit(CURRENT).balance);
        report.dismiss();

        // By card: a wrong PIN is refused, the card's PIN pays the next installment.
        showPage(detail, 0);
        View byCard = fragment(detail, LoanPayCardFragment.class).getView();
        choose((SinaSpinnerView) byCard.findViewById(R.id.card_spinner), PAN.substring(12));
        type((SinaEditTextView) byCard.findViewById(R.id.cvv2), "317");
        type((SinaEditTextView) byCard.findViewById(R.id.expdate), "0608");
        type((SinaEditTextView) byCard.findViewById(R.id.amount), String.valueOf(piece));
        // This PIN is not the card's. After the refusal, the next installment must still have
        // nothing paid.
        type((SinaEditTextView) byCard.findViewById(R.id.pin), "111111");
        click(byCard.findViewById(R.id.button));
        // The submit button is clicked directly rather than through confirmPayment, because a
        // refused payment brings a message and no report dialog.
        click(dialogWith(R.id.submitButton).findViewById(R.id.submitButton));
        waitForMessage("رمز دوم کارت اشتباه است");
        assertEquals(0, loan.installments.get(first + 1).paidAmount);
        // The confirm dialog is dismissed before the retry, so that dialogWith below finds the new
        // one.
        dialogWith(R.id.submitButton).dismiss();
        type((SinaEditTextView) byCard.findViewById(R.id.pin), BankServer.bank().card(PAN).pin);
        click(byCard.findViewById(R.id.button));
        confirmPayment().dismiss();
        assertEquals(piece, loan.installments.get(first + 1).paidAmount);
        // The card payment is expected to draw on the current deposit too, so the balance has
        // dropped by two installments in all.
        assertEquals(current - 2 * piece, deposit(CURRENT).balance);
        // The detail activity is finished before the main activity's drawer is used again.
        detail.finish();

        // Both payments are in the loan log of the archives.
        openFromDrawer(main, R.string.archives);
        ListView log = fragment(main, LoanLogFragment.class).getView().findViewById(R.id.listview);
        // Exactly two log entries are expected, one for each successful payment; the refused card
        // attempt must add none. Row 0 must carry the payment title string and the installment's
        // comma-grouped amount.
        waitFor("the loan log", () -> log.getAdapter() != null && log.getAdapter().getCount() == 2);
        String row = texts(log.getAdapter().getView(0, null, log));
        assertTrue(row, row.contains("پرداخت قسط تسهیلات") && row.contains(rials(piece)));
    }

    @Test
    public void payAnothersInstallmentRefusingMoreThanTheBalance() {
        Bank.Loan loan = BankServer.bank().loan(OTHERS_LOAN);
        int first = firstUnpaid(loan);
        // The refusal below is measured against available(), not balance.
        long savings = deposit(SAVINGS).available();
        MainActivity main = logIn().get();
        LoanTabsFragment loans = openLoans(main);
        // Tab 1 of the loans screen holds the deposit form for another person's loan.
        showTab(loans, 1);
        View pay = fragment(main, LoanPayDepositFragment.class).getView();
        typeLoanNumber(pay.findViewById(R.id.loan_number), OTHERS_LOAN);
        choose((SinaSpinnerView) pay.findViewById(R.id.deposit_spinner), SAVINGS);

        // More than the savings deposit holds (though less than the loan's debt) is refused.
        long tooMuch = (savings / 1000000 + 1) * 1000000;
        // This check makes sure the refusal comes from the deposit's balance, not from paying more
        // than the loan owes.
        assertTrue(tooMuch < unpaid(loan));
        type((SinaEditTextView) pay.findViewById(R.id.amount), String.valueOf(tooMuch));
        click(pay.findViewById(R.id.button));
        Dialog confirm = dialogWith(R.id.toNameTextView);
        // The confirm dialog must name the loan's owner as the bank holds it.
        assertEquals(loan.owner, ((SinaTextView) confirm.findViewById(R.id.toNameTextView)).getText().toString());
        click(confirm.findViewById(R.id.submitButton));
        waitForMessage("موجودی کافی نیست");
        // A refused payment takes nothing from the deposit.
        assertEquals(savings, deposit(SAVINGS).available());
        confirm.dismiss();

        long amount = loan.installments.get(first).amount;
        type((SinaEditTextView) pay.findViewById(R.id.amount), String.valueOf(amount));
        click(pay.findViewById(R.id.button));
        confirmPayment();
        assertEquals(amount, loan.installments.get(first).paidAmount);
        assertEquals(savings - amount, deposit(SAVINGS).available());
    }

    /**
     * Types a loan number into the four parts of a loan number field.
     */
    private static void typeLoanNumber(View field, String number) {
        // split takes a regular expression, so the dot is escaped; an unescaped dot would match
        // every character. "412.9.7788990.1" gives "412", "9", "7788990" and "1". A number with
        // fewer than four parts fails with ArrayIndexOutOfBoundsException.
        String[] parts = number.split("\\.");
        int[] ids = {R.id.edittext0, R.id.edittext1, R.id.edittext2, R.id.edittext3};
        for (int i = 0; i < 4; i++) {
            ((EditText) field.findViewById(ids[i])).setText(parts[i]);
        }
    }

    @Test
    public void payAnothersInstallmentByCardWithADynamicPassword() {
        Bank.Loan loan = BankServer.bank().loan(OTHERS_LOAN);
        int first = firstUnpaid(loan);
        long amount = loan.installments.get(first).amount;
        long current = deposit(CURRENT).balance;
        MainActivity main = logIn().get();
        // The loans screen opened on this tab, its first, shows it at once.
        LoanTabsFragment loans = new LoanTabsFragment();
        Bundle onTab = new Bundle();
        // Position 0 opens the loans screen on its first tab, which holds the card form for
        // another person's loan. Because of that, no showTab is needed before fragment(...) looks
        // it up.
        onTab.putInt("position", 0);
        loans.setArguments(onTab);
        main.showFragmentAndSelectNavItem(loans, main.getString(R.string.loans), 3);
        View pay = fragment(main, LoanOtherPayCardFragment.class).getView();
        typeLoanNumber(pay.findViewById(R.id.loan_number), OTHERS_LOAN);
        choose((SinaSpinnerView) pay.findViewById(R.id.card_spinner), PAN.substring(12));
        type((SinaEditTextView) pay.findViewById(R.id.cvv2), "317");
        type((SinaEditTextView) pay.findViewById(R.id.expdate), "0608");
        type((SinaEditTextView) pay.findViewById(R.id.amount), String.valueOf(amount));

        // A made-up password is refused; the one the bank sent by SMS pays, once.
        type((SinaEditTextView) pay.findViewById(R.id.pin), "12345678");
        click(pay.findViewById(R.id.button));
        Dialog confirm = dialogWith(R.id.toNameTextView);
        assertEquals(loan.owner, ((SinaTextView) confirm.findViewById(R.id.toNameTextView)).getText().toString());
        click(confirm.findViewById(R.id.submitButton));
        waitForMessage("رمز دوم کارت اشتباه است");
        confirm.dismiss();
        // The last SMS before the request is kept, so the check below can tell a newly sent code
        // from an older one.
        String before = BankServer.lastSms(MOBILE);
        click(pay.findViewById(R.id.dynamicPass));
        waitForMessage(app.getString(R.string.success_get_otp));
        // The code typed next is whatever the bank's last SMS to MOBILE holds.
        String code = BankServer.lastSms(MOBILE);
        assertFalse(code.equals(before));
        type((SinaEditTextView) pay.findViewById(R.id.pin), code);
        click(pay.findViewById(R.id.button));
        confirmPayment();
        assertEquals(amount, loan.installments.get(first).paidAmount);
        assertEquals(current - amount, deposit(CURRENT).balance);
    }

    @Test
    public void payAnothersInstallmentThroughTheCardServices() {
        Bank.Loan loan = BankServer.bank().loan(OTHERS_LOAN);
        int first = firstUnpaid(loan);
        long amount = loan.installments.get(first).amount;
        // Both preferences are committed synchronously before the activity is built, so that its
        // setup reads them. The flag is set to false and the token key gets a fixed value.
        prefs().edit().putBoolean("FIRST_TIME_FOR_SHAHKAR", false).putString("CARD_SERVICE_TOKEN3", "loans-test-device").commit();
        LoginActivity services = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("isCard", true)).setup().get();
        ShadowLooper.idleMainLooper();
        clickListItem(services, app.getString(R.string.card_services_tab11));
        View pay = fragment(services, CardServiceLoanPayFragment.class).getView();
        typeLoanNumber(pay.findViewById(R.id.loan_number), OTHERS_LOAN);
        ((EditText) pay.findViewById(R.id.card_spinner).findViewById(R.id.edittext0)).setText("6393 4610 0012 3451");
        type((SinaEditTextView) pay.findViewById(R.id.cvv2), "317");
        type((SinaEditTextView) pay.findViewById(R.id.expdate), "0608");
        type((SinaEditTextView) pay.findViewById(R.id.pin), BankServer.bank().card(PAN).pin);

        // More than the loan's whole debt is refused.
        type((SinaEditTextView) pay.findViewById(R.id.amount), String.valueOf(unpaid(loan) + amount));
        click(pay.findViewById(R.id.button));
        Dialog confirm = dialogWith(R.id.toNameTextView);
        assertEquals(loan.owner, ((SinaTextView) confirm.findViewById(R.id.toNameTextView)).getText().toString());
        click(confirm.findViewById(R.id.submitButton));
        waitForMessage("مبلغ پرداختی بیش از بدهی تسهیلات است");
        confirm.dismiss();

        type((SinaEditTextView) pay.findViewById(R.id.amount), String.valueOf(amount));
        click(pay.findViewById(R.id.button));
        confirmPayment();
        assertEquals(amount, loan.installments.get(first).paidAmount);
    }

    @Test
    public void payOffLoanRefusingTheLongTermDeposit() {
        Bank.Loan loan = BankServer.bank().loan(LOAN);
        // The debt is read before anything is paid; the pay-off screen, the refusal and the final
        // debit are all checked against it.
        long debt = unpaid(loan);
        long current = deposit(CURRENT).balance;
        MainActivity main = logIn().get();
        LoanDetailTabActivity detail = openDetail(main);
        View info = fragment(detail, LoanDetailFragment.class).getView();
        // The tasvie field must show the whole unpaid debt in comma-grouped form with the unit
        // suffix.
        assertEquals(rials(debt) + " ریال", text(info, R.id.tasvie));

        click(info.findViewById(R.id.tasvie_button));
        Dialog payOff = dialogWith(R.id.deposit_spinner);
        choose((SinaSpinnerView) payOff.findViewById(R.id.deposit_spinner), LONG_TERM);
        click(payOff.findViewById(R.id.submitButton));
        waitForMessage("برداشت از سپرده بلندمدت مجاز نیست");
        // The refused pay-off leaves every installment as it was.
        assertEquals(debt, unpaid(loan));

        // The same dialog stays open after the refusal, and the current deposit is then chosen in
        // it.
        choose((SinaSpinnerView) payOff.findViewById(R.id.deposit_spinner), CURRENT);
        click(payOff.findViewById(R.id.submitButton));
        waitForMessage(app.getString(R.string.loan_tasvie_desc));
        // A pay-off must clear every installment, set the status to SETTLED and debit exactly the
        // debt. restoreBank puts the status and paid amounts back afterwards.
        assertEquals(0, unpaid(loan));
        assertEquals("SETTLED", loan.status);
        assertEquals(current - debt, deposit(CURRENT).balance);
    }

    @Test
    public void autoPaymentRefusingTheLongTermDepositAndTheReminder() {
        Bank.Loan loan = BankServer.bank().loan(LOAN);
        MainActivity main = logIn().get();
        LoanDetailTabActivity detail = openDetail(main);
        View info = fragment(detail, LoanDetailFragment.class).getView();

        // The view with id button on the info page opens the automatic payment dialog.
        click(info.findViewById(R.id.button));
        Dialog auto = dialogWith(R.id.deposit_spinner);
        choose((SinaSpinnerView) auto.findViewById(R.id.deposit_spinner), LONG_TERM);
        click(auto.findViewById(R.id.submitButton));
        waitForMessage("برداشت از سپرده بلندمدت مجاز نیست");
        assertEquals("", loan.autoPaymentDeposit);

        // Set on the current deposit, which is then charged with the installments already due.
        long current = deposit(CURRENT).balance;
        // What is due is summed before the automatic payment is set, since setting it charges the
        // deposit.
        long due = 0;
        for (Bank.Installment installment : loan.installments) {
            // compareTo on the date strings orders them as dates only while both use the
            // zero-padded yyyy/MM/dd form that today() gives. For example, "1403/05/20" sorts
            // before "1403/11/02". Installments due today count as due.
            if (installment.paidAmount < installment.amount && installment.payDate.compareTo(today()) <= 0) {
                due += installment.amount - installment.paidAmount;
            }
        }
        choose((SinaSpinnerView) auto.findViewById(R.id.deposit_spinner), CURRENT);
        click(auto.findViewById(R.id.submitButton));
        waitForMessage(app.getString(R.string.success_auto_loan_payment));
        assertEquals(CURRENT, loan.autoPaymentDeposit);
        assertEquals(CURRENT, text(info, R.id.autoPayment));
        assertEquals(View.VISIBLE, info.findViewById(R.id.cancelautoPayment).getVisibility());
        // Setting the automatic payment charges the current deposit at once with exactly the
        // installments already due.
        assertEquals(current - due, deposit(CURRENT).balance);

        click(info.findViewById(R.id.cancelautoPayment));
        // The delete dialog is confirmed with its yes button.
        click(dialogWith(R.id.delete_desc).findViewById(R.id.yes));
        waitForMessage(app.getString(R.string.success_auto_loan_payment_delete));
        assertEquals("", loan.autoPaymentDeposit);
        detail.finish();

        // The reminder from the settings: one job for each installment not yet due.
        int notDue = 0;
        // These are the unpaid installments whose date is after today, counted after the automatic
        // payment has charged the due ones.
        for (Bank.Installment installment : loan.installments) {
            if (installment.paidAmount < installment.amount && installment.payDate.compareTo(today()) > 0) {
                notDue++;
            }
        }
        openFromDrawer(main, R.string.settings);
        click(main.findViewById(R.id.loan_reminder));
        click(dialogWith(R.id.spinnerview).findViewById(R.id.exitYes));
        waitForMessage(app.getString(R.string.loan_reminder_set));
        int reminded = 0;
        // This counts rows of this loan with at least one reminder job id. Both this count and the
        // number of JobManager jobs tagged "LoanJob" must equal notDue. The job count holds
        // because restoreBank cancels that tag after every test.
        for (LoanInstallmentRoom row : HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().selectByLoanNumber(LOAN)) {
            if (row.getReminder_job_ids() != null && !row.getReminder_job_ids().isEmpty()) {
                reminded++;
            }
        }
        assertEquals(notDue, reminded);
        assertEquals(notDue, JobManager.instance().getAllJobRequestsForTag("LoanJob").size());
    }

    /**
     * Today's Persian date, yyyy/MM/dd, as the bank compares its due dates.
     */
    private static String today() {
        // PersianDate().format() is relied on to give the same yyyy/MM/dd form as the bank's
        // payDate strings.
        return new PersianDate().format();
    }
}
