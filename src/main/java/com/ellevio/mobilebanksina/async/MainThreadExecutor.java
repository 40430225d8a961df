/*
 * Executor that runs each submitted Runnable on the Android main thread.
 */
package com.ellevio.mobilebanksina.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * posts runnables to the main looper
 */
public final class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        // Queues the command rather than running it inline, even when execute is called on the
        // main thread.
        handler.post(command);
    }
}
