/*
 * Reports a selected int index to the implementer through onIndexSelected.
 */
package com.ellevio.mobilebanksina.listener;

public interface IndexCallback {
    void onIndexSelected(int index);
}
