package com.ellevio.mobilebanksina.model;

/**
 * One line of a credit card's statement: description, document serial, amount in rials and date.
 */
public class CreditCardStatementItem {

    private String description;
    private String documentSerial;
    private String amount;
    private Date date;

    public String getAmount() {
        return amount;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getDocumentSerial() {
        return documentSerial;
    }
}
