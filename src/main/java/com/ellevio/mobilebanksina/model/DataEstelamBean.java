/*
 * Holds three string values fixed at construction, durationInHour, symTypeId and operatorId, with
 * getters and no setters, so the hour count is kept as text.
 */
package com.ellevio.mobilebanksina.model;

public final class DataEstelamBean {

    private String durationInHour, symTypeId, operatorId;

    public DataEstelamBean(String durationInHour, String symTypeId, String operatorId) {
        this.durationInHour = durationInHour;
        this.symTypeId = symTypeId;
        this.operatorId = operatorId;
    }

    public String getDurationInHour() {
        return durationInHour;
    }

    public String getSymTypeId() {
        return symTypeId;
    }

    public String getOperatorId() {
        return operatorId;
    }
}
