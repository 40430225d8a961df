/*
 * No-argument hook, onRefresh, for implementers to run a refresh.
 */
package com.ellevio.mobilebanksina.listener;

public interface RefreshCallback {
    void onRefresh();
}
