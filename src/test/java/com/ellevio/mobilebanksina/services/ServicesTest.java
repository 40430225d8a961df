/*
 * Runs the app's service screens under Robolectric against the bank that BankServer serves, and
 * checks each result twice: on screen, and through ServicesHandler on the server side. Most tests
 * first call logIn() and then reach a screen from the drawer. The helpers openRequest and act
 * drive the approval inbox; serverContacts, contactRow, tapContactButton and search drive
 * contacts; say drives voice commands. ServiceScreens finds rows and labels, taps inside rows, and
 * answers the location permission. Steps that start work in the background are followed by
 * waitFor, waitForMessage or dialogWith, so that each assertion runs only after the app has
 * reacted.
 */
package com.ellevio.mobilebanksina.services;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.activity.SelectBranchOldActivity;
import com.ellevio.mobilebanksina.fragment.AboutUsFragment;
import com.ellevio.mobilebanksina.fragment.CashlessFragment;
import com.ellevio.mobilebanksina.fragment.ChatBotFragment;
import com.ellevio.mobilebanksina.fragment.CommentFragment;
import com.ellevio.mobilebanksina.fragment.ContactsFragment;
import com.ellevio.mobilebanksina.fragment.GetOtpFragment;
import com.ellevio.mobilebanksina.fragment.HelpListFragment;
import com.ellevio.mobilebanksina.fragment.IbanCalcFragment;
import com.ellevio.mobilebanksina.fragment.KarpooshehTabFragment;
import com.ellevio.mobilebanksina.fragment.KartablDetailsFragment;
import com.ellevio.mobilebanksina.fragment.MainTabsFragment;
import com.ellevio.mobilebanksina.fragment.SettingsFragment;
import com.ellevio.mobilebanksina.fragment.ToolsFragment;
import com.ellevio.mobilebanksina.fragment.TransferCardToCardFragment;
import com.ellevio.mobilebanksina.model.room.ContactRoom;
import com.ellevio.mobilebanksina.model.room.FavoriteDao;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.VoiceCommandManager;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaDepositFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaMobileFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bankstandin.Bank;
import bankstandin.BankServer;
import bankstandin.ServicesHandler;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static com.ellevio.mobilebanksina.services.ServiceScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service jobs against the bank stand-in: the approval inbox; contacts made from favourites at
 * login, on the contacts screen and from a receipt's save dialog; the chat bot; comments and their
 * replies, with the branch picker; the dynamic password of the card services; voice commands with the information tabs
 * (help, about, change log); the IBAN calculator and the loan reminder days.
 */
public class ServicesTest extends BankTestCase {

    /**
     * Fetched again on every call rather than kept in a field, so each test reads the handler that
     * ServicesHandler reports as current at that moment.
     */
    private static ServicesHandler services() {
        return ServicesHandler.current();
    }

    /**
     * Opens the request with this description from the approval inbox's tab.
     */
    private static KartablDetailsFragment openRequest(MainActivity main, int tab, String description) {
        // Needs an open approval inbox; the caller opens it from the drawer first.
        KarpooshehTabFragment tabs = fragment(main, KarpooshehTabFragment.class);
        TabLayout tabLayout = tabs.getView().findViewById(R.id.tabs);
        tabLayout.getTabAt(tab).select();
        // Idles the main looper so the tab's list is built before its rows are searched.
        ShadowLooper.idleMainLooper();
        // Taps the detail button of the row whose texts include the description. The search starts
        // at the whole window, so it also covers lists that are not AdapterViews.
        tapInRow(main.getWindow().getDecorView(), R.id.detail, description);
        KartablDetailsFragment details = fragment(main, KartablDetailsFragment.class);
        // The details screen is only usable once its approval block is visible; reading it earlier
        // would find the actions not yet loaded.
        waitFor("the request's actions", () -> details.getView().findViewById(R.id.approval_layout).getVisibility() == View.VISIBLE);
        return details;
    }

    /**
     * Chooses the action at this position of the request's list and confirms it with the note.
     */
    private static void act(KartablDetailsFragment details, int action, String note) {
        SinaSpinnerView actions = details.getView().findViewById(R.id.approval_type);
        // The position counts from zero. 0 approves or executes, depending on the tab, and 1
        // rejects, as the inbox test uses them.
        actions.setSelection(action);
        // Lets the spinner's selection listener run before the note is typed, so the form is in
        // its chosen mode when it is confirmed.
        ShadowLooper.idleMainLooper();
        type((SinaEditTextView) details.getView().findViewById(R.id.edt_comment), note);
        click(details.getView().findViewById(R.id.confirm_Button));
    }

    @Test
    public void approvalInboxApprovesExecutesAndRefusesARejectionWithoutReason() {
        // The Deposit objects are live records on the server, so their balance fields can be read
        // again after the execution and compared with these snapshots.
        Bank.Deposit source = BankServer.bank().deposit("361-814-1234567-1");
        Bank.Deposit destination = BankServer.bank().deposit("361-812-2345678-1");
        long sourceBalance = source.balance;
        long destinationBalance = destination.balance;
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.karpoosheh);

        KartablDetailsFragment details = openRequest(main, 0, "پرداخت اجاره دفتر");
        // First pass, tab 0: request 1001 is approved with a note. The report dialog must show the
        // approved state, and the server must hold APPROVED.
        act(details, 0, "بررسی شد");
        Dialog report = dialogWith(R.id.transaction_desc);
        waitFor("the approval", () -> "APPROVED".equals(services().kartablStatus(1001)));
        assertTrue(texts(report.getWindow().getDecorView()).contains("تایید شده"));
        click(report.findViewById(R.id.close));

        // Approved by both approvers, the request waits for its executor: the customer.
        details = openRequest(main, 1, "پرداخت اجاره دفتر");
        act(details, 0, "اجرا شود");
        Dialog executed = dialogWith(R.id.transaction_desc);
        waitFor("the execution", () -> "SUCCESSFUL".equals(services().kartablStatus(1001)));
        assertTrue(texts(executed.getWindow().getDecorView()).contains("انجام موفق"));
        // The execution moves 15000000 out of the source deposit and into the destination. For
        // example, a source balance of 50000000 must end at 35000000.
        assertEquals(sourceBalance - 15000000, source.balance);
        assertEquals(destinationBalance + 15000000, destination.balance);
        click(executed.findViewById(R.id.close));

        details = openRequest(main, 0, "خرید تجهیزات اداری");
        // A rejection with an empty note is refused on the device with a message. The status check
        // that follows proves nothing reached the server, since request 1002 is still
        // WAITING_OR_CREATED.
        act(details, 1, "");
        waitForMessage("دلیل رد درخواست را در یادداشت بنویسید");
        assertEquals("WAITING_OR_CREATED", services().kartablStatus(1002));
        // The same rejection with a note goes through and ends as DENIED.
        act(details, 1, "پیش فاکتور ندارد");
        dialogWith(R.id.transaction_desc);
        waitFor("the rejection", () -> "DENIED".equals(services().kartablStatus(1002)));
    }

    private static Bank.Customer customer() {
        // The customer named by USERNAME, the same name the voice test submits at login.
        return BankServer.bank().customerByUsername(USERNAME);
    }

    /**
     * The customer's contacts on the stand-in, each as "name family [type:value ...]".
     */
    private static String serverContacts() {
        StringBuilder out = new StringBuilder();
        // Each contact is a List printed with its toString: brackets and comma-separated items. An
        // empty family therefore shows as ", ,", which is why the tests match text such as "[name,
        // , CARD:number]".
        for (List<String> contact : services().contactsOf(customer())) {
            out.append(contact).append('\n');
        }
        return out.toString();
    }

    @Test
    public void favouritesBecomeContactsAtLogin() {
        // Favourites are written straight into the app's Room database before logIn, so the sync
        // that login starts finds them.
        FavoriteDao favorites = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao();
        favorites.insert(new FavoriteRoom("6037991187654326", "سارا موسوی", "", FavoriteRoom.Type.CARD.name()));
        favorites.insert(new FavoriteRoom("09351112233", "مینا کاظمی", "", FavoriteRoom.Type.MOBILE.name()));
        // Not a card number: the stand-in refuses the detail and the favourite is tried again later.
        favorites.insert(new FavoriteRoom("6037991187654321", "کارت اشتباه", "", FavoriteRoom.Type.CARD.name()));

        logIn();

        String contacts = serverContacts();
        assertTrue(contacts, contacts.contains("[سارا موسوی, , CARD:6037991187654326]"));
        assertTrue(contacts, contacts.contains("[مینا کاظمی, , MOBILE:09351112233]"));
        // The mobile contact must also exist once in the local detail table, not only on the
        // server.
        assertEquals(1, HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().selectByValue("09351112233").size());
        // Favourites that became contacts leave the favourites table. Only the refused card stays,
        // with its retry count raised from zero to 1.
        List<FavoriteRoom> left = favorites.select();
        assertEquals(1, left.size());
        assertEquals("6037991187654321", left.get(0).getNumber());
        assertEquals(1, left.get(0).getRetryCount());
    }

    /**
     * The row of the contacts list showing this contact's name.
     */
    private static View contactRow(ContactsFragment contacts, String name) {
        // R.id.expandable has to be inside the row, so the match is a whole contact row and not
        // just a label with the name.
        return row(contacts.getView().findViewById(R.id.listview), R.id.expandable, name);
    }

    /**
     * A button (add, edit or delete) of the contact itself, after its details in the row, once the
     * list is searched for the contact's first name (other tests leave contacts of their own).
     */
    private static void tapContactButton(ContactsFragment contacts, String name, int id) {
        // Searches by the first word of the name only, because the list is shared with contacts
        // that other tests leave behind.
        search(contacts, name.split(" ")[0]);
        ViewGroup expandable = contactRow(contacts, name).findViewById(R.id.expandable);
        // The expandable part holds the contact's details first and its own buttons last, so the
        // last child is where the contact-level add, edit or delete button lives.
        click(expandable.getChildAt(expandable.getChildCount() - 1).findViewById(id));
    }

    private static void search(ContactsFragment contacts, String name) {
        View progress = contacts.getView().findViewById(R.id.progressbar);
        // Typing starts only after the progress bar hides, that is, once the list's load has
        // finished.
        waitFor("the list's reload", () -> progress.getVisibility() != View.VISIBLE);
        SinaEditTextView search = contacts.getView().findViewById(R.id.search_edittext);
        type(search, name);
        // The search runs on the keyboard's search action, not on each typed letter, so the action
        // is sent by hand and the looper idled.
        search.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void contactsAreAddedEditedAndDeletedOnTheServer() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.contacts);
        ContactsFragment contacts = fragment(main, ContactsFragment.class);

        click(contacts.getView().findViewById(R.id.fab));
        Dialog form = dialogWith(R.id.from_contacts);
        type((SinaEditTextView) form.findViewById(R.id.name), "نیما");
        type((SinaEditTextView) form.findViewById(R.id.family), "رستمی");
        SinaEditTextView email = form.findViewById(R.id.email);
        type(email, "nima@");
        // The first save attempt with the malformed address "nima@" must stay in the form and show
        // the invalid-email error under the field.
        click(form.findViewById(R.id.exitYes));
        assertEquals(app.getString(R.string.error_email_invalid), error(email));
        type(email, "nima@example.com");
        click(form.findViewById(R.id.exitYes));

        // The new contact's first detail: a mobile number.
        Dialog detail = dialogWith(R.id.phone);
        type((SinaEditTextView) detail.findViewById(R.id.title), "همراه");
        ((SinaMobileFavoriteEditTextView) detail.findViewById(R.id.phone)).setText("09121112233");
        click(detail.findViewById(R.id.exitYes));
        // The dialog closes only after the save finishes, so its closing is the point at which the
        // server can be read.
        waitFor("the detail saved", () -> !detail.isShowing());
        assertTrue(serverContacts().contains("[نیما, رستمی, MOBILE:09121112233]"));
        tapContactButton(contacts, "نیما رستمی", R.id.edit);
        Dialog edit = dialogWith(R.id.from_contacts);
        type((SinaEditTextView) edit.findViewById(R.id.family), "رستمی فر");
        click(edit.findViewById(R.id.exitYes));
        waitFor("the edit saved", () -> !edit.isShowing());
        assertTrue(serverContacts().contains("[نیما, رستمی فر, MOBILE:09121112233]"));

        search(contacts, "نیما");
        // Expands the contact's row so that its detail rows, each with its own delete button, are
        // shown.
        click(contactRow(contacts, "نیما رستمی فر").findViewById(R.id.toggle));
        // The delete tapped is the one in the row that shows the mobile number, so the detail is
        // removed while the contact stays. The server then lists the contact with no details.
        tapInRow(contactRow(contacts, "نیما رستمی فر"), R.id.delete, "09121112233");
        click(dialogWith(R.id.delete_desc).findViewById(R.id.yes));
        waitFor("the detail's removal", () -> serverContacts().contains("[نیما, رستمی فر]"));

        tapContactButton(contacts, "نیما رستمی فر", R.id.delete);
        click(dialogWith(R.id.delete_desc).findViewById(R.id.yes));
        waitFor("the contact's removal", () -> !serverContacts().contains("نیما"));
        // The contact must vanish from the server, from the list on screen and from the local
        // contacts table.
        waitFor("the list without it", () -> !texts(contacts.getView().findViewById(R.id.listview)).contains("نیما"));
        for (ContactRoom contact : HamrahBankSinaApplication.getInstance().getDatabase().contactDao().select()) {
            assertTrue(!contact.getName().equals("نیما"));
        }
    }

    @Test
    public void transferReceiptSavesTheDestinationAsAContact() {
        // The transfer screens select a spinner row before setting its listener, as Android allows.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // Counted before the transfer, so the end of the test can show that the two save
            // attempts added exactly one contact.
            int contactsBefore = services().contactsOf(customer()).size();
            MainActivity main = logIn().get();
            openFromDrawer(main, R.string.transfer);
            TabLayout tabs = main.findViewById(R.id.tabs);
            // Tab 4 is the card-to-card page; waiting for more than four tabs makes sure that
            // index exists before it is selected.
            waitFor("the transfer tabs", () -> tabs.getTabCount() > 4);
            tabs.getTabAt(4).select();
            View page = fragment(main, TransferCardToCardFragment.class).getView();
            // The destination and the form are filled only after the source card spinner has rows;
            // submitting earlier would have no source card.
            waitFor("the cards", () -> ((SinaSpinnerView) page.findViewById(R.id.card_spinner)).getSpinner().getCount() > 0);
            ((SinaCardFavoriteEditTextView) page.findViewById(R.id.card_dest_edittext)).setSelection("6104337812345674");
            type((SinaEditTextView) page.findViewById(R.id.cvv2), "317");
            type((SinaEditTextView) page.findViewById(R.id.expdate), "0608");
            type((SinaEditTextView) page.findViewById(R.id.amount), "1000000");
            click(page.findViewById(R.id.button));
            Dialog confirm = dialogWith(R.id.dynamicPass);
            type((SinaEditTextView) confirm.findViewById(R.id.pin), "482193");
            click(confirm.findViewById(R.id.submitButton));

            Dialog report = dialogWith(R.id.save_in_existing_contact);
            // Opens the save-card choice in the receipt and creates a new contact from it. The
            // contact's name is the one the bank returns for the destination card.
            click(report.findViewById(R.id.saveCardLayout));
            click(report.findViewById(R.id.create_new_contact));
            waitForMessage(app.getString(R.string.contact_added));
            waitFor("the contact on the server", () -> serverContacts().contains("[مریم احمدی, , CARD:6104337812345674]"));
            waitFor("the contact in the database", () -> HamrahBankSinaApplication.getInstance().getDatabase()
                    .contactDetailDao().selectByValue("6104337812345674").size() == 1);

            // The same name again is refused by the form.
            click(report.findViewById(R.id.create_new_contact));
            waitForMessage("مخاطب تکراری است");
            assertEquals(1, services().contactsOf(customer()).size() - contactsBefore);
        } finally {
            // Cleared in finally, so tests that follow get Robolectric's default spinner behaviour
            // even if this one fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void chatBotAnswersSuggestsAndTakesARating() {
        // Written and committed before the activity is built, so the value is already stored when
        // the activity's setup runs.
        prefs().edit().putBoolean("FIRST_TIME_FOR_SHAHKAR", false).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("isChatbot", true)).setup().get();
        View chat = fragment(login, ChatBotFragment.class).getView();
        RecyclerView messages = chat.findViewById(R.id.listview);
        EditText input = chat.findViewById(R.id.input);

        // An empty question is not sent.
        click(chat.findViewById(R.id.send));
        // Zero items in the adapter shows that the empty send added nothing, not even the user's
        // own bubble.
        assertEquals(0, messages.getAdapter().getItemCount());

        input.setText("ساعت کاری شعب چیست");
        click(chat.findViewById(R.id.send));
        waitFor("the answer", () -> texts(chat).contains("شعب بانک شنبه تا چهارشنبه"));

        input.setText("شرایط وام مسکن را بگویید");
        click(chat.findViewById(R.id.send));
        // A question the bot has no answer for gets a list of topics that can be asked about in
        // place of an answer.
        waitFor("the suggestions", () -> texts(chat).contains("می‌توانید درباره این موضوعات بپرسید: ساعت کاری شعب"));

        // Leaving a chat asks for a rating of it.
        login.onBackPressed();
        Dialog rating = dialogWith(R.id.rating);
        ((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
        type((SinaEditTextView) rating.findViewById(R.id.mobile), "پاسخ روشن بود");
        click(rating.findViewById(R.id.submitButton));
        // The condition is polled until it holds. A chat that has the second question and a score
        // of 4 decides the result by its comment; until such a chat appears, the poll returns
        // false. setRating(4) reaches the server as "4.0".
        waitFor("the rating", () -> {
            for (ServicesHandler.Chat rated : services().chats()) {
                if ("شرایط وام مسکن را بگویید".equals(rated.lastQuestion) && "4.0".equals(rated.score)) {
                    return "پاسخ روشن بود".equals(rated.comment);
                }
            }
            return false;
        });
        // The rating's submit also closes the chat screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void commentIsSentAndItsReplyRead() {
        // This device has no Play Store, whose install service ARCore asks about itself.
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
        // The position is set before the launch, so the map's first location reading already finds
        // it.
        placeDevice(35.7005, 51.3900);
        LoginActivity login = launchVerified();
        click(login.findViewById(R.id.information));
        // The information screen opens on the map of the near branches, which are kept for the
        // branch pickers.
        allowLocation(login);
        // The two branches near the given position end up in the local table, which the branch
        // picker below reads.
        waitFor("the near branches", () -> HamrahBankSinaApplication.getInstance().getDatabase().branchDao().select().size() == 2);
        TabLayout tabs = login.findViewById(R.id.tabs);
        // Tab 4 of the information screen is the comment form.
        tabs.getTabAt(4).select();
        View form = fragment(login, CommentFragment.class).getView();

        type((SinaEditTextView) form.findViewById(R.id.name), "رضا کریمی");
        type((SinaEditTextView) form.findViewById(R.id.mobile), MOBILE);
        SinaEditTextView branch = form.findViewById(R.id.branch_code);
        type(branch, "361");
        type((SinaEditTextView) form.findViewById(R.id.desc), "صف انتظار شعبه در روزهای پایانی ماه بسیار طولانی است");
        click(form.findViewById(R.id.button));
        // A typed branch code of 361 is refused by the form; only a code chosen in the picker is
        // taken.
        assertEquals(app.getString(R.string.error_invalid_branch_code), error(branch));

        click(form.findViewById(R.id.branches));
        // The picker's intent is taken from the activities that login started and run by hand, and
        // its result is fed back with receiveResult, as the system would return it.
        Intent pick = started(login, SelectBranchOldActivity.class);
        SelectBranchOldActivity picker = Robolectric.buildActivity(SelectBranchOldActivity.class, pick).setup().get();
        assertTrue(texts(picker.getWindow().getDecorView()).contains("شعبه آزادی"));
        clickListItem(picker, "شعبه انقلاب");
        shadowOf(login).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Picking that branch writes its code, 0365, into the field.
        assertEquals("0365", branch.getText());
        click(form.findViewById(R.id.button));
        // The comment is stored locally with its tracking code once the server accepts it, and the
        // dialog must show that same code.
        waitFor("the tracking code", () -> HamrahBankSinaApplication.getInstance().getDatabase().commentDao().select().size() == 1);
        Dialog sent = dialogWith(R.id.delete_desc);
        String code = HamrahBankSinaApplication.getInstance().getDatabase().commentDao().select().get(0).getCode();
        assertTrue(texts(sent.getWindow().getDecorView()).contains(code));
        click(sent.findViewById(R.id.yes));

        click(form.findViewById(R.id.comments_button));
        tapInRow(dialogWith(R.id.listview).getWindow().getDecorView(), R.id.type, code);
        // Before any reply, tapping the comment's row only reports that it is still under review.
        waitForMessage("نظر شما در حال بررسی است");

        // Adds the reply on the server; the second tap has to fetch it and store it on the local
        // comment.
        services().replyToComment(code, "صندوق جدید در شعبه راه اندازی شد");
        tapInRow(dialogWith(R.id.listview).getWindow().getDecorView(), R.id.type, code);
        waitFor("the reply", () -> "صندوق جدید در شعبه راه اندازی شد".equals(
                HamrahBankSinaApplication.getInstance().getDatabase().commentDao().select().get(0).getReply()));
    }

    @Test
    public void dynamicPasswordIsSentForACardOfTheBank() {
        prefs().edit().putBoolean("FIRST_TIME_FOR_SHAHKAR", false).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("isCard", true)).setup().get();
        // The card services ask this device's mobile once (the integrity check's dialog closes
        // the first ask; the action bar's mobile button asks again).
        waitForMessage(app.getString(R.string.error_device_other));
        click(login.findViewById(R.id.actionbar_menu));
        Dialog activation = dialogWith(R.id.security_desc);
        type((SinaEditTextView) activation.findViewById(R.id.mobile), MOBILE);
        click(activation.findViewById(R.id.exitYes));
        // The same field is reused for the code: it is cleared once the SMS is sent, and only then
        // is the code from the last SMS typed into it.
        waitFor("the activation code", () -> BankServer.lastSms(MOBILE) != null
                && ((SinaEditTextView) activation.findViewById(R.id.mobile)).getText().isEmpty());
        type((SinaEditTextView) activation.findViewById(R.id.mobile), BankServer.lastSms(MOBILE));
        click(activation.findViewById(R.id.exitYes));
        // A non-empty token in prefs shows that activation succeeded; the dynamic password request
        // needs it.
        waitFor("the card-service token", () -> prefs().getString("CARD_SERVICE_TOKEN3", "").length() > 0);

        clickListItem(login, app.getString(R.string.get_dynamic_pass));
        View otp = fragment(login, GetOtpFragment.class).getView();
        SinaCardFavoriteEditTextView card = otp.findViewById(R.id.card_spinner);
        type((SinaEditTextView) otp.findViewById(R.id.amount), "5000000");
        // This 15-digit number is refused on the device with the invalid-card error, shown on the
        // inner edit text.
        card.setSelection("639346100012345");
        click(otp.findViewById(R.id.button));
        waitFor("the card number's error", () -> app.getString(R.string.error_invalid_card_number).equals(
                String.valueOf(((EditText) card.findViewById(R.id.edittext0)).getError())));

        // The activation code is the latest SMS at this point, so a different latest SMS
        // afterwards proves that a new one was sent.
        String before = BankServer.lastSms(MOBILE);
        card.setSelection("6393461000123451");
        click(otp.findViewById(R.id.button));
        waitForMessage(app.getString(R.string.success_get_otp));
        assertTrue(!before.equals(BankServer.lastSms(MOBILE)));
    }

    /**
     * The device's speech recognizer hands the app what it heard.
     */
    private static void say(String phrase) {
        // Built the way a recognizer reports results, with a single candidate phrase.
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(phrase)));
        // Calls the manager's callback directly; idling the looper afterwards lets the screen
        // change it triggers run before the caller checks.
        VoiceCommandManager.getInstance().onResults(heard);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void voiceCommandsOpenTheServiceScreensAndInformation() {
        // Voice commands are turned on at the login screen, and stay on in the main screen.
        LoginActivity login = launchVerified();
        // The microphone is switched on at the login screen, before the credentials are sent.
        click(login.findViewById(R.id.mic));
        submitLogin(login, USERNAME, PASSWORD);
        answerSecurityTicket();
        MainActivity main = mainScreen(login).get();
        // Voice commands are given only after the first sync has cleared FIRST_TIME.
        waitFor("the first sync", () -> !prefs().getBoolean("FIRST_TIME", true));
        say("کارپوشه");
        fragment(main, KarpooshehTabFragment.class);
        say("مخاطبین");
        fragment(main, ContactsFragment.class);
        say("تنظیمات");
        fragment(main, SettingsFragment.class);
        say("محاسبه شبا");
        fragment(main, ToolsFragment.class);

        // Information: help, about and the change log.
        say("اطلاع رسانی");
        MainTabsFragment information = fragment(main, MainTabsFragment.class);
        View help = fragment(main, HelpListFragment.class).getView();
        // Expands the help row that shows the deposits title; its help text must then appear.
        click(row(help, R.id.toggle, app.getString(R.string.deposits)).findViewById(R.id.toggle));
        waitFor("the deposits' help", () -> texts(help).contains(app.getString(R.string.help1)));
        assertTrue(texts(fragment(main, AboutUsFragment.class).getView()).contains(HamrahBankSinaApplication.getInstance().getVersionName()));
        assertTrue(texts(fragment(main, CashlessFragment.class).getView()).contains("تغییرات نسخه 8.4.0"));
        assertTrue(information.isAdded());

        // Words that are no command: the list of commands is shown.
        say("خرید سهام");
        // Any phrase that is not a command opens the commands' list dialog, which includes one of
        // the known commands.
        assertTrue(texts(dialogWith(R.id.listView1).getWindow().getDecorView()).contains("کارپوشه"));

        say("اطلاعات شعب");
        // The branch-information command starts the login activity with isBranch set, and does not
        // open a fragment.
        assertTrue(started(main, LoginActivity.class).getBooleanExtra("isBranch", false));
    }

    @Test
    public void ibanCalculatorAndLoanReminderDays() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.tools);
        View calculator = fragment(main, IbanCalcFragment.class).getView();
        SinaTextView iban = calculator.findViewById(R.id.shaba);
        click(calculator.findViewById(R.id.button));
        // Calculating with no deposit chosen leaves the IBAN text empty.
        assertEquals("", iban.getText().toString());
        ((SinaDepositFavoriteEditTextView) calculator.findViewById(R.id.deposit)).setSelection("361-814-1234567-1");
        click(calculator.findViewById(R.id.button));
        String value = iban.getText().toString();
        // The pattern fixes every character except the two check digits, which are checked on the
        // next line.
        assertTrue(value, value.matches("IR\\d\\d0590036181401234567001"));
        assertEquals(1, new BigInteger(value.substring(4) + "1827" + value.substring(2, 4)).mod(BigInteger.valueOf(97)).intValue());

        openFromDrawer(main, R.string.settings);
        click(main.findViewById(R.id.loan_reminder));
        Dialog reminder = dialogWith(R.id.spinnerview);
        ((SinaSpinnerView) reminder.findViewById(R.id.spinnerview)).setSelection(2);
        click(reminder.findViewById(R.id.exitYes));
        waitForMessage(app.getString(R.string.loan_reminder_set));
        // The bank keeps the number of days picked.
        assertEquals(Integer.valueOf(2), services().reminderDaysOf(customer()));
    }
}
