/*
 * Goes from login through the drawer to the customer's cheque book, its pages, a reminder set on a
 * page, and the Sama cheques, all against the test bank server. openBook refreshes the book list,
 * checks that only the customer's book is listed, and builds the detail activity from the intent
 * the row click started; pages() then fetches that book's pages. A reminder is checked in two
 * places: the ChequeJob entries scheduled with JobManager and the stored page row.
 */
package com.ellevio.mobilebanksina.cheques;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.BankStandIn;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.fragment.ChequeBookDetailFragment;
import com.ellevio.mobilebanksina.fragment.ChequeListFragment;
import com.ellevio.mobilebanksina.fragment.ChequePagesFragment;
import com.ellevio.mobilebanksina.fragment.SamaChequeFragment;
import com.ellevio.mobilebanksina.model.room.ChequePageRoom;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.evernote.android.job.JobManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static com.ellevio.mobilebanksina.cheques.ChequeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer's cheque books and their pages with each page's state, a reminder set on a page,
 * and the customer's Sama (bounced) cheques, from the app's start against the bank stand-in.
 */
public class ChequeBooksTest extends BankTestCase {

    /**
     * The serial of the customer's one cheque book on the server; its pages are numbered from this
     * serial.
     */
    private static final String BOOK = "7700125";

    /**
     * Cheques, my cheques, and the list tab's refresh icon, which fetches the books; then the
     * book's row, which opens its screen.
     */
    private ChequeDetailTabActivity openBook() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.cheques);
        clickListItem(main, app.getString(R.string.my_cheque));
        ListView books = (ListView) fragment(main, ChequeListFragment.class).getView().findViewById(R.id.listview);
        // The book list fills only after the refresh icon is pressed and its updated message
        // appears.
        click(main.findViewById(R.id.actionbar_menu));
        waitForMessage(app.getString(R.string.check_stack_list_updated));
        int row = rowWith(books, BOOK);
        assertEquals("only the customer's own book is listed", 1, books.getAdapter().getCount());
        assertTrue(row(books, row).contains("361-814-1234567-1"));
        // Clicks the book row through the list's shadow, which makes MainActivity start
        // ChequeDetailTabActivity; that activity is then built from the intent it sent.
        shadowOf(books).performItemClick(row);
        return Robolectric.buildActivity(ChequeDetailTabActivity.class,
                started(main, ChequeDetailTabActivity.class)).setup().get();
    }

    /**
     * The pages tab, its pages fetched by tapping the empty list.
     */
    private ListView pages(ChequeDetailTabActivity book) {
        ChequePagesFragment pagesTab = fragment(book, ChequePagesFragment.class);
        // The pages tab starts empty, and tapping its no-data view fetches the pages.
        click(pagesTab.getView().findViewById(R.id.no_data));
        waitForMessage(app.getString(R.string.cheque_book_updated));
        return (ListView) pagesTab.getView().findViewById(R.id.listview);
    }

    @Test
    public void bookAndItsPagesShowEachPageState() {
        ChequeDetailTabActivity book = openBook();
        ChequeBookDetailFragment detail = fragment(book, ChequeBookDetailFragment.class);
        // The detail tab's fields show the book serial, its page count and the server's type and
        // branch codes, under the IDs these views happen to carry.
        assertEquals(BOOK, text(detail, R.id.balanceReal));
        assertEquals("10", text(detail, R.id.accountNo));
        assertEquals("2", text(detail, R.id.depositType));
        assertEquals("1", text(detail, R.id.depositBranch));

        ListView pages = pages(book);
        assertEquals(10, pages.getAdapter().getCount());
        // Each page row shows its own state and amount, taken from the server.
        assertTrue(row(pages, rowWith(pages, "770012501")).contains("نقد شده"));
        assertTrue(row(pages, rowWith(pages, "770012503")).contains("برگشت خورده"));
        assertTrue(row(pages, rowWith(pages, "770012503")).contains("45,000,000"));
        assertTrue(row(pages, rowWith(pages, "770012510")).contains("استفاده نشده"));

        // A cashed page takes no reminder.
        clickInRow(pages, rowWith(pages, "770012501"), R.id.edit);
        // Only blank pages accept a reminder; a cashed page shows an error instead of the dialog.
        waitForMessage(app.getString(R.string.error_cheque_not_reminder));
    }

    @Test
    public void reminderIsSetOnABlankPage() {
        ListView pages = pages(openBook());
        clickInRow(pages, rowWith(pages, "770012510"), R.id.edit);
        Dialog reminder = dialogWith(R.id.spinnerview);
        SinaEditTextView amount = (SinaEditTextView) reminder.findViewById(R.id.amount);
        SinaEditTextView desc = (SinaEditTextView) reminder.findViewById(R.id.desc);

        type(desc, "قسط خودرو");
        click(reminder.findViewById(R.id.exitYes));
        // An empty amount is refused on the amount field, and no ChequeJob is scheduled.
        assertEquals(app.getString(R.string.error_empty), error(amount));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("ChequeJob").isEmpty());

        type(amount, "7500000");
        click(reminder.findViewById(R.id.exitYes));
        waitForMessage(app.getString(R.string.cheque_reminder_set));
        // Once accepted, a single ChequeJob is scheduled, and the page's stored row records the
        // amount, the description and the job IDs.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("ChequeJob").size());
        ChequePageRoom page = null;
        // Searches the stored pages of this book for page 770012510; with more than one match, the
        // last one is kept.
        for (ChequePageRoom stored : HamrahBankSinaApplication.getInstance().getDatabase().chequePageDao().selectByBookSerial(BOOK)) {
            if (stored.getNumber().equals("770012510")) {
                page = stored;
            }
        }
        assertEquals("7500000", page.getReminder_amount());
        assertEquals("قسط خودرو", page.getReminder_desc());
        assertFalse(page.getReminder_job_ids().isEmpty());
    }

    @Test
    public void samaChequesListTheBouncedCheque() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.menu_samaCheck);
        SamaChequeFragment sama = fragment(main, SamaChequeFragment.class);
        waitForMessage("دریافت سما چک با موفقیت انجام شد");
        RecyclerView list = (RecyclerView) sama.getView().findViewById(R.id.rvSamaChequeList);
        // The list shows one cheque row when it is done; the row's text must hold the cheque
        // number, the amount and the branch.
        waitFor("the cheque row", () -> list.getChildCount() == 1);
        String row = texts(list.getChildAt(0));
        assertTrue(row, row.contains("0590770012500003") && row.contains("45,000,000") && row.contains("شعبه چهارباغ"));

        click(list.getChildAt(0));
        Dialog report = dialogWith(R.id.transaction_desc);
        ListView details = (ListView) report.findViewById(R.id.transaction_desc);
        // Called only to find the reason row in the report dialog's list; the index it returns is
        // not used.
        rowWith(details, "کسری موجودی");
    }

    /**
     * Reads the text of a SinaTextView inside the fragment's view.
     */
    private static String text(android.support.v4.app.Fragment fragment, int id) {
        return ((SinaTextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
