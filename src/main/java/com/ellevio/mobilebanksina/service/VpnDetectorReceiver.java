/*
 * Forwards the VPN broadcast sent by VpnDetectorService to a listener given at construction.
 */
package com.ellevio.mobilebanksina.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes broadcasts carrying VPN_BROADCAST_ACTION to vpnStateListener, the screen that registered
 * this receiver.
 */
public class VpnDetectorReceiver extends BroadcastReceiver {
    VpnStateListener vpnStateListener;

    public VpnDetectorReceiver(VpnStateListener vpnStateListener) {
        this.vpnStateListener = vpnStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no action would throw here, since equals is called on the action.
        if (intent.getAction().equals(VpnDetectorService.VPN_BROADCAST_ACTION))
            vpnStateListener.onVpnDetected();
    }
}
