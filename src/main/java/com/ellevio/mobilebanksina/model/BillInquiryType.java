package com.ellevio.mobilebanksina.model;

/**
 * One entry of the bill inquiry spinner: id selects the inquiry form, type is the label shown.
 */
public class BillInquiryType {

    public int id;
    public String type;

    public BillInquiryType(int id, String type) {
        this.id = id;
        this.type = type;
    }
}
