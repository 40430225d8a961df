package com.ellevio.mobilebanksina.model;

/**
 * Immutable pairing of a display title with an int day value, set once in the constructor and only
 * read afterwards.
 */
public final class SoodDateBean {
    private String title;

    private int day;

    public SoodDateBean(String title, int day) {
        this.title = title;
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    public String getTitle() {
        return title;
    }
}
