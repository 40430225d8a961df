/*
 * Names the kinds of transaction that an SMS code can be requested for.
 */
package com.ellevio.mobilebanksina.model;

public enum SMSCodeTransactionType {
    SATNA,
    PAYA,
    CARD_TO_DEPOSIT,
    CARD_TO_CARD,
    NORMAL,
    AUTO,
    DEPOSIT_TO_SHEBA,
    CHARGE_TOP_UP,
    CHARGE_PIN,
    CART_TRANSACTION
}
