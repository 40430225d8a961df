package com.ellevio.mobilebanksina.model;

/**
 * The card numbers of one bank that the user's cards have been used with; the bank is told by
 * the first number.
 */
public class CardNumberBean {

    private String[] cardNumber;

    public String[] getCardNumber() {
        return cardNumber;
    }
}
