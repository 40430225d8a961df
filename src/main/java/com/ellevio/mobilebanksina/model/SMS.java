/*
 * Holds a message with its total and index numbers, and renders them as one comma-separated line.
 */
package com.ellevio.mobilebanksina.model;

public final class SMS {
    private String msg;
    private int total;
    private int index;

    public SMS(String msg, int total, int index) {
        this.msg = msg;
        this.total = total;
        this.index = index;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(total).append(",").append(index).append(",").append(msg);
        return result.toString();
    }
}
