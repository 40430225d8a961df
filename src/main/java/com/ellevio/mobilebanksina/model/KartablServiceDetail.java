/*
 * Target type that KartablDetails.getServiceDetail parses its JSON string into. Gson matches JSON
 * keys to these field names by default, so renaming a field silently drops that value from parsed
 * results. It covers transfer data (amount, source and destination deposit, IBAN, comments,
 * balance), a sayadId, a cif, a single receiver, a receiver list and a TransactionKarpoosheh.
 * Fields absent from the JSON stay null.
 */
package com.ellevio.mobilebanksina.model;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public class KartablServiceDetail {

    private String description;
    private String sayadId;
    private String amount;
    private String cif;
    private String sourceDeposit;
    private String sourceDepositNumber;
    private String sourceComment;
    private String destinationDeposit;
    private String destinationIbanNumber;
    private String destinationComment;
    private String balance;
    /**
     * A single receiver and the receivers list are separate fields; either, both or neither may be
     * present, depending on the JSON given.
     */
    private KarpooshehReceiver receiver;
    private TransactionKarpoosheh transaction;
    private List<KarpooshehReceiver> receivers;

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getCif() {
        return cif;
    }

    public String getDescription() {
        return description;
    }

    public String getDestinationComment() {
        return destinationComment;
    }

    public String getDestinationDeposit() {
        return destinationDeposit;
    }

    public String getDestinationIbanNumber() {
        return destinationIbanNumber;
    }

    public KarpooshehReceiver getReceiver() {
        return receiver;
    }

    public List<KarpooshehReceiver> getReceivers() {
        return receivers;
    }

    public String getSayadId() {
        return sayadId;
    }

    public String getSourceComment() {
        return sourceComment;
    }

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public String getSourceDepositNumber() {
        return sourceDepositNumber;
    }

    public TransactionKarpoosheh getTransaction() {
        return transaction;
    }
}
