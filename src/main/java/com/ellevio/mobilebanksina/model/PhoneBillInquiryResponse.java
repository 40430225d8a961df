/*
 * Read-only result of a phone bill inquiry holding a bill id, a payment id and an amount. Fields
 * are exposed through getters only, with no constructor parameters or setters.
 */
package com.ellevio.mobilebanksina.model;

public class PhoneBillInquiryResponse {
    private String bill_id;
    private String pay_id;
    private long amount;

    public long getAmount() {
        return amount;
    }

    public String getBill_id() {
        return bill_id;
    }

    public String getPay_id() {
        return pay_id;
    }
}
