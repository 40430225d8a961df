package bankstandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Bills area of the bank stand-in: the bills the bank knows (the data file's bills: power, water,
 * gas, landline and mobile bills, and the road tolls and traffic fines of car plates), inquiring
 * them by bill id or phone number, paying them from a deposit or a card (in the app or through
 * the card services), and the charities of each province and paying them. A bill id and a payment
 * id carry check digits, the amount is the payment id less its last five digits times 1000, and a
 * bill is paid once.
 */
final class BillsHandler extends Area {

    /**
     * One bill of the data file. A utility bill has a bill id and a payment id (and details that
     * its inquiry returns); a phone bill also has the phone number and its term (MID or END); a
     * toll (TOLL) or a fine (FINE) has a plate, the road or offence, the time and the amount.
     */
    static final class Bill {
        String billId;
        String payId;
        String type;
        boolean paid;
        String phone;
        String term;
        String plate;
        String freeway;
        long traverseTime;
        long amount;
        JsonObject details = new JsonObject();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<Bill> bills = new ArrayList<>();

    BillsHandler(final Bank bank) {
        super(bank);
        for (JsonElement row : bank.data.bills) {
            bills.add(new Gson().fromJson(row, Bill.class));
        }

        secured("inquirePowerBill", (body, session) -> inquiry(str(body, "billId"), "POWER"));
        secured("inquireWaterBill", (body, session) -> inquiry(str(body, "billId"), "WATER"));
        secured("inquireGasBill", (body, session) -> inquiry(str(body, "billId"), "GAS"));

        // The unpaid bill of a mobile (09...) or landline number for the mid or the end of its
        // term; amount 0 (and no ids) when there is none.
        secured("inquirePhoneBill", (body, session) -> {
            String phone = str(body, "phone");
            if (!phone.matches(bool(body, "mobile") ? "09\\d{9}" : "0[1-8]\\d{9}")) {
                throw new Refusal("شماره تلفن معتبر نیست");
            }
            String term = bool(body, "midTerm") ? "MID" : "END";
            JsonObject answer = new JsonObject();
            answer.addProperty("amount", 0);
            for (Bill bill : bills) {
                if (phone.equals(bill.phone) && term.equals(bill.term) && !bill.paid) {
                    answer.addProperty("bill_id", bill.billId);
                    answer.addProperty("pay_id", bill.payId);
                    answer.addProperty("amount", amountOf(bill.payId));
                }
            }
            return answer;
        });

        // Several bills from a deposit, all or none.
        secured("payBills", (body, session) -> {
            Bank.Deposit deposit = LoansHandler.source(bank, session, str(body, "depositNumber"));
            JsonArray billIds = body.getAsJsonArray("billIds");
            JsonArray payIds = body.getAsJsonArray("payIds");
            List<Bill> paying = new ArrayList<>();
            long total = 0;
            for (int i = 0; i < billIds.size(); i++) {
                Bill bill = unpaid(billIds.get(i).getAsString(), payIds.get(i).getAsString());
                if (paying.contains(bill)) {
                    throw new Refusal("این قبض دو بار در فهرست آمده است");
                }
                paying.add(bill);
                total += amountOf(bill.payId);
            }
            if (paying.isEmpty()) {
                throw new Refusal("قبضی برای پرداخت انتخاب نشده است");
            }
            if (deposit.available() < total) {
                throw new Refusal("موجودی کافی نیست");
            }
            for (Bill bill : paying) {
                bank.post(deposit, -amountOf(bill.payId), "پرداخت قبض " + bill.billId);
                bill.paid = true;
            }
            return billReceipt(paying, deposit.number);
        });

        // One bill from one of the customer's cards.
        secured("payBillByCard", (body, session) -> {
            Bill bill = unpaid(str(body, "billId"), str(body, "payId"));
            Bank.Card card = TransfersHandler.payingCard(bank, str(body, "pan"), str(body, "pin"), str(body, "cvv2"), str(body, "expireDate"));
            debit(bank, card, amountOf(bill.payId), "پرداخت قبض " + bill.billId);
            bill.paid = true;
            return billReceipt(Collections.singletonList(bill), card.pan);
        });

        // Card services: one bill from any card of the bank.
        open("pay", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            Bill bill = unpaid(str(request, "billId"), str(request, "payId"));
            Bank.Card card = TransfersHandler.payingCard(bank, str(request, "pan"), str(request, "pin"), str(request, "cvv2"), str(request, "expDate"));
            debit(bank, card, amountOf(bill.payId), "پرداخت قبض " + bill.billId);
            bill.paid = true;
            return billReceipt(Collections.singletonList(bill), card.pan);
        });

        // Card services: the unpaid tolls and fines of a plate.
        open("fetchPayWays", (body, session) -> {
            String plate = str(body.getAsJsonObject("request"), "plateNumber");
            JsonArray rows = new JsonArray();
            for (Bill bill : bills) {
                if (plate.equals(bill.plate) && !bill.paid) {
                    JsonObject row = new JsonObject();
                    row.addProperty("billId", bill.billId);
                    row.addProperty("traverseDate", String.valueOf(bill.traverseTime));
                    row.addProperty("freeway", bill.freeway);
                    row.addProperty("amount", String.valueOf(bill.amount));
                    rows.add(row);
                }
            }
            if (rows.size() == 0) {
                throw new Refusal("برای این پلاک عوارض یا جریمه پرداخت نشده ای یافت نشد");
            }
            return rows;
        });

        // Card services: pays one toll or fine of the plate; the card services can then be asked
        // about it by its bill id and the reference id of the receipt.
        open("submitCardServicePayWay", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            String plate = str(body, "plateNumber");
            Bill toll = null;
            for (Bill bill : bills) {
                if (plate.equals(bill.plate) && str(request, "billId").equals(bill.billId)) {
                    toll = bill;
                }
            }
            if (toll == null) {
                throw new Refusal("عوارض یا جریمه ای با این شناسه برای این پلاک یافت نشد");
            }
            if (toll.paid) {
                throw new Refusal("این مورد قبلا پرداخت شده است");
            }
            Bank.Card card = TransfersHandler.payingCard(bank, str(request, "pan"), str(request, "pin"), str(request, "cvv2"), str(request, "expDate"));
            debit(bank, card, toll.amount, toll.freeway + " " + plate);
            toll.paid = true;
            String reference = reference();
            bank.recordCardServicePayment(toll.billId, reference, toll.amount);
            return receipt(reference,
                    "TRN_TYPE", "FINE".equals(toll.type) ? "جرائم رانندگی" : "پرداخت عوارض آزادراهی",
                    "TO_PLATE", plate, "DESCRIPTION", toll.freeway, "BILL_ID", toll.billId,
                    "FRM", card.pan, "AMOUNT", rials(toll.amount));
        });

        // The charities, those of each province together.
        secured("getCharities", (body, session) -> {
            JsonArray rows = new JsonArray();
            for (JsonObject charity : charities()) {
                JsonObject row = new JsonObject();
                row.addProperty("serviceId", charity.get("id").getAsInt());
                row.addProperty("title", charity.get("name").getAsString() + " (" + province(charity) + ")");
                rows.add(row);
            }
            return rows;
        });

        // Card services: the causes of every charity, the province as their description.
        open("getCharityChildren", (body, session) -> {
            JsonArray rows = new JsonArray();
            for (JsonObject charity : charities()) {
                for (JsonElement each : charity.getAsJsonArray("children")) {
                    JsonObject child = each.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("title", charity.get("name").getAsString() + " - " + child.get("name").getAsString());
                    row.addProperty("description", province(charity));
                    row.addProperty("chrId", child.get("id").getAsString());
                    row.addProperty("terminalId", charity.get("id").getAsString());
                    row.addProperty("acceptor", charity.get("name").getAsString());
                    row.addProperty("serviceId", charity.get("id").getAsString());
                    row.addProperty("parentId", charity.get("id").getAsString());
                    rows.add(row);
                }
            }
            return rows;
        });

        secured("payCharity", (body, session) -> {
            JsonObject charity = charity(str(body, "charityId"));
            long amount = amount(body, "amount");
            Bank.Deposit deposit = LoansHandler.source(bank, session, str(body, "depositNumber"));
            debit(bank, deposit, amount, "کمک به " + charity.get("name").getAsString());
            return charityReceipt(charity, deposit.number, amount);
        });

        secured("payCharityByCard", (body, session) -> {
            JsonObject charity = charity(str(body, "charityId"));
            long amount = amount(body, "amount");
            Bank.Card card = TransfersHandler.payingCard(bank, str(body, "pan"), str(body, "pin"), str(body, "cvv2"), str(body, "expireDate"));
            debit(bank, card, amount, "کمک به " + charity.get("name").getAsString());
            return charityReceipt(charity, card.pan, amount);
        });

        open("payCharityByCardService", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            JsonObject charity = charity(str(request, "charityId"));
            long amount = amount(request, "amount");
            Bank.Card card = TransfersHandler.payingCard(bank, str(request, "pan"), str(request, "pin"), str(request, "cvv2"), str(request, "expDate"));
            debit(bank, card, amount, "کمک به " + charity.get("name").getAsString());
            return charityReceipt(charity, card.pan, amount);
        });
    }

    /**
     * A utility bill's inquiry by its bill id (or a gas bill's by its subscription number): its
     * details with its ids and what is owed, 0 once paid.
     */
    private JsonObject inquiry(String number, String type) throws Refusal {
        for (Bill bill : bills) {
            boolean subscription = bill.details.has("subscription_number")
                    && bill.details.get("subscription_number").getAsString().equals(number);
            if (type.equals(bill.type) && (sameId(bill.billId, number) || subscription)) {
                JsonObject answer = bill.details.deepCopy();
                answer.addProperty("bill_id", bill.billId);
                answer.addProperty("pay_id", bill.payId);
                answer.addProperty("amount", bill.paid ? 0 : amountOf(bill.payId));
                return answer;
            }
        }
        throw new Refusal(number.length() == 13 && !validBillId(number) ? "شناسه قبض معتبر نیست" : "قبضی با این شناسه یافت نشد");
    }

    /**
     * The bill of these ids that may be paid: both ids pass their check digits, the bank issued
     * it, and it is not paid yet.
     */
    private Bill unpaid(String billId, String payId) throws Refusal {
        if (!validBillId(billId)) {
            throw new Refusal("شناسه قبض معتبر نیست");
        }
        if (!validPayId(billId, payId)) {
            throw new Refusal("شناسه پرداخت معتبر نیست");
        }
        for (Bill bill : bills) {
            if (bill.payId != null && sameId(bill.billId, billId) && sameId(bill.payId, payId)) {
                if (bill.paid) {
                    throw new Refusal("این قبض قبلا پرداخت شده است");
                }
                return bill;
            }
        }
        throw new Refusal("قبضی با این شناسه ها صادر نشده است");
    }

    private JsonObject billReceipt(List<Bill> paid, String from) {
        List<String> rows = new ArrayList<>();
        long total = 0;
        rows.add("TRN_TYPE");
        rows.add("پرداخت قبض");
        for (Bill bill : paid) {
            rows.add("BILL_TYPE");
            rows.add(typeName(bill.type));
            rows.add("BILL_ID");
            rows.add(bill.billId);
            total += amountOf(bill.payId);
        }
        rows.add("FRM");
        rows.add(from);
        rows.add("AMOUNT");
        rows.add(rials(total));
        return receipt(reference(), rows.toArray(new String[0]));
    }

    private static JsonObject charityReceipt(JsonObject charity, String from, long amount) {
        return receipt(reference(), "TRN_TYPE", "کمک به خیریه", "CHARITY_NAME", charity.get("name").getAsString(),
                "FRM", from, "AMOUNT", rials(amount));
    }

    /**
     * The charities of the data file, ordered by province.
     */
    private List<JsonObject> charities() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement each : bank.data.charities) {
            list.add(each.getAsJsonObject());
        }
        list.sort((a, b) -> Integer.compare(a.get("provinceId").getAsInt(), b.get("provinceId").getAsInt()));
        return list;
    }

    /**
     * The charity of this id, or the one a cause of this id belongs to.
     */
    private JsonObject charity(String id) throws Refusal {
        for (JsonObject charity : charities()) {
            if (charity.get("id").getAsString().equals(id)) {
                return charity;
            }
            for (JsonElement child : charity.getAsJsonArray("children")) {
                if (child.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return charity;
                }
            }
        }
        throw new Refusal("خیریه یافت نشد");
    }

    private String province(JsonObject charity) {
        for (JsonElement each : bank.data.provinces) {
            if (each.getAsJsonObject().get("id").getAsInt() == charity.get("provinceId").getAsInt()) {
                return each.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    private static String typeName(String type) {
        switch (type) {
            case "WATER":
                return "قبض آب";
            case "POWER":
                return "قبض برق";
            case "GAS":
                return "قبض گاز";
            case "TELECOMMUNICATIONS":
                return "قبض تلفن ثابت";
            case "MOBILE":
                return "قبض تلفن همراه";
            default:
                return "قبض";
        }
    }

    // --- shared with ChargeHandler ---

    /**
     * Takes amount from the deposit and records it in its turnover; refused when its available
     * balance does not cover it.
     */
    static void debit(Bank bank, Bank.Deposit deposit, long amount, String description) throws Refusal {
        if (deposit == null || deposit.available() < amount) {
            throw new Refusal("موجودی کافی نیست");
        }
        bank.post(deposit, -amount, description);
    }

    /**
     * Takes amount from the deposit the card draws on.
     */
    static void debit(Bank bank, Bank.Card card, long amount, String description) throws Refusal {
        debit(bank, bank.deposit(card.depositNumber), amount, description);
    }

    /**
     * A payment's answer: {"first": tracking code, "second": the rows of its report}, the rows
     * given as type/value pairs (TransactionLogType names), then the reference, date and time.
     */
    static JsonObject receipt(String reference, String... typeValues) {
        JsonArray rows = new JsonArray();
        for (int i = 0; i < typeValues.length; i += 2) {
            rows.add(row(typeValues[i], typeValues[i + 1]));
        }
        rows.add(row("REF", reference));
        rows.add(row("DATE", LoansHandler.today()));
        rows.add(row("TIME", new SimpleDateFormat("HH:mm", Locale.US).format(new Date())));
        JsonObject data = new JsonObject();
        data.addProperty("first", reference);
        data.add("second", rows);
        return data;
    }

    private static JsonObject row(String type, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("value", value);
        return row;
    }

    static String reference() {
        return String.format(Locale.US, "%06d%04d", RANDOM.nextInt(1000000), RANDOM.nextInt(10000));
    }

    static String rials(long amount) {
        return String.format(Locale.US, "%,d ریال", amount);
    }

    // --- bill ids ---

    /**
     * The amount of a bill in rials: its payment id less the last five digits, times 1000.
     */
    static long amountOf(String payId) {
        return Long.parseLong(payId) / 100000 * 1000;
    }

    private static boolean sameId(String a, String b) {
        return a != null && b != null && a.replaceFirst("^0+", "").equals(b.replaceFirst("^0+", ""));
    }

    /**
     * A bill id: its last digit is the check digit of the digits before it.
     */
    static boolean validBillId(String billId) {
        String id = billId.replaceFirst("^0+", "");
        return id.matches("\\d{6,13}") && checkDigit(id.substring(0, id.length() - 1)) == id.charAt(id.length() - 1) - '0';
    }

    /**
     * A payment id: its next to last digit checks the digits before it, its last digit checks the
     * bill id followed by those and the next to last digit.
     */
    static boolean validPayId(String billId, String payId) {
        String id = payId.replaceFirst("^0+", "");
        if (!id.matches("\\d{6,13}")) {
            return false;
        }
        String body = id.substring(0, id.length() - 2);
        return checkDigit(body) == id.charAt(id.length() - 2) - '0'
                && checkDigit(billId + body + id.charAt(id.length() - 2)) == id.charAt(id.length() - 1) - '0';
    }

    /**
     * Modulo 11 with weights 2 to 7 from the right; a remainder of 0 or 1 gives 0.
     */
    private static int checkDigit(String digits) {
        int sum = 0;
        int weight = 2;
        for (int i = digits.length() - 1; i >= 0; i--) {
            sum += (digits.charAt(i) - '0') * weight;
            weight = weight == 7 ? 2 : weight + 1;
        }
        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }
}
