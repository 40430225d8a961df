package com.ellevio.mobilebanksina.model.room;

/**
 * One entry of the local log of operations (transactionlog table), written by
 * HamrahBankSinaDatabase.addLog. description is the JSON of the operation's TransactionLogBean list,
 * date today's Persian date, and type the kind of operation that TransactionLogDao filters on:
 * TRANSFER, CARD_SERVICE, LOAN, BILL or CHARGE.
 */
public class TransactionLogRoom {

    public int id;
    public String date;
    public String description;
    public String type;

    public TransactionLogRoom(String description, String date, String type) {
        this.description = description;
        this.date = date;
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }
}
