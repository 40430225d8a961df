/*
 * Tab hooks: a page position was selected, plus reload and update requests.
 */
package com.ellevio.mobilebanksina.listener;

public interface TabCallback {
    void onPageSelected(int position);

    void onReload();

    void onUpdate();
}
