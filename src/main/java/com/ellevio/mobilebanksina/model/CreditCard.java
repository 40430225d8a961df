package com.ellevio.mobilebanksina.model;

/**
 * The card of a credit dossier, by its card number (PAN).
 */
public class CreditCard {

    private String pan;

    public String getPan() {
        return pan;
    }
}
