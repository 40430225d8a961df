package com.ellevio.mobilebanksina.model;

/**
 * One statement cycle (bill) of a credit dossier. cycleStatus and clearingStatus are the names
 * of CycleStatus and ClearingStatus constants; amounts are in rials.
 */
public class CreditDossiersDetail {

    private String amount;
    private String withdrawableAmount;
    private String cycleStatus;
    private String clearingStatus;
    private Date startCycleDate;
    private Date endCycleDate;
    private Date respiteDate;

    public String getAmount() {
        return amount;
    }

    public String getClearingStatus() {
        return clearingStatus;
    }

    public String getCycleStatus() {
        return cycleStatus;
    }

    public Date getEndCycleDate() {
        return endCycleDate;
    }

    public Date getRespiteDate() {
        return respiteDate;
    }

    public Date getStartCycleDate() {
        return startCycleDate;
    }

    public String getWithdrawableAmount() {
        return withdrawableAmount;
    }
}
