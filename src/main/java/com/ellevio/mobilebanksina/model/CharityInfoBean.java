/*
 * Pairs a numeric charity service id with a title.
 */
package com.ellevio.mobilebanksina.model;

public final class CharityInfoBean {
    private int serviceId;
    private String title;

    public CharityInfoBean(int serviceId, String title) {
        this.serviceId = serviceId;
        this.title = title;
    }

    /**
     * Stores the id as an int but returns it as decimal text, so 12 becomes "12".
     */
    public String getServiceId() {
        return String.valueOf(serviceId);
    }

    public String getTitle() {
        return title;
    }
}
