package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service for the owner's name of a destination card, asked before a card-to-
 * card transfer. The card side is the source card number, its second (internet) PIN, CVV2 and
 * expiry date, the last two with non-digits removed.
 */
public class CardServiceCardOwnerBean {

    private String pan;
    private String pin;
    private String cvv2;
    private String expDate;
    private String destinationPan;

    public CardServiceCardOwnerBean(String pan, String pin, String cvv2, String expDate, String destinationPan) {
        this.pan = pan;
        this.pin = pin;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.destinationPan = destinationPan;
    }
}
