package com.ellevio.mobilebanksina.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * The device facts the login reports to the bank.
 */
public final class DeviceInfo {

    /** What Android reports for a hidden Wi-Fi address from 6.0 on. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    private DeviceInfo() {
    }

    /**
     * Build.SERIAL, which reads "unknown" from Android 8.0 on for apps without READ_PHONE_STATE.
     */
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getAndroidId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * The hardware address of wlan0, or the hidden address when there is none to read.
     */
    public static String getMacAddress(Activity activity) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName()) || address == null) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    if (mac.length() > 0) {
                        mac.append(':');
                    }
                    mac.append(String.format(Locale.US, "%02X", b));
                }
                return mac.toString();
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
        return HIDDEN_MAC;
    }

    /**
     * The name of the mobile network, "" without one.
     */
    public static String getNetworkOperator(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getNetworkOperatorName() == null) {
            return "";
        }
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * A new random id for this installation; the caller keeps it in its preferences.
     */
    public static String getInstallId(Activity activity) {
        return UUID.randomUUID().toString();
    }
}
