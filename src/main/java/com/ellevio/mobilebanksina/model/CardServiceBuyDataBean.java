package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service to buy a mobile internet package for a number. packageId,
 * packageName and amount are those of the chosen package. The card side is the source card
 * number, its second (internet) PIN, CVV2 and expiry date, the last two with non-digits removed.
 */
public class CardServiceBuyDataBean {

    private String pan;
    private String pin;
    private String cvv2;
    private String expDate;
    private String mobile;
    private String packageId;
    private String packageName;
    private String amount;

    public CardServiceBuyDataBean(String pan, String pin, String cvv2, String expDate, String mobile, String packageId, String packageName, String amount) {
        this.pan = pan;
        this.pin = pin;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.mobile = mobile;
        this.packageId = packageId;
        this.packageName = packageName;
        this.amount = amount;
    }
}
