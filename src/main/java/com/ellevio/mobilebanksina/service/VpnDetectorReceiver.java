package com.ellevio.mobilebanksina.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes broadcasts carrying VPN_BROADCAST_ACTION to vpnStateListener, which must be assigned
 * first.
 */
public class VpnDetectorReceiver extends BroadcastReceiver {
    VpnStateListener vpnStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(VpnDetectorService.VPN_BROADCAST_ACTION))
            vpnStateListener.onVpnDetected();
    }
}
