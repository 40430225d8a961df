/*
 * Pair of hooks, onExpand and onCollapse, for an expandable item's two states.
 */
package com.ellevio.mobilebanksina.listener;

public interface ExpandCallback {
    void onExpand();

    void onCollapse();
}
