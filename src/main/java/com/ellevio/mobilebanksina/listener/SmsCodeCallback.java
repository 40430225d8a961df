/*
 * Requests an SMS code of a given SMSCodeType for a given SMSCodeTransactionType.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.SMSCodeTransactionType;
import com.ellevio.mobilebanksina.model.SMSCodeType;

public interface SmsCodeCallback {
    void onSmsCodeRequested(SMSCodeType type, SMSCodeTransactionType transactionType);
}
