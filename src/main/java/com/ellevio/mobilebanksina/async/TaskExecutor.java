/*
 * Lazily created process-wide holder of one background PriorityThreadPool and one main-thread
 * executor, shared by every caller of getInstance.
 */
package com.ellevio.mobilebanksina.async;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * holds the background priority pool and the main thread executor
 */
public final class TaskExecutor {
    private static volatile TaskExecutor instance;
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private final PriorityThreadPool backgroundPool;
    private final Executor mainExecutor;

    private TaskExecutor() {
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(Thread.MAX_PRIORITY);
        // On a 4-core device this asks for 4 core and 8 maximum threads.
        backgroundPool = new PriorityThreadPool(1 * cpuCount, 2 * cpuCount,
                60, TimeUnit.SECONDS, threadFactory);
        mainExecutor = new MainThreadExecutor();
    }

    public static TaskExecutor getInstance() {
        // Double-checked locking: the volatile field lets callers skip the lock once it is set,
        // and the second check under the lock stops two threads from both building an instance.
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * The returned object is the PriorityThreadPool, so submit on it requires PriorityTask
     * instances.
     */
    public ThreadPoolExecutor getBackgroundPool() {
        return backgroundPool;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }
}
