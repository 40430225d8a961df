package com.ellevio.mobilebanksina.model;

/**
 * One bill queued for payment: bill id, pay id, the bill type's display name and the amount in
 * rials, all as the user entered or the inquiry returned them. Fixed at construction.
 */
public class Bill {

    private String billId;
    private String payId;
    private String type;
    private String amount;

    public Bill(String billId, String payId, String type, String amount) {
        this.billId = billId;
        this.payId = payId;
        this.type = type;
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public String getBillId() {
        return billId;
    }

    public String getPayId() {
        return payId;
    }

    public String getType() {
        return type;
    }
}
