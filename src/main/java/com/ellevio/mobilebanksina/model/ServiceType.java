/*
 * Plain enum of service kinds with no fields and no custom toString, so printing gives the
 * constant name.
 */
package com.ellevio.mobilebanksina.model;

public enum ServiceType {
    CHARGE_DIRECT_YAGHUT, BILL_PAYMENT_YAGHUT, CHARGE_DIRECT, CHARGE_PIN, BILL_PAYMENT, PENALTY_BILL_PAYMENT,
    PARKING_RESERVE, LOAN_PAYMENT, CARD_TRANSFER, ISEEMA_PAYMENT, CARD_OWNER, LOAN_OWNER
}
