package com.ellevio.mobilebanksina.service;

import android.content.Intent;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds the SMS_RECEIVED broadcast that the phone's radio layer sends for an incoming text: one
 * 3GPP SMS-DELIVER PDU per part (UCS-2, so Persian text passes), in the "pdus" extra, with the
 * "format" extra set to "3gpp".
 */
final class Sms {

    /**
     * At most 70 UCS-2 characters fit in one PDU; longer texts arrive as several PDUs.
     */
    private static final int CHARS_PER_PART = 60;

    private Sms() {
    }

    static Intent received(String sender, String text) {
        int parts = (text.length() + CHARS_PER_PART - 1) / CHARS_PER_PART;
        Object[] pdus = new Object[parts];
        for (int i = 0; i < parts; i++) {
            int end = Math.min(text.length(), (i + 1) * CHARS_PER_PART);
            pdus[i] = deliverPdu(sender, text.substring(i * CHARS_PER_PART, end));
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /**
     * One SMS-DELIVER: no service-centre address, the sender as an international number,
     * protocol 0, UCS-2 coding, a fixed time stamp, then the text in UTF-16BE.
     */
    private static byte[] deliverPdu(String sender, String part) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(sender.length());
        pdu.write(0x91);
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            int low = Character.digit(digits.charAt(i), 16);
            int high = Character.digit(digits.charAt(i + 1), 16);
            pdu.write((high << 4) | low);
        }
        pdu.write(0x00);
        pdu.write(0x08);
        byte[] timeStamp = {0x52, 0x10, 0x11, 0x21, 0x43, 0x00, 0x00};
        pdu.write(timeStamp, 0, timeStamp.length);
        byte[] userData = part.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(userData.length);
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }
}
