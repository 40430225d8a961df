package com.ellevio.mobilebanksina.model;

/**
 * Inquiry result for a plate number, holding an array of RahvarFine entries and an amount, exposed
 * through getters only.
 */
public class RahvarInquiryResponse {
    private String plate_number;
    private RahvarFine[] fine_list;
    private long amount;

    public long getAmount() {
        return amount;
    }

    public RahvarFine[] getFine_list() {
        return fine_list;
    }

    public String getPlate_number() {
        return plate_number;
    }
}
