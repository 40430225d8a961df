package com.ellevio.mobilebanksina.widget.dynamicPass;

/**
 * What a one-time (dynamic) password is asked for; its name is sent to the bank.
 */
public enum DynamicPassType {
    BALANCE_INQUIRY, PASSWORD_CONFIRM_REQUEST, PAYMENT, TRANSFER_TO
}
