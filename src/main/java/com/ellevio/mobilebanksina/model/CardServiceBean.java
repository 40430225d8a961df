package com.ellevio.mobilebanksina.model;

/**
 * One entry of a service menu: an id, the title shown, the icon's drawable id and the fragment
 * class the entry opens (null where the menu handles the entry itself).
 */
public class CardServiceBean {

    private int id;
    private String title;
    private int res_id;
    private Class<?> fragment;

    public CardServiceBean(int id, String title, int res_id, Class<?> fragment) {
        this.id = id;
        this.title = title;
        this.res_id = res_id;
        this.fragment = fragment;
    }

    public Class<?> getFragment() {
        return fragment;
    }

    public int getId() {
        return id;
    }

    public int getRes_id() {
        return res_id;
    }

    public String getTitle() {
        return title;
    }
}
