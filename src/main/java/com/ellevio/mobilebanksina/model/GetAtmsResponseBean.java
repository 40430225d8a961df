/*
 * Carries a numeric response code, a message and a list of AtmBean items. The constructor sets all
 * three fields once and no method changes them afterwards; the list reference is stored and
 * returned exactly as passed.
 */
package com.ellevio.mobilebanksina.model;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public class GetAtmsResponseBean {
    private int responseCode;
    private String message;
    private List<AtmBean> data;

    public GetAtmsResponseBean(int responseCode, String message, List<AtmBean> data) {
        this.responseCode = responseCode;
        this.message = message;
        this.data = data;
    }

    public List<AtmBean> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
