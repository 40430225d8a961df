/*
 * Carries a numeric response code, a message and a list of ProvinceBean items. The constructor is
 * the only writer, and getData hands back the same list reference the caller passed in, with no
 * copy made.
 */
package com.ellevio.mobilebanksina.model;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public class GetProvinceResponseBean {
    private int responseCode;
    private String message;
    private List<ProvinceBean> data;

    public GetProvinceResponseBean(int responseCode, String message, List<ProvinceBean> data) {
        this.responseCode = responseCode;
        this.message = message;
        this.data = data;
    }

    public List<ProvinceBean> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
