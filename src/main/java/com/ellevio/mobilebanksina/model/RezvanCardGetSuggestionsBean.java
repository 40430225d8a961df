/*
 * Holds a start date, an end date, an id and a process instance id, all given to the constructor.
 * allSuggestions is not a constructor parameter and starts at 0. The class declares no getters.
 */
package com.ellevio.mobilebanksina.model;

public class RezvanCardGetSuggestionsBean {
    private String startDate;
    private String endDate;
    private String id;
    private String processInstanceId;
    private int allSuggestions = 0;

    public RezvanCardGetSuggestionsBean(String startDate, String endDate, String id, String processInstanceId) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.id = id;
        this.processInstanceId = processInstanceId;
    }
}
