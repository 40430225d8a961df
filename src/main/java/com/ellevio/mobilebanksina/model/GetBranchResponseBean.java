/*
 * Carries a numeric response code, a message and a single BranchesDataBean. The constructor sets
 * the fields and the getters only read them; a null data argument is kept as null.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class GetBranchResponseBean {
    private int responseCode;
    private String message;
    private BranchesDataBean data;

    public GetBranchResponseBean(int responseCode, String message, BranchesDataBean data) {
        this.responseCode = responseCode;
        this.message = message;
        this.data = data;
    }

    public BranchesDataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
