package com.ellevio.mobilebanksina.deposits;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.DepositDetailTabActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.activity.OpenDepositActivity;
import com.ellevio.mobilebanksina.fragment.ActualDepositsFragment;
import com.ellevio.mobilebanksina.fragment.DashboardCardSettingFragment;
import com.ellevio.mobilebanksina.fragment.DashboardDepositSettingFragment;
import com.ellevio.mobilebanksina.fragment.DashboardSettingsFragment;
import com.ellevio.mobilebanksina.fragment.DepositDashboardFragment;
import com.ellevio.mobilebanksina.fragment.DepositDetailFragment;
import com.ellevio.mobilebanksina.fragment.DepositsFragment;
import com.ellevio.mobilebanksina.fragment.IbanCalcFragment;
import com.ellevio.mobilebanksina.fragment.OpenDepositDetailFragment;
import com.ellevio.mobilebanksina.fragment.OpenDepositFormFragment;
import com.ellevio.mobilebanksina.fragment.SelectableDepositsFragment;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.DashboardSettingRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.DepositSummaryRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import bankstandin.Bank;
import bankstandin.BankServer;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The deposit jobs of the logged-in app against the bank stand-in: the deposit lists with their
 * balances, a refresh and the choice of deposits shown; choosing the dashboard's deposit, card and
 * loan, the dashboard's deposit chart and a deposit's detail with its IBAN; opening a deposit; the
 * IBAN calculator.
 */
public class DepositsTest extends BankTestCase {

    /**
     * The dashboard's deposit at start; it is also the source the new deposit is paid from.
     */
    private static final String CURRENT = "361-814-1234567-1";
    private static final String SAVINGS = "361-812-2345678-1";
    /**
     * The card number with no spaces; the app's card rows show it with spaces, which are removed
     * before comparing.
     */
    private static final String SAVINGS_CARD = "6393461000678900";

    private static Bank bank() {
        return BankServer.bank();
    }

    private static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Uses the app's own amount formatter, so expected texts match the grouping the screens draw.
     */
    private static String rials(long amount) {
        return AppUtils.formatAmount(String.valueOf(amount));
    }

    /**
     * The dialog showing this text, once it is shown.
     */
    static Dialog dialogShowing(String text) {
        // found keeps its value across polls, so once a matching dialog is seen the wait ends.
        final Dialog[] found = new Dialog[1];
        try {
            waitFor("a dialog showing " + text, () -> {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // When several shown dialogs match, the last one in the list is kept.
                    if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                        found[0] = dialog;
                    }
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // A timeout is reported again with the messages() text added, so a failure shows what
            // the app said instead.
            throw new AssertionError(e.getMessage() + "; shown: " + messages());
        }
        return found[0];
    }

    /**
     * On a tab of the dashboard settings: removes the item shown on the dashboard, then adds the
     * one the choice accepts.
     */
    private static void replaceOnDashboard(MainActivity main, DashboardSettingsFragment settings,
                                           Class<? extends Fragment> tab, Predicate<Object> choice) {
        // Each tab is a child fragment of the settings; the last page of the wanted class supplies
        // the list, and the assertion fails if no such page has been created yet.
        RecyclerView list = null;
        for (Fragment page : settings.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(page)) {
                list = page.getView().findViewById(R.id.listview);
            }
        }
        assertNotNull(list);
        final RecyclerView rows = list;
        waitFor("the dashboard's item", () -> rows.getChildCount() > 0);
        // The first row is the item on the dashboard; a new item can be added only after it is
        // removed, because the add button refuses one past the limit.
        click(rows.getChildAt(0));
        click(dialogShowing("از پیشخوان حذف گردد").findViewById(R.id.yes));
        click(main.findViewById(R.id.fab));
        Dialog add = dialogWith(R.id.deposite_spinner);
        Spinner spinner = ((SinaSpinnerView) add.findViewById(R.id.deposite_spinner)).getSpinner();
        // Every item the choice accepts is selected in turn, so the last match wins; if none
        // matches, the spinner keeps its current selection.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (choice.test(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
        click(add.findViewById(R.id.yes));
    }

    /**
     * Selects the spinner's item whose row shows this text.
     */
    private static void select(SinaSpinnerView spinnerView, String text) {
        // Items are matched by the text their rows draw, not by the adapter's objects.
        Spinner spinner = spinnerView.getSpinner();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (texts(spinner.getAdapter().getView(i, null, spinner)).contains(text)) {
                spinner.setSelection(i);
                // Clicking the spinner after setSelection runs the form's handling of the new
                // choice.
                click(spinner);
                return;
            }
        }
        // Fails at once instead of submitting with the wrong item.
        throw new AssertionError("no item " + text);
    }

    @Test
    public void depositListsShowBalancesAndRefresh() {
        MainActivity main = logIn().get();
        Bank.Deposit current = bank().deposit(CURRENT);
        openFromDrawer(main, R.string.deposits);
        waitFor("the actual deposits", () -> screen(main).contains(CURRENT) && screen(main).contains(SAVINGS)
                && screen(main).contains(rials(current.balance) + " " + app.getString(R.string.rial)));

        // A salary arrives; the refresh icon reads the deposits again.
        bank().post(current, 2500000, "واریز حقوق");
        click(main.findViewById(R.id.actionbar_menu2));
        waitForMessage(app.getString(R.string.deposites_updated));
        // The balance now includes the 2500000 posted, so the text only matches after the app has
        // read the deposits again.
        waitFor("the new balance", () -> screen(main).contains(rials(current.balance) + " " + app.getString(R.string.rial)));

        // A deposit unchecked on the selectable tab leaves the actual tab.
        DepositsFragment deposits = fragment(main, DepositsFragment.class);
        ((ViewPager) deposits.getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idling the main looper lets the pager create the selectable tab's fragment before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView selectable = fragment(main, SelectableDepositsFragment.class).getView().findViewById(R.id.listview);
        ListView actual = fragment(main, ActualDepositsFragment.class).getView().findViewById(R.id.listview);
        waitFor("the selectable deposits", () -> rows(selectable).contains(SAVINGS));
        for (int i = 0; i < selectable.getAdapter().getCount(); i++) {
            if (((DepositRoom) selectable.getAdapter().getItem(i)).getNumber().equals(SAVINGS)) {
                // The click unchecks the deposit on the selectable tab; the actual tab must then
                // drop it.
                shadowOf(selectable).performItemClick(i);
            }
        }
        // The unchecked deposit leaves the actual tab while the other stays.
        waitFor("the actual tab without the unchecked deposit", () -> rows(actual).contains(CURRENT) && !rows(actual).contains(SAVINGS));

        // The filter icon chooses the status listed: no deposit is closed.
        click(main.findViewById(R.id.actionbar_menu3));
        Dialog status = dialogWith(R.id.deposit_type);
        ((SinaSpinnerView) status.findViewById(R.id.deposit_type)).setSelection(1);
        click(status.findViewById(R.id.confirm));
        // Both lists must drop the current deposit, since it has the status no longer listed.
        waitFor("no closed deposits", () -> !rows(selectable).contains(CURRENT) && !rows(actual).contains(CURRENT));
    }

    @Test
    public void dashboardItemsAreChosenAndDepositDetailShowsIban() {
        MainActivity main = logIn().get();
        Bank.Deposit savings = bank().deposit(SAVINGS);

        // The dashboard holds one deposit, one card and one loan: adding a second is refused; the
        // one shown is replaced by removing it and adding another.
        openFromDrawer(main, R.string.settings);
        click(main.findViewById(R.id.dashboard));
        waitFor("the dashboard's deposit", () -> screen(main).contains(CURRENT));
        DashboardSettingsFragment settings = fragment(main, DashboardSettingsFragment.class);
        ViewPager tabs = settings.getView().findViewById(R.id.viewpager);
        // CURRENT already fills the one deposit place, so the add button gives the limit error.
        click(main.findViewById(R.id.fab));
        waitForMessage(app.getString(R.string.error_dashboard_deposits_max));
        replaceOnDashboard(main, settings, DashboardDepositSettingFragment.class,
                item -> ((DepositRoom) item).getNumber().equals(SAVINGS));
        // The choice is read back from the app's database: exactly one deposit, the savings one.
        List<DashboardSettingRoom> chosen = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenDeposits();
        assertEquals(1, chosen.size());
        assertEquals(SAVINGS, chosen.get(0).getNumber());

        // Page 2 is the cards tab and page 1 the loans tab; each page is idled into place before
        // its add button is used.
        tabs.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(main.findViewById(R.id.fab));
        waitForMessage(app.getString(R.string.error_dashboard_cards_max));
        replaceOnDashboard(main, settings, DashboardCardSettingFragment.class,
                item -> ((CardRoom) item).getPan().replace(" ", "").equals(SAVINGS_CARD));
        chosen = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenCards();
        assertEquals(1, chosen.size());
        assertEquals(SAVINGS_CARD, chosen.get(0).getNumber());

        tabs.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(main.findViewById(R.id.fab));
        // Loans are only checked for the limit message; none is replaced.
        waitForMessage(app.getString(R.string.error_dashboard_loans_max));

        // The dashboard shows the chosen deposit; its card opens the deposit's detail.
        openFromDrawer(main, R.string.dashboard);
        // The dashboard fragment may not exist yet, and fragment then fails with an
        // AssertionError, which counts here as not ready.
        waitFor("the dashboard's new deposit", () -> {
            try {
                return texts(fragment(main, DepositDashboardFragment.class).getView()).contains(SAVINGS);
            } catch (AssertionError e) {
                return false;
            }
        });
        // Its chart's last point is today's closing balance.
        View card = fragment(main, DepositDashboardFragment.class).getView();
        List<Entry> points = ((LineDataSet) ((LineChart) card.findViewById(R.id.chart1)).getData().getDataSets().get(0)).getYVals();
        assertEquals(String.valueOf(savings.balance),
                AppUtils.stripNonDigits(((DepositSummaryRoom) points.get(points.size() - 1).getData()).getBalance()));
        click(card.findViewById(R.id.lin));
        DepositDetailTabActivity detail = Robolectric.buildActivity(DepositDetailTabActivity.class,
                started(main, DepositDetailTabActivity.class)).setup().get();
        // The detail screen is used only after its currency update message, so its fields are
        // filled.
        waitForMessage(app.getString(R.string.currency_updated));
        View tab = fragment(detail, DepositDetailFragment.class).getView();
        // The database is keyed by the encrypted number, so the lookup encrypts it first; the
        // stored IBAN is what the detail must show.
        DepositRoom stored = HamrahBankSinaApplication.getInstance().getDatabase().depositDao()
                .selectByNumber(AppUtils.encryptDbValue(SAVINGS)).get(0);
        assertEquals(SAVINGS, ((SinaTextView) tab.findViewById(R.id.accountNo)).getText().toString());
        assertEquals(stored.shaba, ((SinaTextView) tab.findViewById(R.id.shaba)).getText().toString());
        assertEquals(rials(savings.balance) + " ریال", ((SinaTextView) tab.findViewById(R.id.balanceReal)).getText().toString());
        // The second balance is the available amount, which can differ from the balance itself.
        assertEquals(rials(savings.available()) + " ریال", ((SinaTextView) tab.findViewById(R.id.balanceCache)).getText().toString());
    }

    @Test
    public void openingDepositRefusesUnknownBranchAndListsNewDeposit() {
        MainActivity main = logIn().get();
        Bank.Deposit current = bank().deposit(CURRENT);
        long before = current.balance;
        // The customer's deposit numbers before the test; the finally block drops any others.
        List<String> known = new ArrayList<>();
        for (Bank.Deposit deposit : bank().depositsOf(bank().customerByUsername(USERNAME))) {
            known.add(deposit.number);
        }
        try {
            // The dashboard's last notice recommends the kind the customer holds none of.
            ViewPager notices = main.findViewById(R.id.notif_pager);
            // The notice list fills later, so the wait lasts until the pager shows every
            // notification and the last one has type 1.
            waitFor("the recommendation notice", () -> notices.getAdapter().getCount() == main.getDashboardNotifications().size()
                    && main.getDashboardNotifications().get(notices.getAdapter().getCount() - 1).getType() == 1);
            // The last page is set without smooth scrolling, then the looper is idled so its view
            // exists before its child views are searched.
            notices.setCurrentItem(notices.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < notices.getChildCount(); i++) {
                if (texts(notices.getChildAt(i)).contains("سپرده کوتاه مدت عادی")) {
                    click(notices.getChildAt(i).findViewById(R.id.detail));
                }
            }
            // The notice's dialog button leads to the list of deposit kinds that can be opened.
            click(dialogWith(R.id.deposit_code).findViewById(R.id.button));
            waitFor("the deposits that can be opened", () -> screen(main).contains("سپرده کوتاه مدت عادی"));
            clickListItem(main, "سپرده کوتاه مدت عادی");
            OpenDepositActivity open = Robolectric.buildActivity(OpenDepositActivity.class,
                    started(main, OpenDepositActivity.class)).setup().get();
            View form = fragment(open, OpenDepositFormFragment.class).getView();
            select((SinaSpinnerView) form.findViewById(R.id.deposit_spinner), CURRENT);
            // The source's balance appears in the spinner only after the app fetches it, so the
            // amount is typed after that.
            waitFor("the source's balance", () -> texts(form.findViewById(R.id.deposit_spinner)).contains(rials(current.available())));

            SinaEditTextView branch = form.findViewById(R.id.branch_code);
            SinaEditTextView amount = form.findViewById(R.id.amount);
            type(amount, "1000000");
            click(form.findViewById(R.id.button));
            // The form is not submitted with an empty branch code; the field shows the empty-field
            // error.
            assertEquals(app.getString(R.string.error_empty), error(branch));
            type(branch, "9999");
            click(form.findViewById(R.id.button));
            View review = fragment(open, OpenDepositDetailFragment.class).getView();
            click(review.findViewById(R.id.button));
            // The bank refuses the branch code 9999, and the source balance must stay unchanged.
            waitForMessage("کد شعبه معتبر نیست");
            assertEquals(before, current.balance);

            // Back returns to the form, whose views are new, so the source deposit is chosen
            // again.
            open.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            View again = fragment(open, OpenDepositFormFragment.class).getView();
            select((SinaSpinnerView) again.findViewById(R.id.deposit_spinner), CURRENT);
            waitFor("the source's balance", () -> texts(again.findViewById(R.id.deposit_spinner)).contains(rials(current.available())));
            type((SinaEditTextView) again.findViewById(R.id.branch_code), "0361");
            type((SinaEditTextView) again.findViewById(R.id.amount), "1000000");
            click(again.findViewById(R.id.button));
            View confirm = fragment(open, OpenDepositDetailFragment.class).getView();
            click(confirm.findViewById(R.id.button));
            Dialog opened = dialogShowing(app.getString(R.string.deposit_opened));
            // The new deposit's number is assigned by the bank, so only its prefix is checked.
            assertTrue(texts(opened.getWindow().getDecorView()).contains("361-850-"));
            click(opened.findViewById(R.id.yes));
            // Confirming the dialog closes the opening activity.
            assertTrue(open.isFinishing());

            // The opening sum (minimum, amount and stamp) left the source; the deposit holds all but the stamp.
            List<Bank.Deposit> all = bank().depositsOf(bank().customerByUsername(USERNAME));
            assertEquals(known.size() + 1, all.size());
            Bank.Deposit created = all.get(all.size() - 1);
            // 1510000 is the whole opening sum: the typed 1000000 plus the minimum and stamp. The
            // new deposit holds 1500000, so the stamp is 1510000 − 1500000 = 10000 and the minimum
            // is 1500000 − 1000000 = 500000.
            assertEquals(before - 1510000, current.balance);
            assertEquals(1500000, created.balance);
            openFromDrawer(main, R.string.deposits);
            waitFor("the new deposit in the list", () -> screen(main).contains(created.number)
                    && screen(main).contains(rials(created.balance) + " " + app.getString(R.string.rial)));
        } finally {
            // The bank's deposits are those of the data file again for the next tests.
            for (Bank.Deposit deposit : bank().depositsOf(bank().customerByUsername(USERNAME))) {
                // Runs even when an assertion fails, so a deposit opened here never outlasts the
                // test.
                if (!known.contains(deposit.number)) {
                    bank().dropDeposit(deposit.number);
                }
            }
        }
    }

    @Test
    public void ibanCalculatorRefusesEmptyNumberAndMatchesBank() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.tools);
        // The tools screen opens the calculator fragment asynchronously, so its view is waited
        // for.
        waitFor("the IBAN calculator", () -> fragment(main, IbanCalcFragment.class).getView() != null);
        View calc = fragment(main, IbanCalcFragment.class).getView();
        click(calc.findViewById(R.id.button));
        // Pressing the button with no deposit number shows the empty-field error on edittext3.
        assertEquals(app.getString(R.string.error_empty), ((EditText) calc.findViewById(R.id.edittext3)).getError().toString());

        ((EditText) calc.findViewById(R.id.edittext0)).setText(CURRENT);
        click(calc.findViewById(R.id.button));
        DepositRoom stored = HamrahBankSinaApplication.getInstance().getDatabase().depositDao()
                .selectByNumber(AppUtils.encryptDbValue(CURRENT)).get(0);
        SinaTextView iban = calc.findViewById(R.id.shaba);
        // The computed IBAN must equal the one the database stored for the deposit.
        assertEquals(stored.shaba, iban.getText().toString());
        // Tapping the IBAN copies it, which is confirmed by the copied message.
        click(iban);
        waitForMessage(app.getString(R.string.copied));
    }
}
