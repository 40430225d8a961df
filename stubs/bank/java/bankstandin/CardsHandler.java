package bankstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Cards area of the bank stand-in. Rows are given under the app's card table column names; a
 * card's balance is that of the deposit it draws on.
 */
final class CardsHandler extends Area {

    CardsHandler(final Bank bank) {
        super(bank);

        // The customer's cards, without PIN, CVV2 or expiry (the user types those).
        secured("syncCards", (body, session) -> {
            JsonArray rows = new JsonArray();
            for (Bank.Card card : bank.cardsOf(session.customer)) {
                Bank.Deposit deposit = bank.deposit(card.depositNumber);
                JsonObject row = new JsonObject();
                row.addProperty("pan", card.pan);
                row.addProperty("bank", card.title);
                row.addProperty("issueDate", card.issueDate);
                row.addProperty("type", card.type);
                row.addProperty("status", card.status);
                row.addProperty("balance", deposit == null ? "0" : String.valueOf(deposit.balance));
                row.addProperty("availableBalance", deposit == null ? "0" : String.valueOf(deposit.available()));
                rows.add(row);
            }
            return rows;
        });
    }
}
