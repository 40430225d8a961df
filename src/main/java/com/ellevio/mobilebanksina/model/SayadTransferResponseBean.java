/*
 * Wraps one transfer outcome; the no-argument constructor leaves result null, and getResult
 * returns it unchanged.
 */
package com.ellevio.mobilebanksina.model;

public class SayadTransferResponseBean {
    private SayadTransferEnum result;

    public SayadTransferResponseBean() {

    }

    public SayadTransferResponseBean(SayadTransferEnum result) {
        this.result = result;
    }

    public SayadTransferEnum getResult() {
        return result;
    }
}
