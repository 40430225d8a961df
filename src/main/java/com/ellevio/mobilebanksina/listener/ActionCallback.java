/*
 * Callback with one no-argument method, onAction, that implementers run as an action.
 */
package com.ellevio.mobilebanksina.listener;

public interface ActionCallback {
    void onAction();
}
