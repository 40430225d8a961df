/*
 * Reports a new int position to the implementer through onPositionChanged.
 */
package com.ellevio.mobilebanksina.listener;

public interface PositionCallback {
    void onPositionChanged(int position);
}
