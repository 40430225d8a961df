package com.ellevio.mobilebanksina.utils;

/**
 * Told by ContactsBackgroundSyncUtils when its contact sync has ended, on the main thread.
 */
public interface ContactsCallback {
    void contactsSynced();
}
