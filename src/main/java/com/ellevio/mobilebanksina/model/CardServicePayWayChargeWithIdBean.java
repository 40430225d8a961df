package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service to pay a road toll, by the toll's bill id and amount. The card side
 * is the source card number, its second (internet) PIN, CVV2 and expiry date, the last two with
 * non-digits removed.
 */
public class CardServicePayWayChargeWithIdBean {

    private String pan;
    private String pin;
    private String cvv2;
    private String expDate;
    private String billId;
    private String amount;

    public CardServicePayWayChargeWithIdBean(String pan, String pin, String cvv2, String expDate, String billId, String amount) {
        this.pan = pan;
        this.pin = pin;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.billId = billId;
        this.amount = amount;
    }
}
