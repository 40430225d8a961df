package com.ellevio.mobilebanksina.model;

/**
 * Answer of the card service about a toll payment: whether it succeeded, its amount in rials and
 * its time as milliseconds since the epoch, in a string.
 */
public class CardServicePaymentInquiryBean {

    private boolean success;
    private String amount;
    private String transactionDate;

    public String getAmount() {
        return amount;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public boolean isSuccess() {
        return success;
    }
}
