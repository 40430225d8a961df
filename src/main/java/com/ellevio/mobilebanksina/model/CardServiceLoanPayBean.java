package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service to pay amount rials to a loan. The card side is the source card
 * number, its second (internet) PIN, CVV2 and expiry date, the last two with non-digits removed.
 */
public class CardServiceLoanPayBean {

    private String pan;
    private String pin;
    private String cvv2;
    private String expDate;
    private String amount;
    private String loanNumber;

    public CardServiceLoanPayBean(String pan, String pin, String cvv2, String expDate, String amount, String loanNumber) {
        this.pan = pan;
        this.pin = pin;
        this.cvv2 = cvv2;
        this.expDate = expDate;
        this.amount = amount;
        this.loanNumber = loanNumber;
    }
}
