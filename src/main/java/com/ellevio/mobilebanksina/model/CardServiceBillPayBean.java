package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service to pay one bill from a card. The card side is the source card
 * number, its second (internet) PIN, CVV2 and expiry date, the last two with non-digits removed.
 */
public class CardServiceBillPayBean {

    private String pan;
    private String pin;
    private String cvv2;
    private String expDate;
    private String billId;
    private String payId;

    public CardServiceBillPayBean(String pan, String pin, String cvv2, String expDate, String billId, String payId) {
        this.pan = pan;
        this.pin = pin;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.billId = billId;
        this.payId = payId;
    }
}
