/*
 * Callback with one no-argument method, onAcknowledge, for reacting to an acknowledgement.
 */
package com.ellevio.mobilebanksina.listener;

public interface AcknowledgeCallback {
    void onAcknowledge();
}
