package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service for a card-to-card transfer of amount rials. The card side is the
 * source card number, its second (internet) PIN, CVV2 and expiry date, the last two with non-
 * digits removed.
 */
public class CardServiceCardToCardBean {

    private String pan;
    private String pin;
    private String cvv2;
    private String expDate;
    private String amount;
    private String destinationPan;

    public CardServiceCardToCardBean(String pan, String pin, String cvv2, String expDate, String amount, String destinationPan) {
        this.pan = pan;
        this.pin = pin;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.amount = amount;
        this.destinationPan = destinationPan;
    }
}
