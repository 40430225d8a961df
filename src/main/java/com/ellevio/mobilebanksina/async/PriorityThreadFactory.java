package com.ellevio.mobilebanksina.async;

import java.util.concurrent.ThreadFactory;

/**
 * creates threads that set the given process thread priority before running
 */
public final class PriorityThreadFactory implements ThreadFactory {
    /**
     * Passed to android.os.Process.setThreadPriority, so it is read as a process thread priority,
     * not a java.lang.Thread priority.
     */
    private final int priority;


    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }


    @Override
    public Thread newThread(final Runnable runnable) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Set inside the new thread because setThreadPriority applies to the calling
                // thread. A failure here still lets the task run.
                try {
                    android.os.Process.setThreadPriority(priority);
                } catch (Throwable t) {
                    // failures to set the priority are ignored
                }
                runnable.run();
            }
        };
        return new Thread(r);
    }
}
