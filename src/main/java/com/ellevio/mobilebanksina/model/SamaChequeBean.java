/*
 * Holds one cheque record as raw strings plus a list of reasons, and is Serializable. Several
 * getters do not return the stored value: the two amount getters format it with AppUtils and
 * append a fixed escaped Unicode suffix, the two date getters insert slashes into an
 * eight-character value, and getBouncedReason joins the list into lines. The setters store raw
 * values, so formatting happens on every read and never changes the stored field.
 */
package com.ellevio.mobilebanksina.model;

import com.ellevio.mobilebanksina.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

public final class SamaChequeBean implements Serializable {

    private String bouncedDate;
    private String iban;
    private String amount;
    private String deadlineDate;
    private String currencyCode;
    private String branchOrigin;
    private String originBranchName;
    private String branchBounced;
    private String bouncedBranchName;
    private String currencyRate;
    private String channelKind;
    private String bouncedAmount;
    private String serial;
    private String bankCode;
    private List<String> bouncedReason;
    private String idCheque;

    /**
     * Parameter order differs from the field declaration order, so callers must follow this
     * signature exactly; every argument is stored as given.
     */
    public SamaChequeBean(String bouncedBranchName, String idCheque, String originBranchName,
                          String amount, String bankCode, String bouncedAmount, String bouncedDate,
                          List<String> bouncedReason, String branchBounced, String branchOrigin,
                          String channelKind, String currencyCode, String currencyRate,
                          String deadlineDate, String iban, String serial) {

        this.bouncedBranchName = bouncedBranchName;
        this.idCheque = idCheque;
        this.originBranchName = originBranchName;
        this.amount = amount;
        this.bankCode = bankCode;
        this.bouncedAmount = bouncedAmount;
        this.bouncedDate = bouncedDate;
        this.bouncedReason = bouncedReason;
        this.branchBounced = branchBounced;
        this.branchOrigin = branchOrigin;
        this.channelKind = channelKind;
        this.currencyCode = currencyCode;
        this.currencyRate = currencyRate;
        this.deadlineDate = deadlineDate;
        this.iban = iban;
        this.serial = serial;
    }

    public String getAmount() {
        // Formats the raw amount and then adds the fixed suffix with a leading space; the stored
        // amount stays unformatted.
        return AppUtils.formatAmount(amount)+ " \u0631\u06cc\u0627\u0644";
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBouncedAmount() {
        // Works the same way as getAmount, applied to bouncedAmount.
        return AppUtils.formatAmount(bouncedAmount)+ " \u0631\u06cc\u0627\u0644";
    }

    public String getBouncedBranchName() {
        return bouncedBranchName;
    }

    public String getBouncedDate() {
        // Expects at least eight characters and splits them as 4, 2 and 2, so "12345678" becomes
        // "1234/56/78". A shorter value throws StringIndexOutOfBoundsException, and null throws
        // NullPointerException.
        return bouncedDate.substring(0, 4) + "/" + bouncedDate.substring(4, 6) + "/" + bouncedDate.substring(6, 8);
    }

    public String getBouncedReason() {
        // Joins the reasons with a newline between items and none after the last: ["a", "b", "c"]
        // gives "a\nb\nc", an empty list gives "", and a null list throws NullPointerException.
        StringBuilder res = new StringBuilder();
        // Counts the items appended so far, so the code can tell when it has reached the last one.
        int i = 0;

        for (String s : bouncedReason) {
            res.append(s);

            // The pre-increment makes i equal to the number of items appended so far, so the
            // newline is skipped only once i reaches the list size.
            if (++i != bouncedReason.size())
                res.append("\n");
        }

        return res.toString();
    }

    public String getBranchBounced() {
        return branchBounced;
    }

    public String getBranchOrigin() {
        return branchOrigin;
    }

    public String getChannelKind() {
        return channelKind;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencyRate() {
        return currencyRate;
    }

    public String getDeadlineDate() {
        // Same 4-2-2 split and the same eight-character precondition as getBouncedDate.
        return deadlineDate.substring(0, 4) + "/" + deadlineDate.substring(4, 6) + "/" + deadlineDate.substring(6, 8);
    }

    public String getIban() {
        return iban;
    }

    public String getIdCheque() {
        return idCheque;
    }

    public String getOriginBranchName() {
        return originBranchName;
    }


    public String getSerial() {
        return serial;
    }

    /**
     * Stores the raw value; getAmount formats it each time it is read.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBouncedAmount(String bouncedAmount) {
        this.bouncedAmount = bouncedAmount;
    }

    public void setBouncedBranchName(String bouncedBranchName) {
        this.bouncedBranchName = bouncedBranchName;
    }

    /**
     * The value must keep the eight-character form that getBouncedDate slices.
     */
    public void setBouncedDate(String bouncedDate) {
        this.bouncedDate = bouncedDate;
    }

    public void setBouncedReason(List<String> bouncedReason) {
        this.bouncedReason = bouncedReason;
    }

    public void setBranchBounced(String branchBounced) {
        this.branchBounced = branchBounced;
    }

    public void setBranchOrigin(String branchOrigin) {
        this.branchOrigin = branchOrigin;
    }

    public void setChannelKind(String channelKind) {
        this.channelKind = channelKind;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCurrencyRate(String currencyRate) {
        this.currencyRate = currencyRate;
    }

    /**
     * Same eight-character requirement, here for getDeadlineDate.
     */
    public void setDeadlineDate(String deadlineDate) {
        this.deadlineDate = deadlineDate;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setIdCheque(String idCheque) {
        this.idCheque = idCheque;
    }

    public void setOriginBranchName(String originBranchName) {
        this.originBranchName = originBranchName;
    }


    public void setSerial(String serial) {
        this.serial = serial;
    }
}
