package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service for its token: the mobile number registered in the first step and
 * the activation code sent to it.
 */
public class CardServiceGetTokenBean {

    private String mobile;
    private String activationCode;

    public CardServiceGetTokenBean(String mobile, String activationCode) {
        this.mobile = mobile;
        this.activationCode = activationCode;
    }
}
