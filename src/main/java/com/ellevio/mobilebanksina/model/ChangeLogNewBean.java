/*
 * Groups change-log entries under one version name.
 */
package com.ellevio.mobilebanksina.model;

import java.util.ArrayList;

public class ChangeLogNewBean {
    private String versionName;
    /**
     * Starts as an empty list, so the no-argument constructor gives a usable empty group; the
     * two-argument constructor replaces it with the caller's list, even if that is null.
     */
    private ArrayList<ChangeLogBean> changeLogBeans = new ArrayList<>();

    public ChangeLogNewBean() {
    }

    public ChangeLogNewBean(String versionName, ArrayList<ChangeLogBean> changeLogBeans) {
        this.versionName = versionName;
        this.changeLogBeans = changeLogBeans;
    }

    /**
     * Returns the held list itself, so a caller's additions change this bean.
     */
    public ArrayList<ChangeLogBean> getChangeLogBeans() {
        return changeLogBeans;
    }

    public String getVersionName() {
        return versionName;
    }
}
