/*
 * Holds a read-only description of a dossier: fund amounts and currency as strings, a customer, a
 * default card, open and expiry dates typed with this package's Date class, and status fields. The
 * fields are private, there are no setters, and the only constructor takes no arguments. Only
 * reflective code can fill the fields; otherwise every getter returns null.
 */
package com.ellevio.mobilebanksina.model;

public class Dossier {
    private String availableFund;
    private String currency;
    private Customer customer;
    private String cycleLength;
    private CreditCard defaultCard;
    private Date expireDate;
    private String modernStatus;
    private String number;
    private Date openDate;
    private String status;
    private String totalFund;

    public Dossier() {
    }

    public String getAvailableFund() {
        return availableFund;
    }

    public String getCurrency() {
        return currency;
    }

    public Customer getCustomer() {
        return customer;
    }

    public String getCycleLength() {
        return cycleLength;
    }

    public CreditCard getDefaultCard() {
        return defaultCard;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public String getModernStatus() {
        return modernStatus;
    }

    public String getNumber() {
        return number;
    }

    public Date getOpenDate() {
        return openDate;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalFund() {
        return totalFund;
    }


}
