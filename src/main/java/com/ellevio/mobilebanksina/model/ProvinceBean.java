/*
 * A province as a plain value, its numeric id and display name, fixed at construction with no
 * setters.
 */
package com.ellevio.mobilebanksina.model;

/**
 * A province, by id and name.
 */
public class ProvinceBean {

    private int id;
    private String name;

    public ProvinceBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
