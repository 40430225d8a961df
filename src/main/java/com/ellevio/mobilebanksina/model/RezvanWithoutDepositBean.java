/*
 * Groups an amount string with three integer settings, set once through the constructor and
 * exposed through no getters.
 */
package com.ellevio.mobilebanksina.model;

public final class RezvanWithoutDepositBean {
    /**
     * Fields are package-private, so classes in this package can read them directly.
     */
    String amount;
    int waitingPeriod;
    int equityPercentageLoan;
    int wageRate;

    public RezvanWithoutDepositBean(String amount, int waitingPeriod, int equityPercentageLoan, int wageRate) {
        this.amount = amount;
        this.waitingPeriod = waitingPeriod;
        this.equityPercentageLoan = equityPercentageLoan;
        this.wageRate = wageRate;
    }
}
