/*
 * Wraps a city list response: an int response code, a message and the list of CityBean items, all
 * set by the constructor and exposed read-only.
 */
package com.ellevio.mobilebanksina.model;

import java.util.List;

public class GetAllCityResponseBean {
    private int responseCode;
    private String message;
    private List<CityBean> data;

    public GetAllCityResponseBean(int responseCode, String message, List<CityBean> data) {
        this.responseCode = responseCode;
        this.message = message;
        this.data = data;
    }

    /**
     * Returns the same list reference the constructor received.
     */
    public List<CityBean> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
