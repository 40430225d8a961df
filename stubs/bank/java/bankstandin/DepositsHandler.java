package bankstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Deposits area of the bank stand-in. Rows are given under the app's deposit table column names.
 */
final class DepositsHandler extends Area {

    DepositsHandler(final Bank bank) {
        super(bank);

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
