/*
 * Holds five strings that only the constructor sets and that are read back through getters; no
 * shown method changes them afterwards.
 */
package com.ellevio.mobilebanksina.model;

public final class RezvanDatesBean {

    private String allMonths;
    private String startDate;
    private String endDate;
    private String id;
    private String startProcessInstanceId;

    private String processInstanceId;
    private int allSuggestions = 0;

    /**
     * Arguments are stored as given, with no null or format checks; processInstanceId and
     * allSuggestions are not set here and keep their defaults of null and 0.
     */
    public RezvanDatesBean(String allMonths, String startDate, String endDate, String id, String startProcessInstanceId) {
        this.allMonths = allMonths;
        this.startDate = startDate;
        this.endDate = endDate;
        this.id = id;
        this.startProcessInstanceId = startProcessInstanceId;
    }

    public String getAllMonths() {
        return allMonths;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartProcessInstanceId() {
        return startProcessInstanceId;
    }
}
