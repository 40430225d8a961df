/*
 * Callback that VpnDetectorReceiver calls when the VPN broadcast arrives.
 */
package com.ellevio.mobilebanksina.service;

public interface VpnStateListener {
    void onVpnDetected();
}
