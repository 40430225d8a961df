/*
 * Scans incoming SMS for a utility bill id and its matching payment id, and shows a bill
 * notification when exactly one of each is found with a non-zero amount. onReceive needs the
 * SMS_RECEIVED action and the SMS_READER preference, joins the PDU bodies and extracts digit runs.
 * It picks the 13-digit runs that pass the bill id check, then picks payment id candidates checked
 * against that bill id. Any failure along the way returns silently or is logged.
 */
package com.ellevio.mobilebanksina.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SMSReceiver extends BroadcastReceiver {
    public SMSReceiver() {
        super();
    }

    /**
     * Uses the format-aware decoder from API 23 on.
     */
    private SmsMessage createSmsMessage(Object value, Bundle bundle) {
        SmsMessage smsMessage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String format = bundle.getString("format");
            smsMessage = SmsMessage.createFromPdu((byte[]) value, format);
        } else {
            smsMessage = SmsMessage.createFromPdu((byte[]) value);
        }
        return smsMessage;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logDebug("SMSReceiver onReceive");
        String action = intent.getAction();
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            return;
        }
        SharedPreferences securePreferences = HamrahBankSinaApplication.getInstance().getSecurePreferences();
        // Bill detection is off unless the secure preference SMS_READER is true.
        boolean smsEnabled = securePreferences.getBoolean("SMS_READER", false);
        if (!smsEnabled) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                if (pdusObj == null || pdusObj.length == 0) {
                    return;
                }
                SmsMessage[] messages = new SmsMessage[pdusObj.length];
                StringBuilder totalText = new StringBuilder();
                for (int i = 0; i < pdusObj.length; i++) {
                    messages[i] = createSmsMessage(pdusObj[i], bundle);
                    totalText.append(messages[i].getMessageBody());
                }
                String message = totalText.toString();
                String regex = "-?\\d+";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(message);
                ArrayList<String> numbers = new ArrayList<>();
                while (matcher.find()) {
                    String digit = matcher.group();
                    numbers.add(digit);
                }
                StringBuilder report;
                int count = numbers.size();
                // A bill needs at least two numbers, a bill id and a payment id, so fewer ends
                // here.
                if (count < 2) {
                    return;
                }
                String billId = null;
                String payId = null;
                int billIdCount = 0;
                int payIdCount = 0;
                // Every 13-digit run that passes isBillIdValid is counted and blanked in the list,
                // so the payment search skips it. If several pass, billId holds the last one, but
                // the count check below aborts.
                for (int index = 0; index < numbers.size(); index++) {
                    String number = numbers.get(index);
                    String processed = AppUtils.persianToEnglishDigits(number);
                    int length = processed.length();
                    if (length == 13 && AppUtils.isBillIdValid(processed)) {
                        numbers.set(index, "");
                        billIdCount += 1;
                        billId = processed;
                    }
                }
                if (billId != null) {
                    AppUtils.logDebug("billid = " + billId);
                    for (String number : numbers) {
                        String processed = AppUtils.persianToEnglishDigits(number);
                        // Candidates ending in 000 are skipped. Blanked entries fall to the length
                        // check, since an empty string is shorter than 5. E.g. "54000" and "1234"
                        // are both rejected before the check digit test.
                        if (processed.endsWith("000"))
                            continue;
                        int length = processed.length();
                        if (length < 5) {
                            continue;
                        }
                        // Each remaining number is tested against the bill id; the last match is
                        // kept and every match is counted.
                        boolean match = AppUtils.validateCheckDigit(billId, processed);
                        if (match) {
                            payId = processed;
                            payIdCount += 1;
                        } else {
                            continue;
                        }
                    }
                }
                AppUtils.logDebug("billIdCount = " + billIdCount);
                AppUtils.logDebug("payIdCount = " + payIdCount);
                // More than one bill id or payment id is ambiguous, so no notification is shown.
                if (billIdCount > 1) {
                    return;
                }
                if (payIdCount > 1) {
                    return;
                }
                if (billId == null || payId == null) {
                    return;
                }
                AppUtils.logDebug("payId = " + payId);
                // A zero amount derived from the payment id stops the notification.
                long amount = AppUtils.billAmountFromPayId(payId);
                if (amount == 0L) {
                    return;
                }

                String amountStr = String.valueOf(amount);
                String billName = AppUtils.getBillTypeName(billId, context);

                // Starts with a line break, then four Persian labelled lines: bill type name, bill
                // id, payment id and formatted amount in rials.
                report = new StringBuilder();
                report.append("\n");
                report.append("نوع قبض: ").append(billName).append("\n");
                report.append("شناسه قبض: ").append(billId).append("\n");
                report.append("شناسه پرداخت: ").append(payId).append("\n");
                report.append("مبلغ: ").append(AppUtils.formatAmount(amountStr)).append(" ریال");

                // Alongside the text, the notification carries the raw ids, the bill name and the
                // unformatted amount string, with the app name as title.
                AppUtils.showBillNotification(
                        new BillNotification(
                                context,
                                context.getString(R.string.app_name),
                                context.getString(R.string.bill_notif_desc) + "\n" + report.toString(),
                                billId,
                                payId,
                                billName,
                                amountStr));
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }
    }
}
