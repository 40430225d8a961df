/*
 * Broadcast receiver whose callback only logs, plus a static helper that reports whether the
 * active network is Wi-Fi or mobile.
 */
package com.ellevio.mobilebanksina.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.utils.AppUtils;

public class ConnectionReceiver extends BroadcastReceiver {
    public ConnectionReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logDebug("ConnectionReceiver onReceive");
    }

    public static boolean isWifiOrMobileConnected() {
        NetworkInfo info = HamrahBankSinaApplication.getInstance().getConnectivityManager().getActiveNetworkInfo();
        // True only when an active network exists, is connected or still connecting, and is of
        // Wi-Fi or mobile type; no network, or any other type, gives false.
        return (info != null && info.isConnectedOrConnecting() &&
                (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE));
    }
}
