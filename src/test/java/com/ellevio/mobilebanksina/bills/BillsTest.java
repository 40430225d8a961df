/*
 * Drives the app's bill screens end to end under Robolectric and checks each outcome twice:
 * against the text the screens show, and against the bank server's own records. Each test logs in
 * or opens the card services, walks the UI with the shared helpers to a form, and fills it. A
 * payment is checked by reading a Deposit from BankServer.bank() before paying and reading its
 * balance again once the report dialog is up. The same Deposit object is read both times, so the
 * tests rely on the bank changing it in place. Each bill number below is used by a single test,
 * because the bank refuses a bill that has already been paid.
 */
package com.ellevio.mobilebanksina.bills;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.BillInquiryActivity;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.activity.PayBillActivity;
import com.ellevio.mobilebanksina.activity.PlateInquityDetailActivity;
import com.ellevio.mobilebanksina.fragment.BillCardFragment;
import com.ellevio.mobilebanksina.fragment.BillDepositFragment;
import com.ellevio.mobilebanksina.fragment.BillInquiryFragment;
import com.ellevio.mobilebanksina.fragment.BillLogFragment;
import com.ellevio.mobilebanksina.fragment.CardServiceBillFragment;
import com.ellevio.mobilebanksina.fragment.CharityCardFragment;
import com.ellevio.mobilebanksina.fragment.CharityDepositFragment;
import com.ellevio.mobilebanksina.fragment.CharityPaymentFragment;
import com.ellevio.mobilebanksina.fragment.FavoritePlatesFragment;
import com.ellevio.mobilebanksina.fragment.InquiryBillGasFragment;
import com.ellevio.mobilebanksina.fragment.PhoneBillInquiryFragment;
import com.ellevio.mobilebanksina.fragment.TollBillInquiryFragment;
import com.ellevio.mobilebanksina.fragment.WaterBillInquiryFragment;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.CharityInfoBean;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.model.TransactionLogType;
import com.ellevio.mobilebanksina.model.room.TransactionLogRoom;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import bankstandin.Bank;
import bankstandin.BankServer;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static com.ellevio.mobilebanksina.bills.BillScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bill jobs against the bank stand-in: inquiring power, water, gas and phone bills by number
 * and the saved bill numbers, paying bills by deposit or card (typed, scanned, several at once)
 * and the bill log, the tolls and fines of a car plate, and charity.
 */
public class BillsTest extends BankTestCase {

    /**
     * Bills of stubs/bank/bank.json, each paid by one test only.
     */
    static final String POWER_INQUIRY = "1234567821425";
    static final String WATER_INQUIRY = "2345678111818";
    static final String GAS_SUBSCRIPTION = "3456781231";
    static final String MOBILE = "09121234567";
    static final String PLATE = "12ب34567";
    /**
     * TOLL and FINE both appear in the detail of the saved plate, and the plate test pays only
     * FINE.
     */
    static final String TOLL = "9103000000011";
    static final String FINE = "9103000000033";
    /**
     * Each *_PAY value is the payment id typed together with the bill id declared just above it.
     */
    static final String WATER_STACKED = "5678123411816";
    static final String WATER_STACKED_PAY = "12730430";
    static final String GAS_STACKED = "6781234531739";
    static final String GAS_STACKED_PAY = "8830429";
    static final String WATER_SCANNED = "8123456711816";
    static final String WATER_SCANNED_PAY = "15230405";
    static final String GAS_CARD_SERVICE = "9182736431738";
    static final String GAS_CARD_SERVICE_PAY = "7430464";
    static final String POWER_BY_CARD = "7812345621423";
    static final String POWER_BY_CARD_PAY = "23330401";

    public BillsTest() {
        super(true);
    }

    @Test
    public void powerBillInquiryBySavedNumber() {
        ActivityController<MainActivity> main = logIn();
        BillInquiryActivity inquiry = openInquiry(main.get());
        // Bills menu, then card services bills, then electricity leads to the list of saved power
        // bill numbers.
        clickListItem(inquiry, app.getString(R.string.card_services_bills));
        clickListItem(inquiry, app.getString(R.string.elec_bill));
        BillInquiryFragment power = fragment(inquiry, BillInquiryFragment.class);

        click(power.getView().findViewById(R.id.fab));
        Dialog add = dialogWith(R.id.card_number);
        SinaEditTextView billId = add.findViewById(R.id.card_number);
        type((SinaEditTextView) add.findViewById(R.id.card_name), "خانه");
        // This number differs from POWER_INQUIRY only in its last digit, and the add dialog
        // refuses it with error_billId.
        type(billId, "1234567821426");
        click(add.findViewById(R.id.edit));
        assertEquals(app.getString(R.string.error_billId), error(billId));
        // A valid water bill id gets past the first check but is still refused, this time with
        // error_billId_not_power.
        type(billId, WATER_INQUIRY);
        click(add.findViewById(R.id.edit));
        assertEquals(app.getString(R.string.error_billId_not_power), error(billId));
        type(billId, POWER_INQUIRY);
        click(add.findViewById(R.id.edit));

        // Only the third, valid entry is saved. Its row is then found by its number and the row's
        // inquiry button is pressed.
        clickInRow((RecyclerView) power.getView().findViewById(R.id.listview), POWER_INQUIRY, R.id.inquiry);
        Dialog info = dialogWith(R.id.txtOwnerName);
        String shown = texts(info.getWindow().getDecorView());
        // The dialog has to show the amount and owner held by the bank. The assert message prints
        // everything shown, which helps when it fails.
        assertTrue(shown, shown.contains("352,000") && shown.contains("رضا کریمی"));
        click(info.findViewById(R.id.submitButton));
        // Submitting the inquiry starts PayBillActivity with the bill as the "bill" parcelable
        // extra. Its pay id comes from the bank's answer, since no pay id was typed.
        Intent pay = started(inquiry, PayBillActivity.class);
        BillNotification bill = pay.getParcelableExtra("bill");
        assertEquals(POWER_INQUIRY, bill.getBillId());
        assertEquals("35230472", bill.getPayId());
    }

    /**
     * The bill inquiry screen from the drawer's bills menu.
     */
    private BillInquiryActivity openInquiry(MainActivity main) {
        openFromDrawer(main, R.string.bills);
        clickListItem(main, app.getString(R.string.inquiry_and_pay));
        return open(main, BillInquiryActivity.class);
    }

    /**
     * Saves a bill number through the list's add button and inquires it from its row; returns the
     * inquiry's dialog.
     */
    private static Dialog inquireSaved(Fragment list, String number, int dialogViewId) {
        click(list.getView().findViewById(R.id.fab));
        Dialog add = dialogWith(R.id.card_number);
        // The name field gets a fixed label. Rows are found by number, so the label never has to
        // be unique.
        type((SinaEditTextView) add.findViewById(R.id.card_name), "خانه");
        type((SinaEditTextView) add.findViewById(R.id.card_number), number);
        click(add.findViewById(R.id.edit));
        clickInRow((RecyclerView) list.getView().findViewById(R.id.listview), number, R.id.inquiry);
        // dialogViewId picks a view that only the expected inquiry dialog holds, because the water
        // and gas dialogs have different layouts.
        return dialogWith(dialogViewId);
    }

    @Test
    public void waterGasAndPhoneBillInquiries() {
        ActivityController<MainActivity> main = logIn();
        BillInquiryActivity inquiry = openInquiry(main.get());
        clickListItem(inquiry, app.getString(R.string.card_services_bills));
        clickListItem(inquiry, app.getString(R.string.water_bill));
        Dialog water = inquireSaved(fragment(inquiry, WaterBillInquiryFragment.class), WATER_INQUIRY, R.id.txtPreviousDebt);
        assertTrue(texts(water.getWindow().getDecorView()).contains("184,000"));
        click(water.findViewById(R.id.returnButton));

        // One back leaves the water list and returns to the bill type menu, where gas is chosen
        // next.
        back(inquiry);
        clickListItem(inquiry, app.getString(R.string.gas_bill));
        Dialog gas = inquireSaved(fragment(inquiry, InquiryBillGasFragment.class), GAS_SUBSCRIPTION, R.id.txtSubscriptionNumber);
        assertTrue(texts(gas.getWindow().getDecorView()).contains("96,000"));
        click(gas.findViewById(R.id.returnButton));

        back(inquiry);
        // Two backs are needed here: one leaves the gas list and one leaves the bill type menu,
        // which gets back to the level where phone bills are listed.
        back(inquiry);
        clickListItem(inquiry, app.getString(R.string.card_services_phone_bill));
        View phone = fragment(inquiry, PhoneBillInquiryFragment.class).getView();
        SinaEditTextView number = phone.findViewById(R.id.mobile);
        // Seven digits are refused on the form with error_mobile_or_phone_num.
        type(number, "0912123");
        click(phone.findViewById(R.id.button));
        assertEquals(app.getString(R.string.error_mobile_or_phone_num), error(number));
        type(number, MOBILE);
        click(phone.findViewById(R.id.button));
        // The bills appear only after the bank answers, so the test waits for the first amount
        // before checking the second.
        waitFor("the phone bills", () -> texts(phone).contains("142,000"));
        assertTrue(texts(phone).contains("86,000"));
        // The payment button starts PayBillActivity; the pay id of the bill it carries is checked
        // below.
        click(phone.findViewById(R.id.payment));
        BillNotification bill = started(inquiry, PayBillActivity.class).getParcelableExtra("bill");
        assertEquals("8630412", bill.getPayId());
    }

    /**
     * The bill payment screen (pay by bill id) from the drawer's bills menu.
     */
    private PayBillActivity openPayBill(MainActivity main) {
        openFromDrawer(main, R.string.bills);
        clickListItem(main, app.getString(R.string.pay_by_bill_id));
        return open(main, PayBillActivity.class);
    }

    /**
     * The bill id field is a composite view, so its inner edittext0 is set directly. The pay id
     * goes through the shared type helper.
     */
    private static void typeIds(View form, String billId, String payId) {
        ((EditText) form.findViewById(R.id.billid).findViewById(R.id.edittext0)).setText(billId);
        type((SinaEditTextView) form.findViewById(R.id.payid), payId);
    }

    @Test
    public void severalBillsPaidFromDepositOnceAndLogged() {
        ActivityController<MainActivity> main = logIn();
        PayBillActivity pay = openPayBill(main.get());
        View form = fragment(pay, BillDepositFragment.class).getView();
        // The deposit already selected in the spinner is the one paid from. Its bank record is
        // fetched by number so that its balance can be followed.
        DepositRoom from = (DepositRoom) ((SinaSpinnerView) form.findViewById(R.id.deposit_spinner)).getSelectedItem();
        Bank.Deposit deposit = BankServer.bank().deposit(from.getNumber());
        long before = deposit.balance;

        // A bill id whose check digit fails is refused on the form; nothing is sent.
        typeIds(form, "5678123411817", WATER_STACKED_PAY);
        click(form.findViewById(R.id.button));
        assertEquals(app.getString(R.string.error_billId),
                ((EditText) form.findViewById(R.id.billid).findViewById(R.id.edittext0)).getError().toString());

        typeIds(form, WATER_STACKED, WATER_STACKED_PAY);
        // addToStack queues the typed bill. Pressing button with two bills queued sends both of
        // them after a single confirmation.
        click(form.findViewById(R.id.addToStack));
        typeIds(form, GAS_STACKED, GAS_STACKED_PAY);
        click(form.findViewById(R.id.addToStack));
        click(form.findViewById(R.id.button));
        Dialog confirm = dialogWith(R.id.confirmListView);
        // The confirmation shows the total of the two stacked bills, 215,000, and exactly that sum
        // leaves the deposit.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("215,000"));
        click(confirm.findViewById(R.id.submitButton));
        // Waiting for the report makes sure the payment has finished before the balance is read.
        dialogWith(R.id.transaction_desc);
        assertEquals(before - 215000, deposit.balance);

        // The same bill again: the bank refuses it.
        typeIds(form, WATER_STACKED, WATER_STACKED_PAY);
        click(form.findViewById(R.id.button));
        // The form still lets the paid bill through to the bank. The refusal comes back as a
        // message, and the balance stays where the first payment left it.
        click(dialogWith(R.id.confirmListView).findViewById(R.id.submitButton));
        waitForMessage("این قبض قبلا پرداخت شده است");
        assertEquals(before - 215000, deposit.balance);

        // Finishing the pay screen returns to MainActivity, whose drawer then opens the archives.
        // The bill log there lists the stacked total.
        pay.finish();
        openFromDrawer(main.get(), R.string.archives);
        View log = fragment(main.get(), BillLogFragment.class).getView();
        waitFor("the bill log", () -> texts(log).contains("215,000 ریال"));
    }

    @Test
    public void billPaidByCard() {
        ActivityController<MainActivity> main = logIn();
        PayBillActivity pay = openPayBill(main.get());
        clickTab(pay, app.getString(R.string.bill_tab2));
        View form = fragment(pay, BillCardFragment.class).getView();
        CardRoom chosen = (CardRoom) ((SinaSpinnerView) form.findViewById(R.id.card_spinner)).getSelectedItem();
        // The spinner shows the PAN with spaces. The spaces are stripped to look the card up in
        // the bank, and the card's linked deposit is where the money is taken from.
        Bank.Card card = BankServer.bank().card(chosen.getPan().replace(" ", ""));
        Bank.Deposit deposit = BankServer.bank().deposit(card.depositNumber);
        long before = deposit.balance;

        typeIds(form, POWER_BY_CARD, POWER_BY_CARD_PAY);
        type((SinaEditTextView) form.findViewById(R.id.cvv2), card.cvv2);
        type((SinaEditTextView) form.findViewById(R.id.expdate), card.expireDate);
        click(form.findViewById(R.id.button));
        // For card payments the confirmation asks for the card's pin, which the test takes from
        // the bank's card record.
        Dialog confirm = dialogWith(R.id.pin);
        type((SinaEditTextView) confirm.findViewById(R.id.pin), card.pin);
        click(confirm.findViewById(R.id.submitButton));
        Dialog report = dialogWith(R.id.transaction_desc);
        assertTrue(texts(report.getWindow().getDecorView()).contains(POWER_BY_CARD));
        // 233,000 is the amount of POWER_BY_CARD.
        assertEquals(before - 233000, deposit.balance);
        report.dismiss();

        // The next bill typed is the one paid, not the first again.
        typeIds(form, "5551234521424", "19930462");
        // cvv2 and expiry are not typed again: the form keeps them from the first payment, and the
        // second payment still goes through.
        click(form.findViewById(R.id.button));
        confirm = dialogWith(R.id.pin);
        type((SinaEditTextView) confirm.findViewById(R.id.pin), card.pin);
        click(confirm.findViewById(R.id.submitButton));
        report = dialogWith(R.id.transaction_desc);
        assertTrue(texts(report.getWindow().getDecorView()).contains("5551234521424"));
        // Both payments come from the same deposit, so the balance falls by 233,000 + 199,000 =
        // 432,000 in total.
        assertEquals(before - 233000 - 199000, deposit.balance);
    }

    @Test
    public void scannedBillPaidFromDeposit() {
        // The CAMERA permission is granted to the app before logging in, for the camera button
        // used below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> main = logIn();
        PayBillActivity pay = openPayBill(main.get());
        View form = fragment(pay, BillDepositFragment.class).getView();
        DepositRoom from = (DepositRoom) ((SinaSpinnerView) form.findViewById(R.id.deposit_spinner)).getSelectedItem();
        Bank.Deposit deposit = BankServer.bank().deposit(from.getNumber());
        long before = deposit.balance;

        click(form.findViewById(R.id.camera));
        // A scan is the 13-digit bill id followed by the pay id left-padded with zeros to 13
        // digits. This scan carries the bad power id and is refused with error_bill_scan.
        BarcodeCamera.scan(pay, "1234567821426" + "0000035230472");
        waitForMessage(app.getString(R.string.error_bill_scan));
        click(form.findViewById(R.id.camera));
        BarcodeCamera.scan(pay, WATER_SCANNED + "00000" + WATER_SCANNED_PAY);
        // A valid scan fills the bill id field. The bill is then paid from the deposit as if it
        // had been typed.
        assertEquals(WATER_SCANNED, ((EditText) form.findViewById(R.id.billid).findViewById(R.id.edittext0)).getText().toString());
        click(form.findViewById(R.id.button));
        click(dialogWith(R.id.confirmListView).findViewById(R.id.submitButton));
        dialogWith(R.id.transaction_desc);
        assertEquals(before - 152000, deposit.balance);
    }

    @Test
    public void billPaidThroughCardServices() {
        // The card services run on LoginActivity and need no logIn. The card is typed on the form
        // rather than picked from a saved list.
        LoginActivity services = cardServices();
        clickListItem(services, app.getString(R.string.card_services_tab4));
        View form = fragment(services, CardServiceBillFragment.class).getView();
        Bank.Card card = BankServer.bank().card("6393461000678900");
        Bank.Deposit deposit = BankServer.bank().deposit(card.depositNumber);
        long before = deposit.balance;

        ((EditText) form.findViewById(R.id.card_edittext).findViewById(R.id.edittext0)).setText(card.pan);
        typeIds(form, GAS_CARD_SERVICE, GAS_CARD_SERVICE_PAY);
        type((SinaEditTextView) form.findViewById(R.id.cvv2), card.cvv2);
        type((SinaEditTextView) form.findViewById(R.id.expdate), card.expireDate);
        // A wrong second password reaches the bank. The refusal shows as a message after
        // confirming, and nothing is taken from the deposit.
        type((SinaEditTextView) form.findViewById(R.id.pin), "000000");
        click(form.findViewById(R.id.button));
        click(dialogWith(R.id.confirmListView).findViewById(R.id.submitButton));
        waitForMessage("رمز دوم کارت اشتباه است");
        assertEquals(before, deposit.balance);

        // Only the pin is typed again; the other fields keep their values, and 74,000 is then
        // taken.
        type((SinaEditTextView) form.findViewById(R.id.pin), card.pin);
        click(form.findViewById(R.id.button));
        click(dialogWith(R.id.confirmListView).findViewById(R.id.submitButton));
        dialogWith(R.id.transaction_desc);
        assertEquals(before - 74000, deposit.balance);
    }

    @Test
    public void tollsAndFinesOfPlatePaidThroughCardServices() {
        LoginActivity services = cardServices();
        clickListItem(services, app.getString(R.string.card_services_tab17));
        Fragment plates = fragment(services, FavoritePlatesFragment.class);
        click(plates.getView().findViewById(R.id.fab));
        Dialog add = dialogWith(R.id.plate_number);
        // The plate field is a row of EditTexts. Children 0, 2 and 3 get the digit groups, and
        // child 1 is not set here.
        ViewGroup plate = add.findViewById(R.id.plate_number);
        ((EditText) plate.getChildAt(0)).setText("12");
        ((EditText) plate.getChildAt(2)).setText("345");
        ((EditText) plate.getChildAt(3)).setText("67");
        type((SinaEditTextView) add.findViewById(R.id.vehicle_name), "پژو");
        click(add.findViewById(R.id.edit));
        // The saved plate's row is found by its vehicle name. Its inquiry opens
        // PlateInquityDetailActivity, which lists the plate's tolls and fines.
        clickInRow((RecyclerView) plates.getView().findViewById(R.id.listview), "پژو", R.id.inquiry);

        PlateInquityDetailActivity detail = open(services, PlateInquityDetailActivity.class);
        ListView tolls = detail.findViewById(R.id.detailList);
        // Each row is built through the adapter with no recycled view and its text collected. This
        // means rows off the screen are checked too.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < tolls.getAdapter().getCount(); i++) {
            shown.append(texts(tolls.getAdapter().getView(i, null, tolls)));
        }
        assertTrue(shown.toString(), shown.toString().contains(TOLL) && shown.toString().contains(FINE));
        // The toll's crossing, 2024-06-01 08:00 in Tehran.
        assertTrue(shown.toString(), shown.toString().contains("1403/03/12 08:00"));
        Bank.Card card = BankServer.bank().card("6393461000678900");
        Bank.Deposit deposit = BankServer.bank().deposit(card.depositNumber);
        long before = deposit.balance;
        // Rows are built again to find the fine's row and press its pay button. Only the fine is
        // paid, and it costs 500,000.
        for (int i = 0; i < tolls.getAdapter().getCount(); i++) {
            View row = tolls.getAdapter().getView(i, null, tolls);
            if (texts(row).contains(FINE)) {
                click(row.findViewById(R.id.pay_toll));
            }
        }
        Dialog pay = dialogWith(R.id.card_spinner);
        ((EditText) pay.findViewById(R.id.card_spinner).findViewById(R.id.edittext0)).setText(card.pan);
        type((SinaEditTextView) pay.findViewById(R.id.cvv2), card.cvv2);
        type((SinaEditTextView) pay.findViewById(R.id.expdate), card.expireDate);
        type((SinaEditTextView) pay.findViewById(R.id.pin), card.pin);
        click(pay.findViewById(R.id.submitButton));
        dialogWith(R.id.transaction_desc);
        assertEquals(before - 500000, deposit.balance);

        // The fine's payment, asked about by its bill id and the reference of its receipt.
        String reference = null;
        // Each card services log stores its description as a JSON array of TransactionLogBean
        // rows. The REF row of the log that mentions FINE holds the receipt reference.
        for (TransactionLogRoom log : HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().selectCardServices()) {
            for (TransactionLogBean row : new Gson().fromJson(log.getDescription(), TransactionLogBean[].class)) {
                if (row.type == TransactionLogType.REF && log.getDescription().contains(FINE)) {
                    // If several logs mention FINE, the reference of the last one is kept. If none
                    // does, reference stays null.
                    reference = row.value;
                }
            }
        }
        detail.finish();
        // Closing the detail returns to the card services, whose inquiry_bill tab takes a bill id
        // and a reference.
        clickTab(services, app.getString(R.string.inquiry_bill));
        View inquiry = fragment(services, TollBillInquiryFragment.class).getView();
        ((EditText) inquiry.findViewById(R.id.billid).findViewById(R.id.edittext0)).setText(FINE);
        type((SinaEditTextView) inquiry.findViewById(R.id.refid), reference);
        click(inquiry.findViewById(R.id.button));
        Dialog paid = dialogWith(R.id.vaziatTextView);
        // The status dialog has to report success_payment for the fine just paid.
        assertTrue(texts(paid.getWindow().getDecorView()).contains(app.getString(R.string.success_payment)));
    }

    @Test
    public void charitiesByProvincePaidFromDeposit() {
        ActivityController<MainActivity> main = logIn();
        openFromDrawer(main.get(), R.string.charity);
        View form = fragment(main.get(), CharityDepositFragment.class).getView();
        SinaSpinnerView charities = form.findViewById(R.id.charity_spinner);
        // The charities are loaded from the bank, so the spinner has no adapter until they arrive.
        waitFor("the charities", () -> charities.getSpinner().getAdapter() != null);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < charities.getSpinner().getAdapter().getCount(); i++) {
            titles.append(((CharityInfoBean) charities.getSpinner().getAdapter().getItem(i)).getTitle()).append('\n');
        }
        // The titles are joined with newlines to check that charities of more than one province
        // are offered. On failure the message lists them all.
        assertTrue(titles.toString(), titles.toString().contains("خیریه کهریزک (تهران)") && titles.toString().contains("(یزد)"));
        DepositRoom from = (DepositRoom) ((SinaSpinnerView) form.findViewById(R.id.deposit_spinner)).getSelectedItem();
        Bank.Deposit deposit = BankServer.bank().deposit(from.getNumber());
        long before = deposit.balance;

        SinaEditTextView amount = form.findViewById(R.id.amount);
        // Submitting with no amount is refused on the form with error_empty.
        click(form.findViewById(R.id.button));
        assertEquals(app.getString(R.string.error_empty), error(amount));
        type(amount, "250000");
        click(form.findViewById(R.id.button));
        // The confirmation is recognised by its toTextView. Submitting it pays 250,000 from the
        // chosen deposit.
        click(dialogWith(R.id.toTextView).findViewById(R.id.submitButton));
        dialogWith(R.id.transaction_desc);
        assertEquals(before - 250000, deposit.balance);
    }

    @Test
    public void charityPaidByCard() {
        ActivityController<MainActivity> main = logIn();
        openFromDrawer(main.get(), R.string.charity);
        clickTab(main.get(), app.getString(R.string.charity_tab2));
        View form = fragment(main.get(), CharityCardFragment.class).getView();
        SinaSpinnerView charities = form.findViewById(R.id.charity_spinner);
        waitFor("the charities", () -> charities.getSpinner().getAdapter() != null);
        CardRoom chosen = (CardRoom) ((SinaSpinnerView) form.findViewById(R.id.card_spinner)).getSelectedItem();
        // As with bills, the spaces are stripped from the PAN, and the card's linked deposit is
        // the one that pays.
        Bank.Card card = BankServer.bank().card(chosen.getPan().replace(" ", ""));
        Bank.Deposit deposit = BankServer.bank().deposit(card.depositNumber);
        long before = deposit.balance;

        type((SinaEditTextView) form.findViewById(R.id.cvv2), card.cvv2);
        type((SinaEditTextView) form.findViewById(R.id.expdate), card.expireDate);
        type((SinaEditTextView) form.findViewById(R.id.amount), "120000");
        click(form.findViewById(R.id.button));
        Dialog confirm = dialogWith(R.id.pin);
        type((SinaEditTextView) confirm.findViewById(R.id.pin), card.pin);
        click(confirm.findViewById(R.id.submitButton));
        dialogWith(R.id.transaction_desc);
        assertEquals(before - 120000, deposit.balance);
    }

    @Test
    public void charityPaidThroughCardServices() {
        LoginActivity services = cardServices();
        clickListItem(services, app.getString(R.string.card_services_tab15));
        View form = fragment(services, CharityPaymentFragment.class).getView();
        SinaSpinnerView charities = form.findViewById(R.id.charity_spinner);
        waitFor("the charities", () -> charities.getSpinner().getAdapter() != null);
        Bank.Card card = BankServer.bank().card("6393461000678900");
        Bank.Deposit deposit = BankServer.bank().deposit(card.depositNumber);
        long before = deposit.balance;

        ((EditText) form.findViewById(R.id.card_spinner).findViewById(R.id.edittext0)).setText(card.pan);
        type((SinaEditTextView) form.findViewById(R.id.cvv2), card.cvv2);
        type((SinaEditTextView) form.findViewById(R.id.expdate), card.expireDate);
        type((SinaEditTextView) form.findViewById(R.id.pin), card.pin);
        type((SinaEditTextView) form.findViewById(R.id.amount), "80000");
        click(form.findViewById(R.id.button));
        click(dialogWith(R.id.toTextView).findViewById(R.id.submitButton));
        dialogWith(R.id.transaction_desc);
        assertEquals(before - 80000, deposit.balance);
    }
}
