package bankstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Deposits area of the bank stand-in. Rows are given under the app's deposit table column names.
 * A deposit's turnover (its entries) is its statement: the seeded entries of bank.json sum to its
 * balance, and every later posting (Bank.post) adds one. Days and times of movements are told in
 * the machine's own time zone, on the Persian calendar.
 */
final class DepositsHandler extends Area {

    private static final String[] WEEK_DAYS = {"یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};

    DepositsHandler(final Bank bank) {
        super(bank);

        // The remaining balance after each seeded movement, counted up to the deposit's balance.
        for (Bank.Deposit deposit : bank.data.deposits) {
            long balance = deposit.balance;
            for (Bank.Entry entry : deposit.entries) {
                balance -= entry.amount;
            }
            for (Bank.Entry entry : deposit.entries) {
                balance += entry.amount;
                entry.balance = balance;
            }
        }

        // The customer's deposits, all of them or those of one status code (OPEN, CLOSE, ...).
        secured("syncDeposits", (body, session) -> {
            String status = str(body, "status");
            JsonArray rows = new JsonArray();
            for (Bank.Deposit deposit : bank.depositsOf(session.customer)) {
                if (status.isEmpty() || status.equalsIgnoreCase(deposit.status)) {
                    rows.add(row(deposit, session.customer));
                }
            }
            return rows;
        });

        // One of the customer's deposits as it stands now.
        secured("refreshDepositBalance", (body, session) ->
                row(own(bank, session, str(body, "depositNumber")), session.customer));

        // Daily summaries of a deposit's turnover from fromDate (Persian yyyy-MM-dd...) to today,
        // newest first: balance at the day's end, credits and debits.
        secured("fetchSummaries", (body, session) -> {
            Bank.Deposit deposit = own(bank, session, str(body, "depositNumber"));
            String from = str(body, "fromDate").split("T")[0];
            JsonArray rows = new JsonArray();
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
            for (int i = 0; i < 31; i++, day.add(Calendar.DAY_OF_MONTH, -1)) {
                int[] jalali = Bank.toJalali(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
                String date = String.format(Locale.US, "%d-%02d-%02d", jalali[0], jalali[1], jalali[2]);
                if (date.compareTo(from) < 0) {
                    break;
                }
                Calendar start = (Calendar) day.clone();
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                long begin = start.getTimeInMillis();
                long end = begin + 24L * 60 * 60 * 1000;
                long balance = deposit.balance;
                long credits = 0;
                long debits = 0;
                int creditCount = 0;
                int debitCount = 0;
                for (Bank.Entry entry : deposit.entries) {
                    if (entry.time >= end) {
                        balance -= entry.amount;
                    } else if (entry.time >= begin && entry.amount >= 0) {
                        credits += entry.amount;
                        creditCount++;
                    } else if (entry.time >= begin) {
                        debits -= entry.amount;
                        debitCount++;
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("deposit_number", deposit.number);
                row.addProperty("date", date + "T00:00:00");
                row.addProperty("balance", String.valueOf(balance));
                row.addProperty("variz_count", String.valueOf(creditCount));
                row.addProperty("variz_amount", String.valueOf(credits));
                row.addProperty("bardasht_count", String.valueOf(debitCount));
                row.addProperty("bardasht_amount", String.valueOf(debits));
                row.addProperty("total_count", String.valueOf(creditCount + debitCount));
                rows.add(row);
            }
            return rows;
        });

        // A deposit's movements from fromDate to toDate (Persian yyyy-MM-dd, both days included),
        // or its last ten without dates; newest first, shaped as the app's transaction rows.
        secured("fetchTransactions", (body, session) -> {
            Bank.Deposit deposit = own(bank, session, str(body, "depositNumber"));
            String from = str(body, "fromDate");
            String to = str(body, "toDate");
            boolean last = from.isEmpty() && to.isEmpty();
            if (!last && from.compareTo(to) > 0) {
                throw new Refusal("تاریخ شروع نباید بعد از تاریخ پایان باشد");
            }
            JsonArray rows = new JsonArray();
            for (int i = deposit.entries.size() - 1; i >= 0; i--) {
                Bank.Entry entry = deposit.entries.get(i);
                String day = persianDateTime(entry.time).substring(0, 10);
                if (last ? rows.size() < 10 : day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    JsonObject row = new JsonObject();
                    row.addProperty("depositNumber", deposit.number);
                    row.addProperty("amount", String.valueOf(entry.amount));
                    row.addProperty("date", persianDateTime(entry.time));
                    row.addProperty("description", entry.description);
                    row.addProperty("remainderBalance", String.valueOf(entry.balance));
                    row.addProperty("refNumber", reference(deposit, i));
                    row.addProperty("serialNumber", serial(deposit, i));
                    rows.add(row);
                }
            }
            return rows;
        });

        // The movements of all the customer's deposits in one Persian month (year "1403", month
        // "09"): one history row a day (with the month's totals) and its statements, linked by
        // relationKey and parentId, shaped as the app's transaction-history tables.
        secured("fetchStatements", (body, session) -> {
            String year = str(body, "year");
            String month = str(body, "month");
            if (!year.matches("\\d{4}") || !month.matches("\\d{2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
                throw new Refusal("ماه انتخاب شده معتبر نیست");
            }
            TreeMap<Integer, List<JsonObject>> days = new TreeMap<>();
            long added = 0;
            long deducted = 0;
            for (Bank.Deposit deposit : bank.depositsOf(session.customer)) {
                for (int i = 0; i < deposit.entries.size(); i++) {
                    Bank.Entry entry = deposit.entries.get(i);
                    String date = persianDateTime(entry.time);
                    if (!date.startsWith(year + "-" + month + "-")) {
                        continue;
                    }
                    int day = Integer.parseInt(date.substring(8, 10));
                    boolean credit = entry.amount >= 0;
                    if (credit) {
                        added += entry.amount;
                    } else {
                        deducted += entry.amount;
                    }
                    JsonObject statement = new JsonObject();
                    statement.addProperty("sourceNumber", credit ? "0" : deposit.number);
                    statement.addProperty("sourceBank", "0");
                    statement.addProperty("sourceOwnerName", "0");
                    statement.addProperty("transferAmount", String.valueOf(entry.amount));
                    statement.addProperty("date", date.substring(0, 10).replace('-', '/') + " - " + date.substring(11));
                    statement.addProperty("referenceNumber", reference(deposit, i));
                    statement.addProperty("balance", String.valueOf(entry.balance));
                    statement.addProperty("description", entry.description);
                    statement.addProperty("transferType", credit ? "واریز" : "برداشت");
                    statement.addProperty("destinationOwnerName", "0");
                    statement.addProperty("destinationNumber", credit ? deposit.number : "0");
                    statement.addProperty("destinationBank", "0");
                    statement.addProperty("dayNumber", String.valueOf(day));
                    statement.addProperty("year", year);
                    statement.addProperty("month", month);
                    statement.addProperty("parentId", Integer.parseInt(year + month) * 100 + day);
                    statement.addProperty("dateInMillSecond", String.valueOf(entry.time));
                    statement.addProperty("serial", serial(deposit, i));
                    statement.addProperty("isVisibleToUser", 1);
                    if (!days.containsKey(day)) {
                        days.put(day, new ArrayList<JsonObject>());
                    }
                    days.get(day).add(statement);
                }
            }
            JsonArray histories = new JsonArray();
            JsonArray statements = new JsonArray();
            for (int day : days.descendingKeySet()) {
                JsonObject history = new JsonObject();
                history.addProperty("totalAddedAmount", String.valueOf(added));
                history.addProperty("totalDeductedAmount", String.valueOf(deducted));
                history.addProperty("year", year);
                history.addProperty("month", month);
                history.addProperty("day", String.valueOf(day));
                history.addProperty("dayInPersian", WEEK_DAYS[weekDay(days.get(day).get(0))]);
                history.addProperty("relationKey", Integer.parseInt(year + month) * 100 + day);
                histories.add(history);
                for (JsonObject statement : days.get(day)) {
                    statements.add(statement);
                }
            }
            JsonObject data = new JsonObject();
            data.add("histories", histories);
            data.add("statements", statements);
            return data;
        });

        // The kinds of deposit that can be opened online.
        secured("getOpenDeposits", (body, session) -> bank.data.openDeposits.deepCopy());

        // The kind the bank recommends to the customer: the most profitable one that can be opened
        // online and of which the customer holds no open deposit; none (null) when there is none.
        secured("getRecommendation", (body, session) -> {
            JsonObject best = null;
            for (JsonElement e : bank.data.openDeposits) {
                JsonObject kind = e.getAsJsonObject();
                boolean held = false;
                for (Bank.Deposit deposit : bank.depositsOf(session.customer)) {
                    held |= "OPEN".equals(deposit.status) && str(kind, "type").equals(deposit.type);
                }
                if (!held && (best == null || kind.get("profit").getAsInt() > best.get("profit").getAsInt())) {
                    best = kind;
                }
            }
            if (best == null) {
                return null;
            }
            JsonObject recommend = new JsonObject();
            recommend.addProperty("desc", str(best, "title"));
            recommend.addProperty("code", str(best, "id"));
            recommend.addProperty("type", str(best, "type"));
            recommend.addProperty("deposit", str(best, "deposits"));
            recommend.addProperty("withdraw", str(best, "withdrawals"));
            recommend.addProperty("amount", str(best, "minimumAmount"));
            return recommend;
        });

        // Opens a deposit of a kind (type: its id) at a branch, paid from one of the customer's
        // deposits: amount is the whole sum taken, of which the stamp duty stays with the bank
        // and the rest is the new deposit's opening balance. Returns the new deposit's number.
        secured("openDeposit", (body, session) -> {
            JsonObject kind = null;
            for (JsonElement e : bank.data.openDeposits) {
                if (str(e.getAsJsonObject(), "id").equals(str(body, "type"))) {
                    kind = e.getAsJsonObject();
                }
            }
            if (kind == null) {
                throw new Refusal("این سپرده به صورت آنلاین قابل افتتاح نیست");
            }
            String branch = null;
            for (JsonElement e : bank.data.branches) {
                if (str(body, "branchCode").matches("\\d+")
                        && e.getAsJsonObject().get("code").getAsLong() == Long.parseLong(str(body, "branchCode"))) {
                    branch = str(e.getAsJsonObject(), "code");
                }
            }
            if (branch == null) {
                throw new Refusal("کد شعبه معتبر نیست");
            }
            long amount = amount(body, "amount");
            long stamp = kind.get("stampPrice").getAsLong();
            if (amount < kind.get("minimumAmount").getAsLong() + stamp) {
                throw new Refusal("مبلغ کمتر از حداقل مبلغ افتتاح این سپرده است");
            }
            Bank.Deposit source = own(bank, session, str(body, "sourceDeposit"));
            if (!"OPEN".equals(source.status)) {
                throw new Refusal("سپرده مبدا فعال نیست");
            }
            if (source.available() < amount) {
                throw new Refusal("موجودی سپرده کافی نیست");
            }
            if (!str(body, "profitDeposit").isEmpty()) {
                own(bank, session, str(body, "profitDeposit"));
            }
            Bank.Deposit opened = new Bank.Deposit();
            opened.customerNumber = session.customer.customerNumber;
            for (int serial = 4000001; opened.number == null || bank.deposit(opened.number) != null; serial++) {
                opened.number = branch + "-" + str(kind, "code") + "-" + serial + "-1";
            }
            opened.type = str(kind, "type");
            opened.group = str(kind, "group");
            opened.currency = str(kind, "currency");
            opened.status = "OPEN";
            opened.openningBranch = branch;
            opened.openningDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            bank.data.deposits.add(opened);
            bank.post(source, -amount, "افتتاح سپرده " + opened.number);
            bank.post(opened, amount - stamp, "مبلغ افتتاح سپرده");
            return opened.number;
        });
    }

    /**
     * The Persian date and time of a moment, "yyyy-MM-ddTHH:mm:ss".
     */
    static String persianDateTime(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(time);
        int[] jalali = Bank.toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        return String.format(Locale.US, "%d-%02d-%02dT%02d:%02d:%02d", jalali[0], jalali[1], jalali[2],
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    /**
     * The index in WEEK_DAYS of the day of a statement.
     */
    private static int weekDay(JsonObject statement) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(Long.parseLong(str(statement, "dateInMillSecond")));
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * The serial of the deposit's movement of this index: the deposit's digits and its rank.
     */
    static String serial(Bank.Deposit deposit, int index) {
        return deposit.number.replace("-", "") + String.format(Locale.US, "%05d", index + 1);
    }

    /**
     * The reference number the bank gave the movement, nine digits.
     */
    static String reference(Bank.Deposit deposit, int index) {
        return String.format(Locale.US, "%09d", Math.floorMod(serial(deposit, index).hashCode(), 1000000000));
    }

    /**
     * One of the session customer's deposits; refused for another's or an unknown number.
     */
    static Bank.Deposit own(Bank bank, Bank.Session session, String number) throws Refusal {
        Bank.Deposit deposit = bank.deposit(number);
        if (deposit == null || !deposit.customerNumber.equals(session.customer.customerNumber)) {
            throw new Refusal("سپرده یافت نشد");
        }
        return deposit;
    }

    static JsonObject row(Bank.Deposit deposit, Bank.Customer owner) {
        JsonObject row = new JsonObject();
        row.addProperty("number", deposit.number);
        row.addProperty("type", deposit.type);
        row.addProperty("group", deposit.group);
        row.addProperty("balance", String.valueOf(deposit.balance));
        row.addProperty("availableBalance", String.valueOf(deposit.available()));
        row.addProperty("currency", deposit.currency);
        row.addProperty("openningBranch", deposit.openningBranch);
        row.addProperty("openningDate", deposit.openningDate);
        row.addProperty("owner", owner.name + " " + owner.family);
        row.addProperty("shaba", Bank.iban(deposit.number));
        row.addProperty("status", deposit.status);
        return row;
    }
}
