/*
 * No-argument completion hook; ActionRegistry passes one to each of its methods.
 */
package com.ellevio.mobilebanksina.listener;

public interface DoneCallback {
    void onDone();

}
