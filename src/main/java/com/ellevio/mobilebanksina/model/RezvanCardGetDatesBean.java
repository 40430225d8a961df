/*
 * Holds a single deposit number that is set once in the constructor and returned by getDeposit.
 */
package com.ellevio.mobilebanksina.model;

public class RezvanCardGetDatesBean {
    private String depositNo;

    public RezvanCardGetDatesBean(String depositNo) {
        this.depositNo = depositNo;
    }

    public String getDeposit() {
        return depositNo;

    }
}
