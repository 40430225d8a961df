package com.ellevio.mobilebanksina.listener;

/**
 * Adds and removes DoneCallback listeners, matched by the instance passed in.
 */
public interface ActionRegistry {
    void register(DoneCallback doneCallback);

    void unregister(DoneCallback doneCallback);
}
