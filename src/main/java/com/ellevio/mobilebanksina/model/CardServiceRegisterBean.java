package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service to register a mobile number; the service answers with an
 * activation code sent to that number.
 */
public class CardServiceRegisterBean {

    private String mobile;

    public CardServiceRegisterBean(String mobile) {
        this.mobile = mobile;
    }
}
