/*
 * Holds a year, month and day number with that day's statements. Nothing in this class assigns its
 * fields.
 */
package com.ellevio.mobilebanksina.model;

import java.util.Arrays;
import java.util.List;

public class TransactionHistory {

    private String year;
    private String month;
    private String dayNumber;
    private TransactionHistoryStatement[] statements;

    public String getDayNumber() {
        return dayNumber;
    }

    public String getMonth() {
        return month;
    }

    public List<TransactionHistoryStatement> getStatements() {
        // The returned list is fixed-size and backed by the array; a null array throws
        // NullPointerException.
        return Arrays.asList(statements);
    }

    public String getYear() {
        return year;
    }
}
