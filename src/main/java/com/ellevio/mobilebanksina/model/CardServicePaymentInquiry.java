package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service for the state of a toll payment, by the toll's bill id and the
 * payment's reference id.
 */
public class CardServicePaymentInquiry {

    private String billId;
    private String refId;

    public CardServicePaymentInquiry(String billId, String refId) {
        this.billId = billId;
        this.refId = refId;
    }
}
