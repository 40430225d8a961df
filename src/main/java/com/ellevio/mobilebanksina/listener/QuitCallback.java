/*
 * No-argument hook, onQuit, for implementers to carry out a quit.
 */
package com.ellevio.mobilebanksina.listener;

public interface QuitCallback {
    void onQuit();
}
