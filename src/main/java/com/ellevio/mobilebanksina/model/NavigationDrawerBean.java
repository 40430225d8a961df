package com.ellevio.mobilebanksina.model;

/**
 * One item of the navigation drawer: the id MainActivity dispatches on, its title, its icon's
 * drawable id and whether it is the selected item.
 */
public class NavigationDrawerBean {

    private int id;
    private String title;
    private int icon;
    private boolean selected;

    public NavigationDrawerBean(int id, String title, int icon, boolean selected) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.selected = selected;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
