/*
 * Pair of hooks, onEnable and onDisable, for a toggle's two states.
 */
package com.ellevio.mobilebanksina.listener;

public interface ToggleCallback {
    void onEnable();

    void onDisable();
}
