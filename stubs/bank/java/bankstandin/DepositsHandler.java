package bankstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
        secured("refreshDepositBalance", (body, session) -> {
            Bank.Deposit deposit = bank.deposit(str(body, "depositNumber"));
            if (deposit == null || !deposit.customerNumber.equals(session.customer.customerNumber)) {
                throw new Refusal("سپرده یافت نشد");
            }
            return row(deposit, session.customer);
        });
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
