/*
 * The test first checks that the manifest gives ConnectionReceiver the connectivity broadcast. It
 * then sets the shadow ConnectivityManager's active network, sends the broadcast, and idles the
 * main looper so the receiver runs before isWifiOrMobileConnected is read. A connected Wi-Fi
 * network must make the check true, and no active network must make it false.
 */
package com.ellevio.mobilebanksina.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellevio.mobilebanksina.AppTestCase;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ConnectionReceiver is registered through the manifest for CONNECTIVITY_CHANGE, and its
 * isWifiOrMobileConnected (which the login screen asks) follows the active network.
 */
public class ConnectionReceiverTest extends AppTestCase {

    @Test
    public void connectivityChangeReachesTheReceiverAndTheCheckFollowsTheNetwork() {
        HamrahBankSinaApplication app = HamrahBankSinaApplication.getInstance();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        boolean registered = false;
        // The |= keeps registered true once a ConnectionReceiver is seen, so any other receivers
        // for the same intent do not affect the result.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(change)) {
            registered |= receiver instanceof ConnectionReceiver;
        }
        assertTrue("ConnectionReceiver is not registered for CONNECTIVITY_CHANGE", registered);

        shadowOf(app.getConnectivityManager()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        app.sendBroadcast(change);
        ShadowLooper.idleMainLooper();
        assertTrue(ConnectionReceiver.isWifiOrMobileConnected());

        // With no active network at all, the check must report false after the next broadcast.
        shadowOf(app.getConnectivityManager()).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        ShadowLooper.idleMainLooper();
        assertFalse(ConnectionReceiver.isWifiOrMobileConnected());
    }
}
