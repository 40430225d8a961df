/*
 * Groups a list of CharityChildBean entries under one titled entry that has its own chrId and
 * serviceId.
 */
package com.ellevio.mobilebanksina.model;

import java.util.List;

public final class CharityProvinceBean {
    private String chrId;
    private String title;
    private String serviceId;
    private List<CharityChildBean> children;

    public CharityProvinceBean(String chrId, String title, String serviceId, List<CharityChildBean> children) {
        this.chrId = chrId;
        this.title = title;
        this.serviceId = serviceId;
        // Keeps the caller's list reference as is, so later changes to that list show through
        // getChildren.
        this.children = children;
    }

    public List<CharityChildBean> getChildren() {
        return children;
    }

    public String getChrId() {
        return chrId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTitle() {
        return title;
    }
}
