package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service for the charities of one category (the callers ask for
 * CHARITY_APP).
 */
public class CardServiceGetCharityBean {

    private String category;

    public CardServiceGetCharityBean(String category) {
        this.category = category;
    }
}
