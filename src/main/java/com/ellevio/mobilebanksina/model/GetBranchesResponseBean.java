/*
 * Carries a numeric response code, a message and a list of BranchBean items. The constructor is
 * the only writer, and getData returns the very list reference it was given, so changes made
 * through either reference show in both.
 */
package com.ellevio.mobilebanksina.model;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public class GetBranchesResponseBean {
    private int responseCode;
    private String message;
    private List<BranchBean> data;

    public GetBranchesResponseBean(int responseCode, String message, List<BranchBean> data) {
        this.responseCode = responseCode;
        this.message = message;
        this.data = data;
    }

    public List<BranchBean> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
