/*
 * Delivers a string value, either alone or paired with an int index.
 */
package com.ellevio.mobilebanksina.listener;

public interface TextValueCallback {
    void onValue(String value);

    void onIndexedValue(String value, int index);
}
