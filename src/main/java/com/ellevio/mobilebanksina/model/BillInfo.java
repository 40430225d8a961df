package com.ellevio.mobilebanksina.model;

/**
 * The type name and amount of the bill being paid, sent along with the payment request.
 */
public class BillInfo {

    private String type;
    private String amount;

    public BillInfo(String type, String amount) {
        this.type = type;
        this.amount = amount;
    }
}
