/*
 * Launches the manifest's launcher activity and checks that it started VpnDetectorService. It then
 * sends that service's VPN_BROADCAST_ACTION through LocalBroadcastManager and expects the newest
 * dialog to show both VPN texts while the screen stays open. The security-error dialog is awaited
 * before the broadcast, so getLatestDialog picks the warning and not that dialog.
 */
package com.ellevio.mobilebanksina.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ellevio.mobilebanksina.AppTestCase;
import com.ellevio.mobilebanksina.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first screen starts VpnDetectorService; the VPN broadcast that service sends reaches the
 * screen, which shows its VPN warning.
 */
public class VpnDetectorTest extends AppTestCase {

    @Test
    public void vpnBroadcastShowsTheScreensWarning() throws Exception {
        Activity screen = Screens.launchLauncher();

        Intent started;
        boolean detectorStarted = false;
        // Drains every service intent the screen recorded; once any one names VpnDetectorService,
        // the |= keeps the flag true. The null check skips intents that carry only an action.
        while ((started = shadowOf(screen).getNextStartedService()) != null) {
            detectorStarted |= started.getComponent() != null
                    && VpnDetectorService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue("VpnDetectorService was not started", detectorStarted);
        // Lets the resume's security check show its dialog first, so it can't close the warning.
        Screens.awaitDialogWithText(screen.getString(R.string.error_device_other), 10000);

        // LocalBroadcastManager queues the delivery, so the idle that follows is what runs the
        // screen's receiver on the main thread.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(VpnDetectorService.VPN_BROADCAST_ACTION));
        ShadowLooper.idleMainLooper();

        // The latest shown dialog is taken as the warning because the security dialog was already
        // shown before the broadcast.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        assertNotNull(Screens.findText(warning.getWindow().getDecorView(), screen.getString(R.string.vpn_detected)));
        assertNotNull(Screens.findText(warning.getWindow().getDecorView(), screen.getString(R.string.turn_off_vpn)));
        // The warning must leave the screen running behind it, not close it.
        assertFalse(screen.isFinishing());
    }
}
