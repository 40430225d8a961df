/*
 * Immutable description of one top-up charge offer: its id, name, price as text, active and
 * obsolete flags, duration in hours, and the ids of its type and operator. Every field is set once
 * in the constructor and only read afterwards.
 */
package com.ellevio.mobilebanksina.model;

public final class ChargeInfoBean {
    private long id;
    private String name;
    /**
     * Price is kept as text, not a number, so any parsing or formatting is left to the caller.
     */
    private String price;
    private boolean isActive;
    private boolean isObsolete;
    private int durationInHours;
    private String symTypeId;
    private String operatorId;

    /**
     * Takes values in declaration order with no checks, so a swapped pair of String arguments such
     * as symTypeId and operatorId would go unnoticed.
     */
    public ChargeInfoBean(long id, String name, String price, boolean isActive, boolean isObsolete,
                          int durationInHours, String symTypeId, String operatorId) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.isActive = isActive;
        this.isObsolete = isObsolete;
        this.durationInHours = durationInHours;
        this.symTypeId = symTypeId;
        this.operatorId = operatorId;
    }

    public int getDurationInHours() {
        return durationInHours;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getPrice() {
        return price;
    }

    public String getSymTypeId() {
        return symTypeId;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isObsolete() {
        return isObsolete;
    }
}
