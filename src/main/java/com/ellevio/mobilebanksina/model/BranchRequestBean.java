package com.ellevio.mobilebanksina.model;

/**
 * Asks the branch service either by id (the province whose cities, or the city whose branches
 * and ATMs, are wanted) or by the user's position, given as decimal strings.
 */
public class BranchRequestBean {

    private int id;
    private String latitude;
    private String longitude;

    public BranchRequestBean(int id) {
        this.id = id;
    }

    public BranchRequestBean(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
