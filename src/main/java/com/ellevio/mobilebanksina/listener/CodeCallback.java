/*
 * Hands over an entered code string together with an integer id.
 */
package com.ellevio.mobilebanksina.listener;

public interface CodeCallback {
    void onCodeEntered(String code, int id);
}
