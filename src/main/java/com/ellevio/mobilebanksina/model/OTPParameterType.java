/*
 * Kinds of value a one-time-password parameter can carry.
 */
package com.ellevio.mobilebanksina.model;

public enum OTPParameterType {
    TEXT, PAN, IBAN, DEPOSIT_NUMBER, MOBILE
}
