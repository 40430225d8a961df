/*
 * A plain holder for the mobile number, deposit, card and IBAN of a mobile-based transfer, with no
 * validation or parcelling.
 */
package com.ellevio.mobilebanksina.model;

public class MobileTransferBean {

    private String mobile;
    private String deposit;
    private String card;
    private String iban;

    public MobileTransferBean() {
    }

    /**
     * The argument order is mobile, deposit, iban, card, which differs from the field order, so
     * callers must pass IBAN third and card last.
     */
    public MobileTransferBean(String mobile, String deposit, String iban, String card) {
        this.mobile = mobile;
        this.deposit = deposit;
        this.card = card;
        this.iban = iban;
    }

    public String getCard() {
        return card;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getIban() {
        return iban;
    }

    public String getMobile() {
        return mobile;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
