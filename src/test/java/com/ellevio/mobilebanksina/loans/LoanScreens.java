package com.ellevio.mobilebanksina.loans;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.ellevio.mobilebanksina.BankStandIn;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bankstandin.Bank;
import bankstandin.BankServer;

/**
 * Finds the loan screens' fragments, rows and pickers, which the app fills from background tasks,
 * and keeps the bank's loans and deposits as they were before a test that moves money.
 */
final class LoanScreens {

    private LoanScreens() {
    }

    /**
     * Chooses the picker's item whose row shows this text, once the picker has been filled.
     */
    static void choose(SinaSpinnerView picker, String text) {
        BankStandIn.waitFor("the item " + text, () -> {
            AdapterView<?> spinner = picker.getSpinner();
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (BankStandIn.texts(spinner.getAdapter().getView(i, null, spinner)).contains(text)) {
                    picker.setSelection(i);
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * The row of a recycler list showing this text, once it is laid out.
     */
    static View recyclerRow(RecyclerView list, String text) {
        final View[] found = new View[1];
        BankStandIn.waitFor("a row with " + text, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (BankStandIn.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Clicks the view of this id in the row of a recycler list that shows the text.
     */
    static void clickInRow(RecyclerView list, String text, int viewId) {
        recyclerRow(list, text).findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * What a test may change of the bank's loans and deposits, put back by restore.
     */
    static final class Saved {
        private final List<Runnable> undo = new ArrayList<>();

        Saved() {
            Bank bank = BankServer.bank();
            for (String number : new String[]{"361-814-1234567-1", "361-812-2345678-1", "361-300-3456789-1"}) {
                Bank.Deposit deposit = bank.deposit(number);
                long balance = deposit.balance;
                int entries = deposit.entries.size();
                undo.add(() -> {
                    deposit.balance = balance;
                    deposit.entries.subList(entries, deposit.entries.size()).clear();
                });
            }
            for (Bank.Loan loan : LoansTest.loans()) {
                String status = loan.status;
                long penalty = loan.penalty;
                String autoPayment = loan.autoPaymentDeposit;
                long[] paid = new long[loan.installments.size()];
                for (int i = 0; i < paid.length; i++) {
                    paid[i] = loan.installments.get(i).paidAmount;
                }
                undo.add(() -> {
                    loan.status = status;
                    loan.penalty = penalty;
                    loan.autoPaymentDeposit = autoPayment;
                    for (int i = 0; i < paid.length; i++) {
                        loan.installments.get(i).paidAmount = paid[i];
                    }
                });
            }
        }

        void restore() {
            synchronized (BankServer.bank()) {
                for (Runnable step : undo) {
                    step.run();
                }
            }
        }
    }
}
