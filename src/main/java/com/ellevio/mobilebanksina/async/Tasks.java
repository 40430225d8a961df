/*
 * Static helpers that set a PriorityTask's priority before queuing it on the shared background
 * pool, optionally after a delay, or post a Runnable to the main thread.
 */
package com.ellevio.mobilebanksina.async;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * helpers for running tasks on the main thread or the background pool
 */
public final class Tasks {

    public static void runOnMainThread(Context context, Runnable runnable) {
        // A null context drops the runnable silently; otherwise the context is not used.
        if (context == null) {
            return;
        }
        TaskExecutor.getInstance().getMainExecutor().execute(runnable);
    }

    public static void submitHigh(final PriorityTask task) {
        task.setPriority(Priority.HIGH);
        TaskExecutor.getInstance().getBackgroundPool().submit(task);
    }

    public static void submitDelayed(final PriorityTask task, long delay) {
        // Each call creates its own Timer and thread; delay is in milliseconds and a negative
        // value throws IllegalArgumentException.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling here ends the timer's thread after this single run.
                timer.cancel();
                task.setPriority(Priority.HIGH);
                TaskExecutor.getInstance().getBackgroundPool().submit(task);
            }
        }, delay);
    }

    public static void submitLow(PriorityTask task) {
        task.setPriority(Priority.LOW);
        TaskExecutor.getInstance().getBackgroundPool().submit(task);
    }
}
