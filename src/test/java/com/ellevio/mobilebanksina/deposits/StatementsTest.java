/*
 * Drives the deposit and PFM screens through Robolectric against the bank that BankServer serves,
 * posting movements into that bank first and then checking what the screens list, total and
 * export. Each test logs in through the inherited logIn, reaches a screen by the drawer or by
 * openDeposit, and waits on messages or screen text because the app's answers arrive
 * asynchronously. Amounts are compared as formatted text, so expectations come from
 * AppUtils.formatAmount or comma-grouped literals carrying the sign the rows show. The PFM test
 * also reads the notification manager and the app's own database to see what was stored.
 */
package com.ellevio.mobilebanksina.deposits;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.DepositDetailTabActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.activity.PFMDetailActivity;
import com.ellevio.mobilebanksina.activity.PushNotificationDialogActivity;
import com.ellevio.mobilebanksina.fragment.DepositLastTransactionsFragment;
import com.ellevio.mobilebanksina.fragment.DepositTransactionsFragment;
import com.ellevio.mobilebanksina.fragment.PfmTransactionCellFragment;
import com.ellevio.mobilebanksina.fragment.TransactionHistoryFragment;
import com.ellevio.mobilebanksina.fragment.MonthlyTransactionHistoryFragment;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import bankstandin.Bank;
import bankstandin.BankServer;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static com.ellevio.mobilebanksina.deposits.DepositsTest.dialogShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A deposit's movements as the bank stand-in records them: its last transactions and its
 * statement between dates with their filters and their export after the storage permission, the
 * month's statements of all deposits with their search, and PFM: today's movements checked in the
 * background and notified, sorted into categories, and the category report.
 */
public class StatementsTest extends BankTestCase {

    /**
     * Deposit numbers looked up with bank().deposit and searched for in screen text, so each must
     * be a deposit of the logged-in customer that the deposit and PFM lists show.
     */
    private static final String CURRENT = "361-814-1234567-1";
    private static final String SAVINGS = "361-812-2345678-1";

    private static Bank bank() {
        return BankServer.bank();
    }

    /**
     * Gathers every text under the activity's decor view into one string, so a check can find an
     * amount or a number anywhere on the activity's screen.
     */
    private static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Formats the way the app formats, so expected text matches its digit grouping; the amount
     * goes through a String because formatAmount takes one.
     */
    private static String rials(long amount) {
        return AppUtils.formatAmount(String.valueOf(amount));
    }

    /**
     * The position is set on the inner spinner first, then the spinner is clicked, so the click
     * runs with the wanted entry already selected.
     */
    private static void select(SinaSpinnerView view, int position) {
        Spinner spinner = view.getSpinner();
        spinner.setSelection(position);
        click(spinner);
    }

    /**
     * The detail screen of a deposit, from the deposit list.
     */
    private static DepositDetailTabActivity openDeposit(MainActivity main, String number) {
        openFromDrawer(main, R.string.deposits);
        // The list is filled from the bank asynchronously; clicking before the number shows would
        // find no row to tap.
        waitFor("the deposit list", () -> screen(main).contains(number));
        clickListItem(main, number);
        // The click only records the intent MainActivity starts; Robolectric does not launch it,
        // so the detail activity is built from that intent and taken through setup here.
        return Robolectric.buildActivity(DepositDetailTabActivity.class, started(main, DepositDetailTabActivity.class)).setup().get();
    }

    /**
     * Today's movements of a deposit in the stand-in: {credits, debits}.
     */
    private static long[] today(Bank.Deposit deposit) {
        // Both calendars use the default time zone, and an entry counts when its year and day of
        // year equal today's, so movements posted earlier in the same test are included.
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        long[] sums = new long[2];
        for (Bank.Entry entry : deposit.entries) {
            day.setTimeInMillis(entry.time);
            if (day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                // Credits (amount zero or more) add into index 0 and debits into index 1 as a
                // negative total; entries 7,000,000 and -450,000 give {7000000, -450000}.
                sums[entry.amount >= 0 ? 0 : 1] += entry.amount;
            }
        }
        return sums;
    }

    @Test
    public void lastTransactionsAndStatementWithFilters() {
        MainActivity main = logIn().get();
        Bank.Deposit savings = bank().deposit(SAVINGS);
        // Both movements are posted before the deposit is opened, so the very first fetch already
        // returns them.
        bank().post(savings, 3070000, "واریز نقدی شعبه");
        bank().post(savings, -1230000, "خرید اینترنتی");
        DepositDetailTabActivity detail = openDeposit(main, SAVINGS);

        // The last ten movements, fetched by tapping the empty list.
        View last = fragment(detail, DepositTransactionsFragment.class).getView();
        // The no-data view is what shows before anything is fetched; tapping it sends the request
        // for the last ten movements.
        click(last.findViewById(R.id.no_data));
        waitForMessage(app.getString(R.string.last_ten_updated));
        ListView lastList = last.findViewById(R.id.listview);
        // Rows print debits with a trailing minus and credits with a trailing space, so the
        // character after the amount tells which side each one is on.
        assertTrue(rows(lastList), rows(lastList).contains("1,230,000-") && rows(lastList).contains("3,070,000 "));

        // The statement of a date range: a start after the end is refused; today's are listed,
        // and the filter keeps the withdrawals.
        View statement = fragment(detail, DepositLastTransactionsFragment.class).getView();
        SinaEditTextView from = statement.findViewById(R.id.from_date);
        SinaEditTextView to = statement.findViewById(R.id.to_date);
        String today = to.getText();
        // The first four characters are read as the year and raised by one with the rest kept,
        // e.g. 1403 becomes 1404, placing the start a year after the end.
        type(from, (Integer.parseInt(today.substring(0, 4)) + 1) + today.substring(4));
        click(statement.findViewById(R.id.button));
        waitForMessage(app.getString(R.string.error_bill_date));
        // Resetting the start to today makes both ends the same day, so the two movements posted
        // today fall inside the range.
        type(from, today);
        click(statement.findViewById(R.id.button));
        waitForMessage(app.getString(R.string.last_bill_updated));
        ListView list = statement.findViewById(R.id.listview);
        assertTrue(rows(list), rows(list).contains("1,230,000-") && rows(list).contains("3,070,000 "));
        // The out filter leaves only debits and the in filter only credits; the second check shows
        // that in replaces out rather than adding to it.
        click(statement.findViewById(R.id.out));
        assertTrue(rows(list), rows(list).contains("1,230,000-") && !rows(list).contains("3,070,000 "));
        click(statement.findViewById(R.id.in));
        assertTrue(rows(list), !rows(list).contains("1,230,000-") && rows(list).contains("3,070,000 "));

        // The statement tab's list (its filter kept) is laid out for a PDF once storage may be
        // written; writing the PDF needs PdfDocument's native code, which Robolectric lacks.
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Idling the main looper lets the page change and the action bar update before the export
        // icon's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        View export = detail.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu);
        assertEquals(View.VISIBLE, export.getVisibility());
        // This first tap only asks for the write permission, which the shadow application has not
        // granted yet.
        click(export);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is handed straight to the fragment with request code 11, the code its
        // callback is expected to answer, and the permission-needed dialog must follow.
        fragment(detail, DepositLastTransactionsFragment.class).onRequestPermissionsResult(11, storage,
                new int[]{PackageManager.PERMISSION_DENIED});
        dialogShowing("نیاز به مجوز");
        // With the permission granted, the second tap goes past the request and lays the list out
        // in the export dialog.
        shadowOf(app).grantPermissions(storage);
        click(export);
        Dialog pdf = dialogWith(R.id.transaction_desc);
        String exported = rows((ListView) pdf.findViewById(R.id.transaction_desc));
        // The in filter chosen last still applies, so only the credit reaches the exported rows.
        assertTrue(exported, exported.contains("3,070,000") && !exported.contains("1,230,000"));

        // Fetched twice, a movement is stored once.
        int stored = 0;
        // The debit came back from both the last-ten fetch and the statement fetch, yet it must be
        // stored only once; a duplicate would make the count 2.
        for (TransactionRoom row : HamrahBankSinaApplication.getInstance().getDatabase().transactionDao().selectForPfm(SAVINGS)) {
            stored += row.getDescription().equals("خرید اینترنتی") ? 1 : 0;
        }
        assertEquals(1, stored);
    }

    @Test
    public void monthStatementsAndTheirSearch() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.transaction_history);
        // fragment(...) throws AssertionError while no such fragment is attached, so the wait
        // treats that as not shown yet rather than failing.
        waitFor("the history screen", () -> {
            try {
                return fragment(main, MonthlyTransactionHistoryFragment.class).getView() != null;
            } catch (AssertionError e) {
                return false;
            }
        });
        View history = fragment(main, MonthlyTransactionHistoryFragment.class).getView();
        // The year 1403, Azar (the ninth month), then the refresh icon asks the bank.
        select((SinaSpinnerView) history.findViewById(R.id.month_spinner), 0);
        select((SinaSpinnerView) history.findViewById(R.id.year_spinner), 8);
        click(main.findViewById(R.id.actionbar_menu));
        waitForMessage("تراکنش های " + AppUtils.getPersianMonthName(9) + " ماه 1403 به روز شد.");
        RecyclerView list = history.findViewById(R.id.transaction_list);
        // The update message can come before the list is bound, so the rows are awaited
        // separately, keyed on the largest credit.
        waitFor("the month's statements", () -> rows(list).contains("85,000,000"));
        String month = rows(list);
        assertTrue(month, month.contains("3,500,000-") && month.contains("250,000") && month.contains("12,600,000-"));
        // The cost, 16,100,000, is the sum of the 3,500,000 and 12,600,000 debits checked above
        // and is printed with a trailing minus before the currency word; the income also covers
        // credits not checked one by one.
        assertEquals(rials(139750000) + " ریال ", ((SinaTextView) history.findViewById(R.id.income)).getText().toString());
        assertEquals(rials(16100000) + "- ریال ", ((SinaTextView) history.findViewById(R.id.cost)).getText().toString());

        // The search screen finds the bill payment among the stored statements.
        click(main.findViewById(R.id.actionbar_menu2));
        waitFor("the search screen", () -> {
            try {
                // Same guard as above: the search fragment is absent until the second action-bar
                // icon has replaced the history screen.
                return fragment(main, TransactionHistoryFragment.class).getView() != null;
            } catch (AssertionError e) {
                return false;
            }
        });
        View search = fragment(main, TransactionHistoryFragment.class).getView();
        // No search button is pressed, so the list has to refilter from the typed text alone.
        type((SinaEditTextView) search.findViewById(R.id.search_edittext), "قبض");
        RecyclerView found = search.findViewById(R.id.transaction_list);
        // Requiring the 85,000,000 credit to be gone proves the list was filtered, not only that
        // the payment is somewhere in it.
        waitFor("the bill payment alone", () -> rows(found).contains("3,500,000") && !rows(found).contains("85,000,000"));
    }

    /**
     * The two-minute limit leaves room for the longer wait on the background notification below
     * plus the other waits.
     */
    @Test(timeout = 120000)
    public void pfmNotifiesTodaysMovementsAndReportsCategories() {
        // PFM was turned on in an earlier session; the dashboard follows its first deposit.
        prefs().edit().putBoolean("PFM", true).commit();
        // Posted before logging in, so the background check that the main screen starts sees both
        // movements.
        Bank.Deposit current = bank().deposit(CURRENT);
        bank().post(current, 7000000, "واریز حقوق");
        bank().post(current, -450000, "خرید از فروشگاه");
        MainActivity main = logIn().get();

        // Nothing is stored to sort until today's movements are checked.
        openFromDrawer(main, R.string.pfm);
        waitFor("the followed deposit", () -> screen(main).contains(CURRENT));
        clickListItem(main, CURRENT);
        // This error message is the sign that opening the deposit found nothing stored to
        // categorise.
        waitForMessage(app.getString(R.string.error_not_pfm_transaction));

        // The background check (30 s after the main screen) notifies today's movements.
        waitFor("the PFM notification", 60, () ->
                shadowOf(HamrahBankSinaApplication.getInstance().getNotificationManager()).size() > 0);
        // The first notification is taken as the PFM one; its content intent's saved intent is
        // what a tap would start, so the dialog activity is built from it.
        Notification notification = shadowOf(HamrahBankSinaApplication.getInstance().getNotificationManager()).getAllNotifications().get(0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        PushNotificationDialogActivity push = Robolectric.buildActivity(PushNotificationDialogActivity.class, opened).setup().get();
        assertTrue(screen(push), screen(push).contains(app.getString(R.string.pfm_desc)));
        // Each page holds one movement; only the shop purchase's page is changed, and every
        // adapter entry whose view contains the food category is selected, so the last matching
        // entry is the one that stays.
        for (Fragment page : push.getSupportFragmentManager().getFragments()) {
            if (page instanceof PfmTransactionCellFragment && texts(page.getView()).contains("خرید از فروشگاه")) {
                SinaSpinnerView category = page.getView().findViewById(R.id.spinnerview);
                for (int i = 0; i < category.getSpinner().getAdapter().getCount(); i++) {
                    if (texts(category.getSpinner().getAdapter().getView(i, null, category.getSpinner())).contains("خوراک")) {
                        select(category, i);
                    }
                }
            }
        }
        // The success message shows the app accepted and saved the new category.
        waitForMessage(app.getString(R.string.success_pfm_cat_set));

        // The PFM list totals the deposit's stored movements; its detail groups them by category.
        long[] sums = today(current);
        // Going to the dashboard and back makes the PFM screen load again, now with the movements
        // the background check stored.
        openFromDrawer(main, R.string.dashboard);
        openFromDrawer(main, R.string.pfm);
        waitFor("the PFM report", () -> screen(main).contains(rials(sums[0]) + " ریال")
                && screen(main).contains(rials(-sums[1]) + " ریال"));
        clickListItem(main, CURRENT);
        PFMDetailActivity detail = Robolectric.buildActivity(PFMDetailActivity.class, started(main, PFMDetailActivity.class)).setup().get();
        String groups = rows((ListView) detail.findViewById(R.id.listview));
        // The food group must carry the 450,000 purchase categorised above.
        assertTrue(groups, groups.contains("خوراک") && groups.contains(rials(450000)));
    }
}
