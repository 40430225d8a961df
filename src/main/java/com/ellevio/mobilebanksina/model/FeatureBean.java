/*
 * Pairs a fragment class with a display title; both are set once in the constructor and only read
 * afterwards.
 */
package com.ellevio.mobilebanksina.model;

final public class FeatureBean {

    private Class fragment;
    private String title;

    public FeatureBean(Class fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Class getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
