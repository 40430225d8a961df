/*
 * Collects strings in insertion order and joins them with commas in three ways: plain, after a
 * prefix set by setPrefix, or with the first two values as a header; each join also passes the
 * joined text to AppUtils.logDebug. Values are added with add before a format call, and nothing is
 * escaped, so a value containing a comma reads as two fields.
 */
package com.ellevio.mobilebanksina.utils;

import android.content.Context;

import java.util.ArrayList;

public final class CsvBuilder {

    /**
     * Values are never removed, so repeated format calls return the same text until more are
     * added.
     */
    private ArrayList<String> values;

    /**
     * Starts empty, so formatWithPrefix before setPrefix yields a leading comma: values x,y give
     * ",x,y".
     */
    private String prefix;

    public CsvBuilder() {
        values = new ArrayList<>();
        prefix = "";
    }

    // first two values, then the remaining values, all comma separated
    public String formatWithHeader(Context context) {
        // Needs at least two values or get throws IndexOutOfBoundsException; with exactly two, say
        // a,b, the result is "a,b," with a trailing comma.
        String clear = String.format("%s,%s,", values.get(0),
                values.get(1));

        StringBuffer clearBuffer = new StringBuffer();

        for (int i = 2; i < values.size(); i++) {
            // A comma follows every value but the last, so a,b,c,d gives "a,b," plus "c,d".
            clearBuffer.append( (i == (values.size() - 1)) ? values.get(i) :
                    values.get(i) + ",");
        }

        AppUtils.logDebug("clear = " +
                clear +
                clearBuffer.toString());

        return clear + clearBuffer.toString();
    }

    public void add(String value) {
        values.add(value);
    }

    public String formatWithPrefix(Context context) {
        StringBuffer clearBuffer = new StringBuffer();

        for (int i = 0; i < values.size(); i++) {
            clearBuffer.append( (i == (values.size() - 1)) ? values.get(i) :
                    values.get(i) + ",");
        }

        AppUtils.logDebug("clear = " +
                clearBuffer.toString());

        return prefix +
                "," + clearBuffer.toString();
    }

    public void setPrefix(String nid) {
        prefix = nid;
    }

    public String formatValues(Context context) {
        StringBuffer clearBuffer = new StringBuffer();

        for (int i = 0; i < values.size(); i++) {
            clearBuffer.append( (i == (values.size() - 1)) ? values.get(i) :
                    values.get(i) + ",");
        }

        AppUtils.logDebug("clear = " +
                clearBuffer.toString());

        return clearBuffer.toString();
    }

    @Override
    public String toString() {
        return String.valueOf(values);
    }
}
