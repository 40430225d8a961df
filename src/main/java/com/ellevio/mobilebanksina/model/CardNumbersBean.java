package com.ellevio.mobilebanksina.model;

import java.util.List;

/**
 * Answer of the public service with the destination card numbers used before, grouped by bank.
 */
public class CardNumbersBean {

    private List<CardNumberBean> pubSrvCardNumberRes;

    public List<CardNumberBean> getPubSrvCardNumberRes() {
        return pubSrvCardNumberRes;
    }
}
