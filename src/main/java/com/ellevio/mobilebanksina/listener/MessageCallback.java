/*
 * Delivers a message string, either alone or paired with an int doneId.
 */
package com.ellevio.mobilebanksina.listener;

public interface MessageCallback {
    void onMessageCode(String message, int doneId);
    void onMessage(String message);
}
