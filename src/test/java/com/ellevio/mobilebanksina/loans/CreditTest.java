/*
 * Pays a credit dossier's statement and reads the Samat loan record through MainActivity against
 * BankServer's bank, checking both the screens and the bank's balances afterward. The constructor
 * passes true to BankTestCase, and a LoanScreens.Saved is taken before each test and restored
 * after it, around the postings the tests make to the bank. Rows of recycler lists are found with
 * LoanScreens helpers by a text they contain, such as a cycle date or an amount.
 */
package com.ellevio.mobilebanksina.loans;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.fragment.CreditDossiersDetailsFragment;
import com.ellevio.mobilebanksina.fragment.CreditDossiersListFragment;
import com.ellevio.mobilebanksina.fragment.CreditDossiersPaymentFragment;
import com.ellevio.mobilebanksina.fragment.SamatFragment;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

import bankstandin.Bank;
import bankstandin.BankServer;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static com.ellevio.mobilebanksina.loans.LoanScreens.choose;
import static com.ellevio.mobilebanksina.loans.LoanScreens.clickInRow;
import static com.ellevio.mobilebanksina.loans.LoanScreens.recyclerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The credit jobs of the logged-in app against the bank stand-in: the credit dossiers, a
 * dossier's statements and paying one, and the Samat inquiry of the customer's loan record.
 */
public class CreditTest extends BankTestCase {

    /**
     * The dossier whose row is opened in the list and whose id the payment form must show.
     */
    private static final String DOSSIER = "4012345678";

    private LoanScreens.Saved saved;

    public CreditTest() {
        super(true);
    }

    @Before
    public void saveBank() {
        saved = new LoanScreens.Saved();
    }

    @After
    public void restoreBank() {
        saved.restore();
    }

    private static String rials(long amount) {
        // Locale.US gives ASCII digits with comma grouping, e.g. 4350000 becomes 4,350,000,
        // matching how these screens print amounts.
        return String.format(Locale.US, "%,d", amount);
    }

    @Test
    public void payDossierStatementRefusingMoreThanTheBalance() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.dossiers_list);
        RecyclerView dossiers = fragment(main, CreditDossiersListFragment.class).getView().findViewById(R.id.listView);
        clickInRow(dossiers, DOSSIER, R.id.detail);

        // The statements not settled yet, newest first; the closed cycle is left out.
        RecyclerView statements = fragment(main, CreditDossiersDetailsFragment.class).getView().findViewById(R.id.listView);
        String row = texts(recyclerRow(statements, "1405/08/01"));
        assertTrue(row, row.contains("4,350,000") && row.contains("صدور صورتحساب") && row.contains("تسویه نشده"));
        assertTrue(texts(recyclerRow(statements, "1405/07/01")).contains("9,800,000"));
        clickInRow(statements, "1405/08/01", R.id.payment);

        View pay = fragment(main, CreditDossiersPaymentFragment.class).getView();
        SinaEditTextView amount = pay.findViewById(R.id.amount);
        // The form opens filled with the statement's unsettled 4,350,000 and the dossier's id.
        assertEquals("4,350,000", amount.getText());
        assertEquals(DOSSIER, ((SinaEditTextView) pay.findViewById(R.id.dossier_id)).getText());

        // The savings deposit is emptied after its balance was shown: the bank refuses.
        SinaSpinnerView from = pay.findViewById(R.id.deposit_spinner);
        choose(from, LoansTest.SAVINGS);
        waitFor("the savings balance", () -> texts(from).contains("موجودی قابل برداشت"));
        Bank.Deposit savings = BankServer.bank().deposit(LoansTest.SAVINGS);
        // Withdraws all but 1,000,000 of the available balance after the screen has shown it, so
        // the balance on screen is stale and less than the 4,350,000 due is left; with 20,000,000
        // available, 19,000,000 is withdrawn.
        BankServer.bank().post(savings, -(savings.available() - 1000000), "برداشت نقدی");
        // Taken after the withdrawal, so the check below shows the refused payment moved nothing.
        long left = savings.balance;
        click(pay.findViewById(R.id.button));
        Dialog confirm = dialogWith(R.id.submitButton);
        click(confirm.findViewById(R.id.submitButton));
        waitForMessage("موجودی کافی نیست");
        assertEquals(left, savings.balance);
        // The confirm dialog is dismissed by hand before the second try with the current deposit.
        confirm.dismiss();

        Bank.Deposit current = BankServer.bank().deposit(LoansTest.CURRENT);
        long balance = current.balance;
        choose(from, LoansTest.CURRENT);
        click(pay.findViewById(R.id.button));
        click(dialogWith(R.id.submitButton).findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.transaction_desc);
        String receipt = texts(report.getWindow().getDecorView());
        assertTrue(receipt, receipt.contains(DOSSIER) && receipt.contains("4,350,000"));
        // The current deposit loses exactly the 4,350,000 paid.
        assertEquals(balance - 4350000, current.balance);
    }

    @Test
    public void samatShowsTheLoanRecordAndNeedsASession() throws Exception {
        Bank.Loan loan = BankServer.bank().loan(LoansTest.LOAN);
        long debt = 0;
        for (Bank.Installment installment : loan.installments) {
            // The expected debt is the unpaid remainder of each installment summed, e.g. 5,000,000
            // due with 2,000,000 paid adds 3,000,000.
            debt += installment.amount - installment.paidAmount;
        }
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.menu_samat);
        waitForMessage("دریافت تسهیلات سمات با موفقیت انجام شد");
        RecyclerView record = fragment(main, SamatFragment.class).getView().findViewById(R.id.rvSamatList);
        // The record's row is found by the loan amount and must show that debt in rials, the
        // branch and the loan's start date.
        String row = texts(recyclerRow(record, rials(loan.amount)));
        assertTrue(row, row.contains(rials(debt) + " ریال") && row.contains("شعبه آزادی")
                && row.contains(loan.beginDate));

        // Without a session the registry is not asked.
        BankService.getInstance(app).logout();
        // After logout the app holds no session, so the refresh icon brings the session-ended
        // message instead of a result.
        click(main.findViewById(R.id.actionbar_menu));
        waitForMessage("نشست شما به پایان رسیده است، لطفا دوباره وارد شوید");
    }
}
