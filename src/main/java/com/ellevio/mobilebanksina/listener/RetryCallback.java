/*
 * No-argument hook, onRetry, for implementers to run a retry.
 */
package com.ellevio.mobilebanksina.listener;

public interface RetryCallback {
    void onRetry();
}
