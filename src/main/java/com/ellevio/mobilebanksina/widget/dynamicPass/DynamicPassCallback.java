package com.ellevio.mobilebanksina.widget.dynamicPass;

import com.ellevio.mobilebanksina.exception.ConnectionException;

/**
 * Told how a dynamic password request ended. onSuccess runs on the main thread, onError on the
 * request's background thread.
 */
public interface DynamicPassCallback {

    void onSuccess();

    void onError(ConnectionException e);
}
