package com.ellevio.mobilebanksina.model;

/**
 * A city and the id of the province (state) it lies in.
 */
public class CityBean {

    private int id;
    private String name;
    private int stateId;

    public CityBean(int id, String name, int stateId) {
        this.id = id;
        this.name = name;
        this.stateId = stateId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
