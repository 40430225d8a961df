/*
 * Holds an IBAN number, owner name, description and amount as read-only strings. Nothing in this
 * class assigns them.
 */
package com.ellevio.mobilebanksina.model;

public class TransactionKarpoosheh {

    private String ibanNumber;
    private String ownerName;
    private String description;
    private String amount;

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getIbanNumber() {
        return ibanNumber;
    }

    public String getOwnerName() {
        return ownerName;
    }
}
