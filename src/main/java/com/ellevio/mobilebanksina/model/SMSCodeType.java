/*
 * Names the kinds of SMS code that can be requested.
 */
package com.ellevio.mobilebanksina.model;

public enum SMSCodeType {
    SMS_OTP,
    SMS_SECURITY_TICKET,
    SMS_CARD_SERVICES_SECURITY_TICKET,
    SMS_SHAHKAR
}
