/*
 * Carries a numeric response code, a message and a single CitiesDataBean. The constructor sets all
 * three fields and nothing later changes them; a null data argument is stored as is.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class GetCityResponseBean {
    private int responseCode;
    private String message;
    private CitiesDataBean data;

    public GetCityResponseBean(int responseCode, String message, CitiesDataBean data) {
        this.responseCode = responseCode;
        this.message = message;
        this.data = data;
    }

    public CitiesDataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
