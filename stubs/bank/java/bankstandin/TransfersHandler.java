package bankstandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Transfers area of the bank stand-in: owners of deposits, cards and IBANs; deposit to deposit,
 * card to card and card to deposit; Paya (settled at the end of its day, cancelable until then)
 * and Satna to another bank's IBAN; automatic transfers and automatic Paya, carried out on their
 * dates when the customer next looks at them; the deposit and card a mobile number receives on;
 * the dynamic passwords of cards. Transfers to other people count against the daily and monthly
 * limits of the data file's "transfers" key, whose "people" are the accounts of others: those of
 * this bank are kept among the shared deposits, those of other banks here. Receipts are rows
 * {type, value} of the app's TransactionLogType.
 */
final class TransfersHandler extends Area {

    /**
     * Someone other than the customers, with an account at this bank (deposit, customerNumber) or
     * at another (iban, balance).
     */
    static final class Person {
        String customerNumber;
        String name;
        String family;
        /**
         * More owners of the account, "name*family|name*family".
         */
        String coOwners;
        String bank;
        String deposit;
        String iban;
        String pan;
        String mobile;
        long balance;

        String fullName() {
            return name + " " + family;
        }
    }

    /**
     * A Paya order from one of the customer's deposits; debited when sent (paid), credited to the
     * destination when settled.
     */
    static final class Paya {
        int id;
        String referenceId;
        String customerNumber;
        String depositNumber;
        String destIban;
        String owner;
        long amount;
        String reason;
        String description;
        /**
         * Persian yyyy/MM/dd: the day it was registered and the day it is sent.
         */
        String registerDate;
        String dueDate;
        String uid;
        String status;
        boolean paid;
    }

    /**
     * An automatic transfer: the same amount on each of its dates (Persian yyyy/MM/dd).
     */
    static final class AutoTransfer {
        String serial;
        String customerNumber;
        String source;
        String destination;
        long amount;
        List<String> dates = new ArrayList<>();
        int done;
        int success;
        int failed;
        long transferred;
        String status = "ACTIVE";
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final JsonObject limits;
    private final JsonObject constraints;
    private final JsonArray reasons;
    private final List<Person> people = new ArrayList<>();
    private final List<Paya> payas = new ArrayList<>();
    private final List<AutoTransfer> autoTransfers = new ArrayList<>();
    /**
     * Sums sent to others, by customer (or card) and Persian day or month.
     */
    private final Map<String, Long> spent = new HashMap<>();
    /**
     * The deposit and card each mobile number receives on: {deposit, card}, "-" for none.
     */
    private final Map<String, String[]> mobiles = new HashMap<>();
    private int nextReference = 480000;

    TransfersHandler(final Bank bank) {
        super(bank);
        JsonObject data = bank.data.transfers;
        limits = data.getAsJsonObject("limits");
        constraints = data.getAsJsonObject("constraints");
        reasons = data.getAsJsonArray("reasons");
        for (JsonElement row : data.getAsJsonArray("people")) {
            Person person = gson.fromJson(row, Person.class);
            people.add(person);
            if (person.deposit != null) {
                synchronized (bank) {
                    if (bank.deposit(person.deposit) == null) {
                        Bank.Deposit deposit = new Bank.Deposit();
                        deposit.customerNumber = person.customerNumber;
                        deposit.number = person.deposit;
                        deposit.type = "JARI_ACCOUNT";
                        deposit.group = "ACTUAL";
                        deposit.currency = "IRR";
                        deposit.status = "OPEN";
                        deposit.balance = person.balance;
                        bank.data.deposits.add(deposit);
                    }
                }
            }
            if (person.mobile != null) {
                mobiles.put(person.mobile, new String[]{person.deposit == null ? "-" : person.deposit,
                        person.pan == null ? "-" : person.pan});
            }
        }

        // --- owners ---

        secured("getDepositOwnerName", (body, session) -> depositOwner(str(body, "depositNumber")));

        secured("getCardOwner", (body, session) -> {
            String number = str(body, "number");
            JsonObject owner = new JsonObject();
            if (bool(body, "isCard")) {
                owner.addProperty("panDepOwnerName", cardOwner(number));
                owner.addProperty("panDepOwnerBank", cardBank(number));
            } else {
                owner.addProperty("panDepOwnerName", depositOwner(number));
                owner.addProperty("panDepOwnerBank", "سینا");
            }
            return owner;
        });

        // Card services: the owner of the destination card, for a source card of this bank that
        // may be used (its PIN is checked with the transfer itself).
        open("getCardOwnerName", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            Bank.Card card = bank.card(str(request, "pan"));
            if (card == null) {
                throw new Refusal("کارت مبدا یافت نشد");
            }
            if ("blocked".equals(card.status)) {
                throw new Refusal("کارت مسدود است");
            }
            return cardOwner(str(request, "destinationPan"));
        });

        // {IBAN, bank code, bank name, owners as "name*family|..."}.
        secured("inquireIban", (body, session) -> {
            String iban = str(body, "iban").toUpperCase(Locale.US);
            if (!validIban(iban)) {
                throw new Refusal("شماره شبا معتبر نیست");
            }
            JsonArray answer = new JsonArray();
            answer.add(iban);
            answer.add(iban.substring(4, 7));
            Bank.Deposit deposit = depositByIban(iban);
            Bank.Customer customer = deposit == null ? null : customer(deposit.customerNumber);
            Person person = personByIban(iban);
            for (Person each : people) {
                person = person == null && deposit != null && deposit.number.equals(each.deposit) ? each : person;
            }
            if (customer != null) {
                answer.add("بانک سینا");
                answer.add(customer.name + "*" + customer.family);
            } else if (person != null) {
                answer.add("بانک " + person.bank);
                answer.add(person.name + "*" + person.family + (person.coOwners == null ? "" : "|" + person.coOwners));
            } else {
                throw new Refusal("صاحب این شماره شبا یافت نشد");
            }
            return answer;
        });

        // --- deposit and card transfers ---

        secured("transferDeposit", (body, session) -> {
            Bank.Deposit source = DepositsHandler.own(bank, session, str(body, "sourceNumber"));
            String destinationNumber = str(body, "destinationNumber");
            Bank.Deposit destination = bank.deposit(destinationNumber);
            if (destination == null) {
                throw new Refusal("سپرده مقصد یافت نشد");
            }
            if (destination == source) {
                throw new Refusal("سپرده مبدا و مقصد یکسان است");
            }
            long amount = amount(body, "amount");
            boolean toOthers = !destination.customerNumber.equals(session.customer.customerNumber);
            withdraw(session.customer, source, amount, toOthers, "انتقال به سپرده " + destination.number);
            bank.post(destination, amount, "انتقال از سپرده " + source.number);
            Receipt receipt = new Receipt("انتقال وجه عادی")
                    .add("FRM", source.number).add("TO", destination.number)
                    .add("TO_NAME", depositOwner(destination.number)).add("AMOUNT", rials(amount));
            receipt.addIfAny("INSTITUTION_PAYMENT_ID", str(body, "payId"))
                    .addIfAny("SRC_NOTE", str(body, "sourceNote")).addIfAny("DEST_NOTE", str(body, "destinationNote"))
                    .addIfAny("DESCRIPTION", str(body, "description"));
            return receipt.done();
        });

        secured("transferCardToCard", (body, session) ->
                cardToCard(session.customer, ownCard(session, body), str(body, "destinationPan"), amount(body, "amount")));

        // To the card that the destination mobile receives on (or the card given).
        secured("transferCardToCardWithMobile", (body, session) -> {
            Bank.Card card = ownCard(session, body);
            String destination = str(body, "destinationPan");
            if (destination.isEmpty()) {
                String[] receiving = mobiles.get(str(body, "destinationMobile"));
                if (receiving == null || receiving[1].length() <= 1) {
                    throw new Refusal("برای این شماره همراه کارتی ثبت نشده است");
                }
                destination = receiving[1];
            }
            return cardToCard(session.customer, card, destination, amount(body, "amount"));
        });

        secured("transferCardToDeposit", (body, session) -> {
            Bank.Card card = ownCard(session, body);
            Bank.Deposit source = sourceOf(card);
            Bank.Deposit destination = bank.deposit(str(body, "destinationNumber"));
            if (destination == null) {
                throw new Refusal("سپرده مقصد یافت نشد");
            }
            if (destination == source) {
                throw new Refusal("سپرده مبدا و مقصد یکسان است");
            }
            long amount = amount(body, "amount");
            boolean toOthers = !destination.customerNumber.equals(session.customer.customerNumber);
            checkCardLimit(card, amount, toOthers);
            withdraw(session.customer, source, amount, toOthers, "انتقال از کارت به سپرده " + destination.number);
            spend("card:" + card.pan, today(), toOthers ? amount : 0);
            bank.post(destination, amount, "انتقال از کارت " + card.pan);
            return new Receipt("انتقال وجه کارتی").add("FRM", card.pan).add("TO", destination.number)
                    .add("TO_NAME", depositOwner(destination.number)).add("AMOUNT", rials(amount)).done();
        });

        // Card services (before login): any usable card of this bank to any known card.
        open("cardToCard", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            Bank.Card card = payingCard(bank, str(request, "pan"), str(request, "pin"), str(request, "cvv2"),
                    str(request, "expDate"));
            return cardToCard(customer(card.customerNumber), card, str(request, "destinationPan"), amount(request, "amount"));
        });

        // A dynamic password by SMS to the mobile of the card's owner, good for one payment.
        open("requestDynamicPass", (body, session) -> {
            Bank.Card card = bank.card(str(body, "pan").replace(" ", ""));
            if (card == null) {
                throw new Refusal("کارت یافت نشد");
            }
            if ("blocked".equals(card.status)) {
                throw new Refusal("کارت مسدود است");
            }
            bank.sendCode("dynamicPass:" + card.pan, customer(card.customerNumber).mobile);
            return null;
        });

        // --- Paya and Satna ---

        secured("getTransactionReasons", (body, session) -> reasons);

        secured("payaTransfer", (body, session) -> {
            Paya paya = newPaya(session, str(body, "sourceNumber"), str(body, "iban"), amount(body, "amount"),
                    str(body, "reasonCode"), str(body, "description"), today());
            withdraw(session.customer, bank.deposit(paya.depositNumber), paya.amount, true, "پایا به " + paya.destIban);
            paya.paid = true;
            payas.add(paya);
            return new Receipt("انتقال وجه پایا").add("FRM", paya.depositNumber).add("DESTINATION_SHEBA", paya.destIban)
                    .add("TO_NAME", paya.owner).add("DESTINATION_BANK", bankOfIban(paya.destIban))
                    .add("AMOUNT", rials(paya.amount)).add("TRANSACTION_REASON", reasonTitle(paya.reason))
                    .addIfAny("INSTITUTION_PAYMENT_ID", str(body, "payId")).add("TRACKING_NUMBER", paya.uid).done();
        });

        // Satna is settled at once.
        secured("satnaTransfer", (body, session) -> {
            Bank.Deposit source = DepositsHandler.own(bank, session, str(body, "sourceNumber"));
            String iban = str(body, "iban").toUpperCase(Locale.US);
            String owner = ibanOwner(iban);
            long amount = amount(body, "amount");
            String reason = reason(str(body, "reasonCode"));
            withdraw(session.customer, source, amount, true, "ساتنا به " + iban);
            credit(iban, amount, "ساتنا از سپرده " + source.number);
            return new Receipt("انتقال وجه ساتنا").add("FRM", source.number).add("DESTINATION_SHEBA", iban)
                    .add("TO_NAME", owner).add("DESTINATION_BANK", bankOfIban(iban)).add("AMOUNT", rials(amount))
                    .add("TRANSACTION_REASON", reasonTitle(reason)).addIfAny("INSTITUTION_PAYMENT_ID", str(body, "payId"))
                    .done();
        });

        // The deposit's Paya orders, newest last, under the app's paya table column names.
        secured("fetchPayaList", (body, session) -> {
            Bank.Deposit deposit = DepositsHandler.own(bank, session, str(body, "depositNumber"));
            settle(session.customer);
            JsonArray rows = new JsonArray();
            for (Paya paya : payas) {
                if (paya.depositNumber.equals(deposit.number)) {
                    rows.add(row(paya));
                }
            }
            return rows;
        });

        secured("loadPayaDetail", (body, session) -> {
            settle(session.customer);
            Paya paya = paya(session, str(body, "id"));
            if (!Bank.iban(paya.depositNumber).equals(str(body, "iban"))) {
                throw new Refusal("دستور پایا یافت نشد");
            }
            return row(paya);
        });

        // Cancels a Paya order not sent yet; its amount goes back to the deposit.
        secured("deleteAutoTransfer", (body, session) -> {
            settle(session.customer);
            Paya paya = paya(session, str(body, "serial"));
            if (!cancelable(paya)) {
                throw new Refusal("این دستور پایا قابل لغو نیست");
            }
            if (paya.paid) {
                bank.post(bank.deposit(paya.depositNumber), paya.amount, "لغو پایا به " + paya.destIban);
                spend(session.customer.customerNumber, paya.dueDate, -paya.amount);
                spend(session.customer.customerNumber, paya.dueDate.substring(0, 7), -paya.amount);
                paya.paid = false;
            }
            paya.status = "CANCEL";
            return null;
        });

        // --- automatic transfers ---

        secured("requestAutoTransfer", (body, session) -> {
            Bank.Deposit source = DepositsHandler.own(bank, session, str(body, "source"));
            Bank.Deposit destination = bank.deposit(str(body, "destination"));
            if (destination == null) {
                throw new Refusal("سپرده مقصد یافت نشد");
            }
            if (destination == source) {
                throw new Refusal("سپرده مبدا و مقصد یکسان است");
            }
            long amount = amount(body, "amount");
            if (amount > constraints.get("AutoTransfer").getAsLong()) {
                throw new Refusal("مبلغ از سقف مجاز انتقال مستمر بیشتر است");
            }
            AutoTransfer transfer = new AutoTransfer();
            transfer.serial = String.valueOf(nextReference++);
            transfer.customerNumber = session.customer.customerNumber;
            transfer.source = source.number;
            transfer.destination = destination.number;
            transfer.amount = amount;
            transfer.dates = schedule(str(body, "startDate"), str(body, "period"), str(body, "type"), str(body, "count"));
            autoTransfers.add(transfer);
            return new Receipt("انتقال وجه مستمر").add("FRM", source.number).add("TO", destination.number)
                    .add("TO_NAME", depositOwner(destination.number)).add("AMOUNT", rials(amount))
                    .add("AUTO_FRM_DATE", transfer.dates.get(0)).add("AUTO_PERIOD", period(body))
                    .add("AUTO_COUNT", transfer.dates.size() + " مرتبه").add("TRACKING_NUMBER", transfer.serial).done();
        });

        // One Paya order for each date, sent on its day.
        secured("autoPayaTransfer", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            long amount = amount(request, "amount");
            if (amount > constraints.get("AutoTransfer").getAsLong()) {
                throw new Refusal("مبلغ از سقف مجاز انتقال مستمر بیشتر است");
            }
            List<String> dates = schedule(str(request, "date"), str(request, "length"), str(request, "type"), str(request, "count"));
            Paya first = null;
            for (String date : dates) {
                Paya paya = newPaya(session, str(request, "sourceDeposit"), str(request, "destinationIban"), amount,
                        str(request, "reasonCode"), "پایای مستمر", date);
                payas.add(paya);
                first = first == null ? paya : first;
            }
            return new Receipt("انتقال وجه پایا مستمر").add("FRM", first.depositNumber)
                    .add("DESTINATION_SHEBA", first.destIban).add("TO_NAME", first.owner).add("AMOUNT", rials(amount))
                    .add("TRANSACTION_REASON", reasonTitle(first.reason)).add("AUTO_FRM_DATE", dates.get(0))
                    .add("AUTO_PERIOD", period(request)).add("AUTO_COUNT", dates.size() + " مرتبه").done().get("second");
        });

        secured("fetchAutoTransfers", (body, session) -> {
            settle(session.customer);
            JsonArray rows = new JsonArray();
            for (AutoTransfer transfer : autoTransfers) {
                if (transfer.customerNumber.equals(session.customer.customerNumber)) {
                    rows.add(row(transfer));
                }
            }
            return rows;
        });

        secured("getAutoTransferReport", (body, session) -> {
            settle(session.customer);
            return row(autoTransfer(session, str(body, "serial")));
        });

        secured("cancelAutoTransfer", (body, session) -> {
            settle(session.customer);
            AutoTransfer transfer = autoTransfer(session, str(body, "serial"));
            if (!"ACTIVE".equals(transfer.status)) {
                throw new Refusal("این انتقال مستمر قابل لغو نیست");
            }
            transfer.status = "CANCELED";
            return null;
        });

        // --- limits ---

        secured("fetchTransferLimits", (body, session) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("dailyTransfer", limits.get("dailyTransfer").getAsString());
            answer.addProperty("monthlyTransfer", limits.get("monthlyTransfer").getAsString());
            answer.addProperty("dailyPayment", limits.get("dailyPayment").getAsString());
            return answer;
        });

        secured("getTransferConstraint", (body, session) -> {
            JsonElement value = constraints.get(str(body, "type"));
            if (value == null) {
                throw new Refusal("نوع انتقال معتبر نیست");
            }
            return value.getAsLong() + ".0";
        });

        // --- transfer to a mobile number ---

        secured("getMobileTransfer", (body, session) -> {
            String mobile = ownMobile(session, str(body, "mobile"));
            String[] receiving = mobiles.get(mobile);
            JsonObject answer = new JsonObject();
            answer.addProperty("mobile", mobile);
            answer.addProperty("deposit", receiving == null ? "-" : receiving[0]);
            answer.addProperty("card", receiving == null ? "-" : receiving[1]);
            answer.addProperty("iban", receiving == null || receiving[0].length() <= 1 ? "-" : Bank.iban(receiving[0]));
            return answer;
        });

        secured("saveMobileTransfer", (body, session) -> {
            JsonObject transfer = body.getAsJsonObject("transfer");
            String mobile = ownMobile(session, str(transfer, "mobile"));
            String deposit = str(transfer, "deposit");
            String card = str(transfer, "card").replace(" ", "");
            if (deposit.length() > 1) {
                DepositsHandler.own(bank, session, deposit);
            }
            if (card.length() > 1) {
                Bank.Card own = bank.card(card);
                if (own == null || !own.customerNumber.equals(session.customer.customerNumber)) {
                    throw new Refusal("کارت یافت نشد");
                }
            }
            mobiles.put(mobile, new String[]{deposit.length() > 1 ? deposit : "-", card.length() > 1 ? card : "-"});
            return null;
        });
    }

    /**
     * A card of this bank paid from with its second PIN or the dynamic password last sent for it,
     * and its CVV2 and expiry; refused when unknown, blocked or any of them is wrong.
     */
    static Bank.Card payingCard(Bank bank, String pan, String pin, String cvv2, String expireDate) throws Refusal {
        Bank.Card card = bank.card(pan);
        if (card != null && !pin.equals(card.pin) && !"blocked".equals(card.status)) {
            for (Bank.Customer customer : bank.data.customers) {
                if (customer.customerNumber.equals(card.customerNumber)
                        && bank.checkCode("dynamicPass:" + card.pan, customer.mobile, pin)) {
                    return CardsHandler.usableCard(bank, pan, card.pin, cvv2, expireDate);
                }
            }
        }
        return CardsHandler.usableCard(bank, pan, pin, cvv2, expireDate);
    }

    /**
     * The customer's own card of the body (pan, pin, cvv2, expireDate), checked for paying.
     */
    private Bank.Card ownCard(Bank.Session session, JsonObject body) throws Refusal {
        Bank.Card card = bank.card(str(body, "pan"));
        if (card == null || !card.customerNumber.equals(session.customer.customerNumber)) {
            throw new Refusal("کارت یافت نشد");
        }
        return payingCard(bank, card.pan, str(body, "pin"), str(body, "cvv2"), str(body, "expireDate"));
    }

    private JsonObject cardToCard(Bank.Customer customer, Bank.Card card, String destinationPan, long amount) throws Refusal {
        destinationPan = destinationPan.replace(" ", "");
        String owner = cardOwner(destinationPan);
        if (destinationPan.equals(card.pan)) {
            throw new Refusal("کارت مبدا و مقصد یکسان است");
        }
        Bank.Card destination = bank.card(destinationPan);
        boolean toOthers = destination == null || !destination.customerNumber.equals(card.customerNumber);
        checkCardLimit(card, amount, toOthers);
        withdraw(customer, sourceOf(card), amount, toOthers, "انتقال کارت به کارت به " + destinationPan);
        spend("card:" + card.pan, today(), toOthers ? amount : 0);
        if (destination != null && bank.deposit(destination.depositNumber) != null) {
            bank.post(bank.deposit(destination.depositNumber), amount, "انتقال کارت به کارت از " + card.pan);
        } else {
            Person person = personByPan(destinationPan);
            if (person.deposit != null) {
                bank.post(bank.deposit(person.deposit), amount, "انتقال کارت به کارت از " + card.pan);
            } else {
                person.balance += amount;
            }
        }
        return new Receipt("انتقال وجه کارتی").add("FRM", card.pan).add("TO", destinationPan)
                .add("DESTINATION_OWNER_NAME", owner).add("DESTINATION_BANK_NAME", cardBank(destinationPan))
                .add("AMOUNT", rials(amount)).done();
    }

    private void checkCardLimit(Bank.Card card, long amount, boolean toOthers) throws Refusal {
        if (toOthers && spentOn("card:" + card.pan, today()) + amount > limits.get("dailyCardTransfer").getAsLong()) {
            throw new Refusal("مبلغ از سقف مجاز انتقال روزانه کارت بیشتر است");
        }
    }

    /**
     * Debits the deposit after checking its available balance and, for a transfer to others, the
     * customer's daily and monthly limits, which the amount then counts against.
     */
    private void withdraw(Bank.Customer customer, Bank.Deposit source, long amount, boolean toOthers, String description)
            throws Refusal {
        if (source == null) {
            throw new Refusal("سپرده مبدا یافت نشد");
        }
        if (!"OPEN".equalsIgnoreCase(source.status)) {
            throw new Refusal("سپرده مبدا فعال نیست");
        }
        if (source.available() < amount) {
            throw new Refusal("موجودی کافی نیست");
        }
        String day = today();
        if (toOthers) {
            if (spentOn(customer.customerNumber, day) + amount > limits.get("dailyTransfer").getAsLong()) {
                throw new Refusal("مبلغ از سقف مجاز انتقال روزانه بیشتر است");
            }
            if (spentOn(customer.customerNumber, day.substring(0, 7)) + amount > limits.get("monthlyTransfer").getAsLong()) {
                throw new Refusal("مبلغ از سقف مجاز انتقال ماهانه بیشتر است");
            }
            spend(customer.customerNumber, day, amount);
            spend(customer.customerNumber, day.substring(0, 7), amount);
        }
        bank.post(source, -amount, description);
    }

    private long spentOn(String who, String period) {
        Long sum = spent.get(who + ":" + period);
        return sum == null ? 0 : sum;
    }

    private void spend(String who, String period, long amount) {
        spent.put(who + ":" + period, spentOn(who, period) + amount);
    }

    /**
     * Credits an IBAN: a deposit of this bank, or the account of someone at another bank.
     */
    private void credit(String iban, long amount, String description) throws Refusal {
        Bank.Deposit deposit = depositByIban(iban);
        if (deposit != null) {
            bank.post(deposit, amount, description);
            return;
        }
        Person person = personByIban(iban);
        if (person == null) {
            throw new Refusal("صاحب این شماره شبا یافت نشد");
        }
        person.balance += amount;
    }

    private Bank.Deposit sourceOf(Bank.Card card) throws Refusal {
        Bank.Deposit deposit = bank.deposit(card.depositNumber);
        if (deposit == null) {
            throw new Refusal("سپرده کارت یافت نشد");
        }
        return deposit;
    }

    private Bank.Customer customer(String customerNumber) {
        for (Bank.Customer customer : bank.data.customers) {
            if (customer.customerNumber.equals(customerNumber)) {
                return customer;
            }
        }
        return null;
    }

    private String ownMobile(Bank.Session session, String mobile) throws Refusal {
        if (!session.customer.mobile.equals(mobile)) {
            throw new Refusal("این شماره همراه به نام شما ثبت نشده است");
        }
        return mobile;
    }

    // --- owners ---

    private String depositOwner(String number) throws Refusal {
        Bank.Deposit deposit = bank.deposit(number);
        Bank.Customer customer = deposit == null ? null : customer(deposit.customerNumber);
        if (customer != null) {
            return customer.name + " " + customer.family;
        }
        for (Person person : people) {
            if (number.equals(person.deposit)) {
                return person.fullName();
            }
        }
        throw new Refusal("سپرده مقصد یافت نشد");
    }

    private String cardOwner(String pan) throws Refusal {
        Bank.Card card = bank.card(pan);
        Bank.Customer customer = card == null ? null : customer(card.customerNumber);
        if (customer != null) {
            return customer.name + " " + customer.family;
        }
        Person person = personByPan(pan);
        if (person == null) {
            throw new Refusal("دارنده کارت مقصد یافت نشد");
        }
        return person.fullName();
    }

    private String cardBank(String pan) {
        Person person = personByPan(pan);
        return person == null ? "سینا" : person.bank;
    }

    private Person personByPan(String pan) {
        for (Person person : people) {
            if (pan.equals(person.pan)) {
                return person;
            }
        }
        return null;
    }

    private Person personByIban(String iban) {
        for (Person person : people) {
            if (iban.equals(person.iban)) {
                return person;
            }
        }
        return null;
    }

    /**
     * The deposit of this bank (own or another's) whose IBAN this is.
     */
    private Bank.Deposit depositByIban(String iban) {
        for (Bank.Deposit deposit : bank.data.deposits) {
            try {
                if (Bank.iban(deposit.number).equals(iban)) {
                    return deposit;
                }
            } catch (RuntimeException e) {
                // a number not of the a-b-c-d form has no IBAN
            }
        }
        return null;
    }

    private String ibanOwner(String iban) throws Refusal {
        if (!validIban(iban)) {
            throw new Refusal("شماره شبا معتبر نیست");
        }
        Person person = personByIban(iban);
        if (person != null) {
            return person.fullName();
        }
        Bank.Deposit deposit = depositByIban(iban);
        if (deposit == null) {
            throw new Refusal("صاحب این شماره شبا یافت نشد");
        }
        return depositOwner(deposit.number);
    }

    private String bankOfIban(String iban) {
        Person person = personByIban(iban);
        return person == null ? "سینا" : person.bank;
    }

    /**
     * IR, two check digits and 22 digits, with the ISO 13616 check.
     */
    private static boolean validIban(String iban) {
        return iban.matches("IR\\d{24}")
                && new BigInteger(iban.substring(4) + "1827" + iban.substring(2, 4)).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    // --- Paya ---

    private Paya newPaya(Bank.Session session, String depositNumber, String iban, long amount, String reason,
                         String description, String dueDate) throws Refusal {
        Paya paya = new Paya();
        paya.depositNumber = DepositsHandler.own(bank, session, depositNumber).number;
        paya.destIban = iban.toUpperCase(Locale.US);
        paya.owner = ibanOwner(paya.destIban);
        paya.amount = amount;
        paya.reason = reason(reason);
        paya.description = description == null || description.isEmpty() ? reasonTitle(paya.reason) : description;
        paya.id = payas.size() + 1;
        paya.referenceId = String.valueOf(nextReference++);
        paya.uid = String.format(Locale.US, "%012d", Math.abs(random.nextLong() % 1000000000000L));
        paya.customerNumber = session.customer.customerNumber;
        paya.registerDate = today();
        paya.dueDate = dueDate;
        paya.status = "READY_TO_TRANSFER";
        return paya;
    }

    private String reason(String code) throws Refusal {
        for (JsonElement reason : reasons) {
            if (reason.getAsJsonObject().get("name").getAsString().equals(code)) {
                return code;
            }
        }
        throw new Refusal("علت انتقال را انتخاب کنید");
    }

    private String reasonTitle(String code) {
        for (JsonElement reason : reasons) {
            if (reason.getAsJsonObject().get("name").getAsString().equals(code)) {
                return reason.getAsJsonObject().get("title").getAsString();
            }
        }
        return code;
    }

    private Paya paya(Bank.Session session, String referenceId) throws Refusal {
        for (Paya paya : payas) {
            if (paya.referenceId.equals(referenceId) && paya.customerNumber.equals(session.customer.customerNumber)) {
                return paya;
            }
        }
        throw new Refusal("دستور پایا یافت نشد");
    }

    private static boolean cancelable(Paya paya) {
        return "READY_TO_TRANSFER".equals(paya.status);
    }

    private static JsonObject row(Paya paya) {
        JsonObject row = new JsonObject();
        row.addProperty("id", paya.id);
        row.addProperty("transferDescription", paya.description);
        row.addProperty("referenceId", paya.referenceId);
        row.addProperty("status", paya.status);
        row.addProperty("cancelable", cancelable(paya));
        row.addProperty("registerDate", paya.registerDate.replace('/', '-'));
        row.addProperty("deposit_number", paya.depositNumber);
        row.addProperty("uid", paya.uid);
        row.addProperty("src_iban", Bank.iban(paya.depositNumber));
        row.addProperty("dest_iban", paya.destIban);
        row.addProperty("amount", String.valueOf(paya.amount));
        row.addProperty("issueDate", paya.dueDate.replace('/', '-'));
        row.addProperty("factorNumber", paya.referenceId);
        row.addProperty("iban_owner", paya.owner);
        row.addProperty("description", paya.description);
        return row;
    }

    // --- automatic transfers ---

    private AutoTransfer autoTransfer(Bank.Session session, String serial) throws Refusal {
        for (AutoTransfer transfer : autoTransfers) {
            if (transfer.serial.equals(serial) && transfer.customerNumber.equals(session.customer.customerNumber)) {
                return transfer;
            }
        }
        throw new Refusal("انتقال مستمر یافت نشد");
    }

    private static String period(JsonObject body) {
        String type = str(body, "type");
        String length = str(body, "period").isEmpty() ? str(body, "length") : str(body, "period");
        return length + " " + ("WEEKLY".equals(type) ? "هفته" : "MONTHLY".equals(type) ? "ماه" : "روز");
    }

    /**
     * count dates (Persian yyyy/MM/dd) from the start, each length days, weeks or months after
     * the one before; the start must be after today.
     */
    private static List<String> schedule(String start, String length, String type, String count) throws Refusal {
        int[] date;
        int step;
        int times;
        try {
            String[] parts = start.replace('-', '/').split("/");
            date = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
            step = Integer.parseInt(length);
            times = Integer.parseInt(count);
        } catch (RuntimeException e) {
            throw new Refusal("زمان‌بندی انتقال معتبر نیست");
        }
        if (step < 1 || times < 1 || times > 30) {
            throw new Refusal("زمان‌بندی انتقال معتبر نیست");
        }
        if (persian(date).compareTo(today()) <= 0) {
            throw new Refusal("تاریخ شروع باید بعد از امروز باشد");
        }
        Calendar day = Calendar.getInstance();
        int[] gregorian = toGregorian(date[0], date[1], date[2]);
        day.set(gregorian[0], gregorian[1] - 1, gregorian[2], 12, 0, 0);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            dates.add(persian(date));
            if ("MONTHLY".equals(type)) {
                int month = date[1] - 1 + step;
                int year = date[0] + month / 12;
                month = month % 12 + 1;
                date = new int[]{year, month, Math.min(date[2], monthLength(year, month))};
            } else {
                day.add(Calendar.DAY_OF_MONTH, "WEEKLY".equals(type) ? 7 * step : step);
                date = Bank.toJalali(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            }
        }
        return dates;
    }

    /**
     * Carries out the customer's automatic transfers and sends the Paya orders whose day has come,
     * and settles the Paya orders of past days.
     */
    private void settle(Bank.Customer customer) {
        String today = today();
        for (AutoTransfer transfer : autoTransfers) {
            while (transfer.customerNumber.equals(customer.customerNumber) && "ACTIVE".equals(transfer.status)
                    && transfer.done < transfer.dates.size() && transfer.dates.get(transfer.done).compareTo(today) <= 0) {
                Bank.Deposit destination = bank.deposit(transfer.destination);
                try {
                    withdraw(customer, bank.deposit(transfer.source), transfer.amount,
                            !destination.customerNumber.equals(customer.customerNumber), "انتقال مستمر به سپرده " + transfer.destination);
                    bank.post(destination, transfer.amount, "انتقال مستمر از سپرده " + transfer.source);
                    transfer.success++;
                    transfer.transferred += transfer.amount;
                } catch (Refusal refusal) {
                    transfer.failed++;
                }
                transfer.done++;
            }
            if ("ACTIVE".equals(transfer.status) && transfer.done == transfer.dates.size()) {
                transfer.status = transfer.success > 0 ? "FINISHED" : "UNSUCCESSFUL";
            }
        }
        for (Paya paya : payas) {
            if (!paya.customerNumber.equals(customer.customerNumber) || !cancelable(paya)) {
                continue;
            }
            if (!paya.paid && paya.dueDate.compareTo(today) <= 0) {
                try {
                    withdraw(customer, bank.deposit(paya.depositNumber), paya.amount, true, "پایا به " + paya.destIban);
                    paya.paid = true;
                } catch (Refusal refusal) {
                    paya.status = "SUSPEND";
                }
            }
            if (paya.paid && paya.dueDate.compareTo(today) < 0) {
                try {
                    credit(paya.destIban, paya.amount, "پایا از سپرده " + paya.depositNumber);
                    paya.status = "PROCESSED";
                } catch (Refusal refusal) {
                    paya.status = "BRANCH_REJECT";
                }
            }
        }
    }

    private static JsonObject row(AutoTransfer transfer) {
        JsonObject row = new JsonObject();
        row.addProperty("serial", transfer.serial);
        row.addProperty("src_deposit", transfer.source);
        row.addProperty("dest_deposit", transfer.destination);
        row.addProperty("transaction_count", String.valueOf(transfer.dates.size()));
        row.addProperty("success_count", String.valueOf(transfer.success));
        row.addProperty("failed_count", String.valueOf(transfer.failed));
        row.addProperty("suspended_count", "0");
        row.addProperty("unprocessed_count", String.valueOf(transfer.dates.size() - transfer.done));
        row.addProperty("status", transfer.status);
        row.addProperty("disable", String.valueOf(!"ACTIVE".equals(transfer.status)));
        row.addProperty("start_date", gregorian(transfer.dates.get(0)));
        row.addProperty("end_date", gregorian(transfer.dates.get(transfer.dates.size() - 1)));
        row.addProperty("requested_amount", String.valueOf(transfer.amount));
        row.addProperty("transfered_amount", String.valueOf(transfer.transferred));
        return row;
    }

    // --- dates and receipts ---

    /**
     * Today's Persian date, yyyy/MM/dd, in this machine's time zone (that of the app's dates).
     */
    private static String today() {
        Calendar now = Calendar.getInstance();
        return persian(Bank.toJalali(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
    }

    private static String persian(int[] date) {
        return String.format(Locale.US, "%d/%02d/%02d", date[0], date[1], date[2]);
    }

    /**
     * The Gregorian yyyy-MM-dd of a Persian yyyy/MM/dd.
     */
    private static String gregorian(String persian) {
        String[] parts = persian.split("/");
        int[] date = toGregorian(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        return String.format(Locale.US, "%d-%02d-%02d", date[0], date[1], date[2]);
    }

    /**
     * The Gregorian date of a Persian one, as {year, month, day}: the inverse of Bank.toJalali.
     */
    static int[] toGregorian(int jy, int jm, int jd) {
        jy += 1595;
        long days = -355668 + 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int[] monthDays = {31, (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0 ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        long gd = days + 1;
        while (gm < 11 && gd > monthDays[gm]) {
            gd -= monthDays[gm++];
        }
        return new int[]{(int) gy, gm + 1, (int) gd};
    }

    private static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        int[] back = toGregorian(year, 12, 30);
        return Bank.toJalali(back[0], back[1], back[2])[1] == 12 ? 30 : 29;
    }

    private static String rials(long amount) {
        return String.format(Locale.US, "%,d", amount) + " ریال";
    }

    /**
     * A receipt being made: its kind, then the rows given, then the date, time and reference.
     */
    private final class Receipt {
        final JsonArray rows = new JsonArray();

        Receipt(String kind) {
            add("TRN_TYPE", kind);
        }

        Receipt add(String type, String value) {
            JsonObject row = new JsonObject();
            row.addProperty("type", type);
            row.addProperty("value", value);
            rows.add(row);
            return this;
        }

        Receipt addIfAny(String type, String value) {
            return value == null || value.isEmpty() ? this : add(type, value);
        }

        /**
         * {"first": reference, "second": rows} with the date, time and reference added.
         */
        JsonObject done() {
            Calendar now = Calendar.getInstance();
            String reference = String.valueOf(nextReference++);
            add("DATE", today());
            add("TIME", String.format(Locale.US, "%02d:%02d:%02d", now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
            add("REF", reference);
            JsonObject answer = new JsonObject();
            answer.addProperty("first", reference);
            answer.add("second", rows);
            return answer;
        }
    }
}
