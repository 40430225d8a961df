package com.ellevio.mobilebanksina.cheques;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.BankStandIn;
import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.BarcodeScannerActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.activity.SayyadChequeActivity;
import com.ellevio.mobilebanksina.fragment.AcceptRejectFragment;
import com.ellevio.mobilebanksina.fragment.ChequePreviewFragment;
import com.ellevio.mobilebanksina.fragment.ChequeReceiverInquiryFragment;
import com.ellevio.mobilebanksina.fragment.ChequeRecordPreviewFragment;
import com.ellevio.mobilebanksina.fragment.ChequeTransferPreviewFragment;
import com.ellevio.mobilebanksina.fragment.SayyadChequeMenuFragment;
import com.ellevio.mobilebanksina.fragment.SayyadChequeRecordFragment;
import com.ellevio.mobilebanksina.fragment.SayyadChequeTransferFragment;
import com.ellevio.mobilebanksina.model.SayadChequeStatus;
import com.ellevio.mobilebanksina.model.SayyadCheque;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static com.ellevio.mobilebanksina.cheques.ChequeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sayyad cheques from the app's start against the bank stand-in: a page registered as a cheque
 * to its receiver (once only), a received cheque transferred (by its holder only, the id handed
 * by the scanner), a cheque accepted by its receiver, who becomes its holder, and a cheque
 * looked up by its id.
 */
public class SayyadChequeTest extends BankTestCase {

    /**
     * The activity built in setup; every helper finds its fragments through it.
     */
    private SayyadChequeActivity sayyad;

    @Before
    public void openSayyadCheques() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.cheques);
        clickListItem(main, app.getString(R.string.sayad_cheque_menu2));
        // Robolectric does not launch the activity the menu item starts, so its intent is taken
        // from the main activity and the Sayyad activity is built and set up from it by hand.
        sayyad = Robolectric.buildActivity(SayyadChequeActivity.class,
                started(main, SayyadChequeActivity.class)).setup().get();
        fragment(sayyad, SayyadChequeMenuFragment.class);
    }

    /**
     * Opens a screen from the Sayyad cheque menu by its button and returns the screen's view.
     */
    private View open(int button, Class<? extends android.support.v4.app.Fragment> screen) {
        // The menu fragment is looked up on each call, so this works only while the menu is the
        // screen shown.
        click(fragment(sayyad, SayyadChequeMenuFragment.class).getView().findViewById(button));
        return fragment(sayyad, screen).getView();
    }

    private static SinaEditTextView field(View screen, int id) {
        return (SinaEditTextView) screen.findViewById(id);
    }

    /**
     * Adds a natural person as receiver through the add-receiver dialog.
     */
    private void addReceiver(View button, String name, String nationalCode) {
        click(button);
        // The add-receiver dialog is found by its person-type control, and the looper is idled so
        // the dialog's fields are in place before typing.
        Dialog dialog = dialogWith(R.id.real_legal);
        ShadowLooper.idleMainLooper();
        type(field(dialog.getWindow().getDecorView(), R.id.name), name);
        type(field(dialog.getWindow().getDecorView(), R.id.id), nationalCode);
        // Only a natural person with a name and national code is entered; the person-type control
        // is left as it is.
        click(dialog.findViewById(R.id.confirm));
    }

    /**
     * The rows of the report dialog the bank's answer fills, once one shows this text.
     */
    private String report(String text) {
        // The report rows are filled from the bank's answer, so rowWith waits for the row holding
        // the text before it is read; the result is that whole row's text.
        ListView rows = (ListView) dialogWith(R.id.transaction_desc).findViewById(R.id.transaction_desc);
        return row(rows, rowWith(rows, text));
    }

    /**
     * Fills the record form for a page to one receiver and submits it from the preview.
     */
    private void register(String sayadId) {
        View form = open(R.id.cheque_record, SayyadChequeRecordFragment.class);
        SinaSpinnerView reasons = (SinaSpinnerView) form.findViewById(R.id.transaction_reason_spinner);
        // The reasons spinner is filled after the screen opens, so the form is typed only once it
        // has a selected item.
        waitFor("the transaction reasons", () -> reasons.getSelectedItem() != null);
        PersianDate due = new PersianDate();
        // A deadline of month 2, day 10 of the next year is later than today whatever today is;
        // for current year Y it is Y+1/2/10.
        due.setDate(due.getYear() + 1, 2, 10);
        type(field(form, R.id.sayyad_cheque_id), sayadId);
        type(field(form, R.id.amount), "5000000");
        type(field(form, R.id.deadline), due.format());
        type(field(form, R.id.description), "اجاره ماه دی");
        addReceiver(form.findViewById(R.id.add_new_receiver), "مریم احمدی", "1275938469");
        click(form.findViewById(R.id.preview));
        // Submitting happens on the preview fragment, which the preview button replaces the form
        // with.
        click(fragment(sayyad, ChequeRecordPreviewFragment.class).getView().findViewById(R.id.submit));
    }

    @Test
    public void pageIsRegisteredOnceAsAChequeToItsReceiver() throws Exception {
        register("0590770012500005");
        // Used only as a wait: the bank's report dialog must show the page id before the dialog is
        // closed.
        report("0590770012500005");
        click(dialogWith(R.id.transaction_desc).findViewById(R.id.close));
        // The cheque is inquired from BankService directly, so the check covers what the bank
        // stored rather than what the screen drew.
        SayyadCheque cheque = BankService.getInstance(app).inquireSayyadCheque("0590770012500005");
        assertEquals(SayadChequeStatus.ISSUING_IS_WAITED, cheque.getChequeStatus());
        assertEquals("5000000", cheque.getAmount());
        assertEquals("1275938469", cheque.getReceivers().get(0).getNationalId());

        // The same page id goes through the whole form again, and the second registration is
        // refused with a message.
        register("0590770012500005");
        waitForMessage("این برگه چک قبلا ثبت شده است");
    }

    /**
     * Inquires the cheque the scanner reads on the transfer screen, adds a receiver and submits
     * the transfer from its preview.
     */
    private void transfer(String scanned) {
        View form = fragment(sayyad, SayyadChequeTransferFragment.class).getView();
        // The camera button starts the barcode scanner, which the test builds from the started
        // intent and gives a QR result by hand.
        click(form.findViewById(R.id.camera));
        Intent scan = started(sayyad, BarcodeScannerActivity.class);
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scan).setup().get();
        scanner.handleResult(new Result(scanned, null, null, BarcodeFormat.QR_CODE));
        // Robolectric does not carry the scanner's result back on its own, so its result code and
        // intent are delivered to the Sayyad activity here.
        shadowOf(sayyad).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        click(form.findViewById(R.id.inquiry_cheque));
        // The cheque data layout turns visible only after the inquiry's answer arrives, so the
        // comment and receiver wait for it.
        waitFor("the cheque's data", () -> form.findViewById(R.id.data_layout).getVisibility() == View.VISIBLE);
        type(field(form, R.id.edt_comment), "بابت تسویه حساب");
        addReceiver(form.findViewById(R.id.btn_add_destination), "حمید نوری", "2791048359");
        click(form.findViewById(R.id.submit));
        click(fragment(sayyad, ChequeTransferPreviewFragment.class).getView().findViewById(R.id.submit));
    }

    @Test
    public void onlyTheHolderTransfersAReceivedCheque() throws Exception {
        // Robolectric does not grant runtime permissions unless told to, so the camera permission
        // is given before the camera button is used.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open(R.id.cheque_transfer, SayyadChequeTransferFragment.class);
        // A cheque whose holder is not the logged-in customer, so the transfer is refused.
        transfer("0590550031000003");
        waitForMessage("تنها دارنده چک می\u200cتواند آن را انتقال دهد");

        // transfer finds the transfer form again rather than opening it from the menu, so one back
        // press must bring that form back.
        sayyad.onBackPressed();
        ShadowLooper.idleMainLooper();
        transfer("0590550031000002");
        // The report dialog must show the new receiver's name.
        assertTrue(report("حمید نوری").contains("حمید نوری"));
        SayyadCheque cheque = BankService.getInstance(app).inquireSayyadCheque("0590550031000002");
        assertEquals(SayadChequeStatus.TRANSFERING_IS_WAITED, cheque.getChequeStatus());
        // Until the receiver answers, the holder stays the same and the new receiver waits; the
        // status shows the transfer is pending.
        assertEquals("0012345679", cheque.getHolders().get(0).getNationalId());
        assertEquals("2791048359", cheque.getReceivers().get(0).getNationalId());
    }

    /**
     * Inquires the cheque on the accept-or-reject screen and confirms the answer chosen (0 accept,
     * 1 reject).
     */
    private void answer(String sayadId, int choice) {
        View form = open(R.id.cheque_confirm, AcceptRejectFragment.class);
        ((SinaSpinnerView) form.findViewById(R.id.accept_or_reject)).setSelection(choice);
        // The accept-or-reject choice is set before the id is typed and the cheque inquired.
        type(field(form, R.id.cheque_id), sayadId);
        click(form.findViewById(R.id.inquiry_cheque));
        waitFor("the cheque's data", () -> form.findViewById(R.id.data_layout).getVisibility() == View.VISIBLE);
        type(field(form, R.id.edt_comment), "دریافت شد بابت خودرو");
        // On this screen the destination button leads to the preview; no receiver is added here.
        click(form.findViewById(R.id.btn_add_destination));
        click(fragment(sayyad, ChequePreviewFragment.class).getView().findViewById(R.id.confirm));
    }

    @Test
    public void acceptedChequeChangesHolderAndRejectedOneIsCancelled() throws Exception {
        SayyadCheque waiting = BankService.getInstance(app).inquireSayyadCheque("0590550031000001");
        assertEquals(SayadChequeStatus.ISSUING_IS_WAITED, waiting.getChequeStatus());
        // The cheque starts out waiting for NATIONAL_CODE as its receiver, so answering it is
        // allowed.
        assertEquals(NATIONAL_CODE, waiting.getReceivers().get(0).getNationalId());
        answer("0590550031000001", 0);
        report("تایید شد");
        click(dialogWith(R.id.transaction_desc).findViewById(R.id.close));
        SayyadCheque cheque = BankService.getInstance(app).inquireSayyadCheque("0590550031000001");
        assertEquals(SayadChequeStatus.ISSUED, cheque.getChequeStatus());
        // After acceptance the receiver becomes the holder and the receiver list is emptied.
        assertEquals(NATIONAL_CODE, cheque.getHolders().get(0).getNationalId());
        assertTrue(cheque.getReceivers().isEmpty());

        // Answering the same cheque again is refused, since it no longer waits for this customer.
        answer("0590550031000001", 0);
        waitForMessage("این چک در انتظار تایید شما نیست");

        // Two back presses leave the preview and then the form, so open can find the menu fragment
        // again.
        sayyad.onBackPressed();
        ShadowLooper.idleMainLooper();
        sayyad.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Choice 1 rejects; the rejected cheque ends cancelled, with no receivers left.
        answer("0590550031000004", 1);
        report("رد شد");
        cheque = BankService.getInstance(app).inquireSayyadCheque("0590550031000004");
        assertEquals(SayadChequeStatus.CANCELED, cheque.getChequeStatus());
        assertTrue(cheque.getReceivers().isEmpty());
    }

    @Test
    public void chequeIsLookedUpByItsId() {
        View form = open(R.id.cheque_receiver_inquiry, ChequeReceiverInquiryFragment.class);
        type(field(form, R.id.cheque_id), "0590770012500009");
        click(form.findViewById(R.id.inquiry_cheque));
        // An id the bank does not know brings up the not-found message, and the form stays usable
        // for the next id.
        waitForMessage("چک صیادی با این شناسه یافت نشد");

        type(field(form, R.id.cheque_id), "0590770012500004");
        click(form.findViewById(R.id.inquiry_cheque));
        waitFor("the cheque's data", () -> form.findViewById(R.id.data_layout).getVisibility() == View.VISIBLE);
        String shown = texts(form);
        // The whole screen text is the assertion message, so a failure shows everything that was
        // drawn.
        assertTrue(shown, shown.contains("8,000,000") && shown.contains("770012504")
                && shown.contains(SayadChequeStatus.ISSUING_IS_WAITED.toString()) && shown.contains("مریم احمدی"));
    }
}
