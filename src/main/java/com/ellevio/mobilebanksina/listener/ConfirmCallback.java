/*
 * No-argument callback, onConfirm, for reacting to a confirmation.
 */
package com.ellevio.mobilebanksina.listener;

public interface ConfirmCallback {
    void onConfirm();
}
