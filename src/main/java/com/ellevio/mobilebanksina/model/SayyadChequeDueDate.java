package com.ellevio.mobilebanksina.model;

/**
 * Due date of a Sayyad cheque. A received cheque carries it as Persian year, month and day; a
 * cheque the app sends carries it as the date text given to setDate.
 */
public class SayyadChequeDueDate {

    private int year;
    private int month;
    private int day;
    private String date;

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
