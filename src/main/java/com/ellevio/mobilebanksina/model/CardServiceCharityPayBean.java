package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service to pay amount rials to a charity, named by its title and id. The
 * card side is the source card number, its second (internet) PIN, CVV2 and expiry date, the last
 * two with non-digits removed.
 */
public class CardServiceCharityPayBean {

    private String pan;
    private String pin;
    private String cvv2;
    private String expDate;
    private String amount;
    private String charityTitle;
    private String charityId;

    public CardServiceCharityPayBean(String pan, String pin, String cvv2, String expDate, String amount, String charityTitle, String charityId) {
        this.pan = pan;
        this.pin = pin;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.amount = amount;
        this.charityTitle = charityTitle;
        this.charityId = charityId;
    }
}
