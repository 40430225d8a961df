package com.ellevio.mobilebanksina.model;

/**
 * A date as the bank's services send it: date is the text shown to users. The model classes
 * that hold one don't import java.util.Date, so Date there means this class.
 */
public class Date {

    private String date;

    public String getDate() {
        return date;
    }
}
