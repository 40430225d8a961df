package bankstandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Cards area of the bank stand-in. Rows are given under the app's card table column names; a
 * card's balance is that of the deposit it draws on, and its last transactions are that
 * deposit's turnover. Credit cards (the data file's creditCards) have a statement of their own.
 * The card services (before login) block a card, list the banks whose cards they accept, and
 * answer about a payment made through them.
 */
final class CardsHandler extends Area {

    /**
     * A credit card; its statement lines are given as the app reads them (description,
     * documentSerial, amount, date.date).
     */
    static final class CreditCard {
        String customerNumber;
        String pan;
        String pin;
        String cvv2;
        String expireDate;
        String status;
        JsonArray statement = new JsonArray();
    }

    private final List<CreditCard> creditCards = new ArrayList<>();

    CardsHandler(final Bank bank) {
        super(bank);
        for (JsonElement row : bank.data.creditCards) {
            creditCards.add(new Gson().fromJson(row, CreditCard.class));
        }

        // The customer's cards, without PIN, CVV2 or expiry (the user types those).
        secured("syncCards", (body, session) -> {
            JsonArray rows = new JsonArray();
            for (Bank.Card card : bank.cardsOf(session.customer)) {
                rows.add(row(bank, card));
            }
            return rows;
        });

        // A card's balances, asked with its second PIN, CVV2 and expiry.
        secured("getCardInfo", (body, session) -> row(bank, usableCard(bank, str(body, "pan"), str(body, "pin"),
                str(body, "cvv2"), str(body, "expireDate"))));

        // Blocks one of the customer's own cards from the logged-in app.
        secured("blockCard", (body, session) -> {
            Bank.Card card = bank.card(str(body, "pan"));
            if (card == null || !card.customerNumber.equals(session.customer.customerNumber)) {
                throw new Refusal("کارت یافت نشد");
            }
            if ("blocked".equals(card.status)) {
                throw new Refusal("این کارت قبلا مسدود شده است");
            }
            card.status = "blocked";
            return null;
        });

        // Card services: blocks any card of the bank given with its second PIN, CVV2 and expiry.
        open("submitBlockCard", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            usableCard(bank, str(request, "pan"), str(request, "pin"), str(request, "cvv2"), str(request, "expDate")).status = "blocked";
            return null;
        });

        // Changes the card's second PIN; the current one, CVV2 and expiry are asked first.
        secured("changePin", (body, session) -> {
            Bank.Card card = usableCard(bank, str(body, "pan"), str(body, "pin"), str(body, "cvv2"), str(body, "expireDate"));
            String newPin = str(body, "newPin");
            if (!newPin.matches("\\d{5,12}")) {
                throw new Refusal("رمز جدید کارت باید ۵ تا ۱۲ رقم باشد");
            }
            if (newPin.equals(card.pin)) {
                throw new Refusal("رمز جدید کارت با رمز فعلی یکسان است");
            }
            card.pin = newPin;
            return null;
        });

        // The turnover of the deposit an own card draws on between two Persian dates (yyyy-MM-dd),
        // newest first: {"first": count, "second": records joined by ',', fields by '|'}.
        secured("getCardLastTransactions", (body, session) -> {
            Bank.Card card = bank.card(str(body, "pan"));
            if (card == null || !card.customerNumber.equals(session.customer.customerNumber)) {
                throw new Refusal("کارت یافت نشد");
            }
            String from = str(body, "fromDate");
            String to = str(body, "toDate");
            Bank.Deposit deposit = bank.deposit(card.depositNumber);
            List<String> records = new ArrayList<>();
            for (int i = deposit == null ? -1 : deposit.entries.size() - 1; i >= 0; i--) {
                Bank.Entry entry = deposit.entries.get(i);
                String time = persianTime(entry.time);
                String date = time.substring(0, 10);
                if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                    String description = entry.description == null ? "" : entry.description.replaceAll("[,|]", " ");
                    String reference = String.valueOf(entry.time / 1000);
                    records.add(description + "|" + reference + "|" + entry.amount + "|" + time + "|-|"
                            + reference.substring(reference.length() - 6) + "|"
                            + (entry.amount >= 0 ? "DEPOSIT|CREDIT" : "WITHDRAWAL|DEBIT"));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("first", String.valueOf(records.size()));
            data.addProperty("second", String.join(",", records));
            return data;
        });

        // A credit card's statement, asked with its second PIN, CVV2 and expiry.
        secured("getCreditCardStatement", (body, session) -> {
            CreditCard card = null;
            for (CreditCard each : creditCards) {
                if (each.pan.equals(str(body, "pan")) && each.customerNumber.equals(session.customer.customerNumber)) {
                    card = each;
                }
            }
            if (card == null) {
                throw new Refusal("کارت اعتباری یافت نشد");
            }
            check(card.status, card.pin, card.cvv2, card.expireDate, str(body, "pin"), str(body, "cvv2"), str(body, "expireDate"));
            JsonObject data = new JsonObject();
            data.add("cardStatements", card.statement);
            return data;
        });

        // Card services: the card numbers (BINs) of the banks whose cards they accept, one group
        // a bank.
        open("getCardNumbers", (body, session) -> {
            JsonArray groups = new JsonArray();
            for (JsonElement bins : bank.data.cardServiceBanks) {
                JsonObject group = new JsonObject();
                group.add("cardNumber", bins);
                groups.add(group);
            }
            JsonObject answer = new JsonObject();
            answer.add("pubSrvCardNumberRes", groups);
            JsonArray data = new JsonArray();
            data.add(answer);
            return data;
        });

        // Card services: the mobile this device's card-service token was issued to, "" for none.
        open("getPublicService", (body, session) -> {
            String mobile = bank.cardServiceMobile(str(body, "token"));
            return mobile == null ? "" : mobile;
        });

        // Card services: the state of a payment made through them, by bill id and reference id.
        open("inquireCardServicePayment", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            Bank.CardServicePayment payment = bank.cardServicePayment(str(request, "billId"), str(request, "refId"));
            if (payment == null) {
                throw new Refusal("پرداختی با این شناسه قبض و شناسه مرجع یافت نشد");
            }
            JsonObject data = new JsonObject();
            data.addProperty("success", true);
            data.addProperty("amount", String.valueOf(payment.amount));
            data.addProperty("transactionDate", String.valueOf(payment.time));
            return data;
        });
    }

    /**
     * A card of the bank that may be used with the given second PIN, CVV2 and expiry (YYMM);
     * refused when unknown, blocked or any of them is wrong. Other areas paying by card use it too.
     */
    static Bank.Card usableCard(Bank bank, String pan, String pin, String cvv2, String expireDate) throws Refusal {
        Bank.Card card = bank.card(pan);
        if (card == null) {
            throw new Refusal("کارت یافت نشد");
        }
        check(card.status, card.pin, card.cvv2, card.expireDate, pin, cvv2, expireDate);
        return card;
    }

    private static void check(String status, String pin, String cvv2, String expireDate,
                              String givenPin, String givenCvv2, String givenExpireDate) throws Refusal {
        if ("blocked".equals(status)) {
            throw new Refusal("کارت مسدود است");
        }
        if (!pin.equals(givenPin)) {
            throw new Refusal("رمز دوم کارت اشتباه است");
        }
        if (!cvv2.equals(givenCvv2)) {
            throw new Refusal("CVV2 کارت اشتباه است");
        }
        if (!expireDate.equals(givenExpireDate)) {
            throw new Refusal("تاریخ انقضای کارت اشتباه است");
        }
    }

    static JsonObject row(Bank bank, Bank.Card card) {
        Bank.Deposit deposit = bank.deposit(card.depositNumber);
        JsonObject row = new JsonObject();
        row.addProperty("pan", card.pan);
        row.addProperty("bank", card.title);
        row.addProperty("issueDate", card.issueDate);
        row.addProperty("type", card.type);
        row.addProperty("status", card.status);
        row.addProperty("balance", deposit == null ? "0" : String.valueOf(deposit.balance));
        row.addProperty("availableBalance", deposit == null ? "0" : String.valueOf(deposit.available()));
        return row;
    }

    /**
     * The Persian date and time of a moment, yyyy-MM-dd'T'HH:mm:ss, in this machine's time zone,
     * which the app's dates use as well.
     */
    private static String persianTime(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        int[] jalali = Bank.toJalali(time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
        return String.format(Locale.US, "%d-%02d-%02dT%02d:%02d:%02d", jalali[0], jalali[1], jalali[2],
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
    }
}
