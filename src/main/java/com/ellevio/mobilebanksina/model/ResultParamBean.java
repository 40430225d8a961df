/*
 * Mutable result of an operation holding an int response code, a description and an RRN, set
 * through the constructor or the setters. The no-argument constructor leaves the code at 0 and
 * both strings null.
 */
package com.ellevio.mobilebanksina.model;

public final class ResultParamBean {
    private int ResponseCode;
    private String Description;
    private String RRN;

    public ResultParamBean() {
    }

    public ResultParamBean(int responseCode, String description, String RRN) {
        ResponseCode = responseCode;
        Description = description;
        this.RRN = RRN;
    }

    public String getDescription() {
        return Description;
    }

    public String getRRN() {
        return RRN;
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setRRN(String RRN) {
        this.RRN = RRN;
    }

    public void setResponseCode(int responseCode) {
        ResponseCode = responseCode;
    }
}
