package com.ellevio.mobilebanksina.model;

/**
 * A reason for a SATNA (RTGS) or PAYA (ACH) transfer or a cheque: name is the code sent to the
 * server, title the Persian text shown.
 */
public class RtgsAndAchReasonBean {

    private String name;
    private String title;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
