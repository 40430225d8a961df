/*
 * Background service that, each time it is started, checks on a high-priority worker whether a
 * network interface named tun0 is up. If so, it sends a local broadcast on the main thread, which
 * VpnDetectorReceiver matches by VPN_BROADCAST_ACTION. The service returns START_STICKY and
 * restarts itself when its task is removed, so checks run again on later starts.
 */
package com.ellevio.mobilebanksina.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VpnDetectorService extends Service {
    /**
     * Public and shared with VpnDetectorReceiver; sender and receiver match only while both read
     * this same value.
     */
    public static String VPN_BROADCAST_ACTION = "SERVICE_BROAD_CAST";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started.
        return null;
    }

    // An active VPN shows up as an up "tun0" network interface.
    private boolean isVpnUsing() {
        List<String> networkList = new ArrayList<>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.isUp())
                    networkList.add(networkInterface.getName());
            }
        } catch (Exception ex) {
            // If listing the interfaces fails, the list stays empty and the result is false.
            Log.d("TAG", "isVpnUsing Network List didn't received");
        }

        return networkList.contains("tun0");
    }

    private void sendVpnBroadcast() {
        Intent intent = new Intent(VPN_BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent startIntent, int flags, int startId) {
        super.onStartCommand(startIntent, flags, startId);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                // After a sticky restart the system may pass a null intent; in that case no check
                // is done.
                if (startIntent != null) {
                    if (isVpnUsing()) {
                        Tasks.runOnMainThread(getApplicationContext(), new Runnable() {
                            @Override
                            public void run() {
                                sendVpnBroadcast();
                            }
                        });
                    }
                }
            }
        });
        return START_STICKY;
    }

    // Starts the service again so detection keeps running.
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        // Pins the restart intent to this app's own package.
        restartServiceIntent.setPackage(getPackageName());
        startService(restartServiceIntent);
        super.onTaskRemoved(rootIntent);
    }
}
