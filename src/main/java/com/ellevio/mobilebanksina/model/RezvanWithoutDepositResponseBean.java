/*
 * Exposes loan result values only through getters. No constructor argument or setter assigns any
 * field, so unless they are filled by some other means the strings and the list read as null and
 * the ints as 0.
 */
package com.ellevio.mobilebanksina.model;

import java.util.ArrayList;

public final class RezvanWithoutDepositResponseBean {

    private ArrayList<String> wageAmounts;
    private String repaymentAmount;
    private String loanAmount;
    private String premiumAmount;
    private String outputRate;
    private int repaymentPeriod;
    private int waitingPeriod;
    private int equalizationPayment;

    public int getEqualizationPayment() {
        return equalizationPayment;
    }

    public String getLoanAmount() {
        return loanAmount;
    }

    public String getOutputRate() {
        return outputRate;
    }

    public String getPremiumAmount() {
        return premiumAmount;
    }

    public String getRepaymentAmount() {
        return repaymentAmount;
    }

    public int getRepaymentPeriod() {
        return repaymentPeriod;
    }

    /**
     * Returns the field's list reference itself, not a copy.
     */
    public ArrayList<String> getWageAmounts() {
        return wageAmounts;
    }

    public int getWaitingPeriod() {
        return waitingPeriod;
    }
}
