/*
 * Reads incoming SMS and pulls out a one-time code of the expected length for a waiting screen.
 * onReceive checks the action and the SMS_CODE_READER preference and joins the PDU bodies. For OTP
 * messages it keeps only the first keyword line, and extractCode then scans the text for digit
 * runs. The code type, listener and last code are static, so every instance shares them, and the
 * setters must run before an SMS arrives.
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
import com.ellevio.mobilebanksina.listener.TextCallback;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSCodeReceiver extends BroadcastReceiver {

    private static String lastCode;
    /**
     * Decides the accepted code lengths and whether the keyword-line filter runs. If it was never
     * set, the switch in extractCode throws, the exception is only logged, and the listener is not
     * called.
     */
    private static SMSCodeType codeType;
    private static TextCallback smsCodeListener;

    public SMSCodeReceiver() {
        super();
    }

    /**
     * From API 23 the PDU is decoded with the format string the intent carries; older versions use
     * the one-argument decoder.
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

    private String findCodeLine(String message) {
        // Splits on any line break and returns the first line containing a fixed Persian keyword.
        // With no such line it returns an empty string, which extractCode reports as no code.
        String[] lines = message.split("\\R");
        for (String s : lines) {
            if (s.contains("رمز")) {
                AppUtils.logDebug("find code line found");
                return s;
            }
        }
        return "";
    }

    private void extractCode(String message) {
        AppUtils.logDebug("message in find code");
        String code;
        try {
            // Collects each run of digits, with an optional leading minus sign; e.g. "code 48213
            // 6" yields "48213" and "6".
            String findEnglish = "-?\\d+";
            Pattern englishPattern = Pattern.compile(findEnglish);
            Matcher englishMatcher = englishPattern.matcher(message);

            ArrayList<String> results = new ArrayList<>();
            while (englishMatcher.find()) {
                String digit = englishMatcher.group();
                results.add(digit);
            }

            // An empty string sent to the listener signals that no code was found.
            if (results.size() == 0) {
                if (smsCodeListener != null) {
                    smsCodeListener.onText("");
                }
                return;
            }

            int otpCodeLength = 0;
            int otpCodeLength2 = 0;
            int otpCodeLength3 = 0;
            // OTP accepts lengths 6, 7 or 5; the three ticket and SHAHKAR types accept only 6. Any
            // other type keeps length 0, so nothing matches and the listener gets an empty string.
            switch (codeType) {
                case SMS_OTP:
                    otpCodeLength = 6;
                    otpCodeLength2 = 7;
                    otpCodeLength3 = 5;
                    break;
                case SMS_CARD_SERVICES_SECURITY_TICKET:
                case SMS_SECURITY_TICKET:
                case SMS_SHAHKAR:
                    otpCodeLength = 6;
                    break;
            }

            // The first candidate with an accepted length wins and is delivered; e.g. for OTP,
            // "12" is skipped and "123456" is sent. A leading minus counts toward the length.
            for (int i = 0; i < results.size(); i++) {
                code = AppUtils.persianToEnglishDigits(results.get(i));
                AppUtils.logDebug("code from sms, length = " + code.length());
                if (codeType == SMSCodeType.SMS_OTP) {
                    if (code.length() == otpCodeLength || code.length() == otpCodeLength2 || code.length() == otpCodeLength3) {
                        if (smsCodeListener != null) {
                            smsCodeListener.onText(code);
                        }
                        lastCode = code;
                        return;
                    }
                } else {
                    if (code.length() == otpCodeLength) {
                        if (smsCodeListener != null) {
                            smsCodeListener.onText(code);
                        }
                        lastCode = code;
                        return;
                    }
                }
            }
            // Reached when no candidate had an accepted length.
            if (smsCodeListener != null) {
                smsCodeListener.onText("");
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void setSmsCodeListener(TextCallback smsCodeListener) {
        SMSCodeReceiver.smsCodeListener = smsCodeListener;
    }

    public void setCodeType(SMSCodeType codeType) {
        SMSCodeReceiver.codeType = codeType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logDebug("SMS Code Receiver onReceive");
        String action = intent.getAction();
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            return;
        }
        SharedPreferences securePreferences = HamrahBankSinaApplication.getInstance().getSecurePreferences();
        // Code reading is off unless the secure preference SMS_CODE_READER is true.
        boolean smsCodeEnabled = securePreferences.getBoolean("SMS_CODE_READER", false);
        Bundle bundle = intent.getExtras();
        if (smsCodeEnabled && bundle != null) {
            try {
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                if (pdusObj == null || pdusObj.length == 0) {
                    return;
                }
                SmsMessage[] messages = new SmsMessage[pdusObj.length];
                StringBuilder totalText = new StringBuilder();
                // A long SMS arrives as several PDUs. Their bodies are joined in order, so a code
                // split across parts stays whole.
                for (int i = 0; i < pdusObj.length; i++) {
                    messages[i] = createSmsMessage(pdusObj[i], bundle);
                    totalText.append(messages[i].getMessageBody());
                }
                String message = totalText.toString();
                if (codeType == SMSCodeType.SMS_OTP) {
                    message = findCodeLine(message);
                }
                extractCode(message);
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }
    }
}
