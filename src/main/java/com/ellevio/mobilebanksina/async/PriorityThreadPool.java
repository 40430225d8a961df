/*
 * Thread pool whose waiting tasks leave a PriorityBlockingQueue highest priority first. submit
 * wraps each PriorityTask in a PriorityFuture, which compares by the task's current priority, and
 * passes it to execute. Ordering matters only among tasks waiting in the queue; a task given to a
 * newly started thread runs at once.
 */
package com.ellevio.mobilebanksina.async;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * thread pool whose queue orders submitted tasks by their priority
 */
public final class PriorityThreadPool extends ThreadPoolExecutor {


    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
        // The queue is unbounded, so offers never fail and the pool does not start threads beyond
        // corePoolSize.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new PriorityBlockingQueue<Runnable>(), threadFactory);
    }

    @Override
    public Future<?> submit(Runnable command) {
        // Any Runnable that is not a PriorityTask makes this cast throw ClassCastException.
        PriorityFuture priorityFuture = new PriorityFuture((PriorityTask) command);
        // execute, not super.submit, so the queued element is this comparable wrapper rather than
        // a plain FutureTask the queue cannot compare.
        execute(priorityFuture);
        return priorityFuture;
    }

    private static final class PriorityFuture
            extends FutureTask<PriorityTask>
            implements Comparable<PriorityFuture> {
        private final PriorityTask task;

        public PriorityFuture(final PriorityTask runnable) {
            super(runnable, null);
            this.task = runnable;
        }

        /**
         * Example: this HIGH (ordinal 2) against LOW (0) gives 0 - 2 = -2, so this sorts ahead and
         * is taken first. Equal priorities give 0 and their relative order is not guaranteed. A
         * null priority on either task throws NullPointerException.
         */
        public int comparePriority(final PriorityFuture another) {
            final Priority thisPriority = this.task.getPriority();
            final Priority thatPriority = another.task.getPriority();
            // Elements with higher priority gets executed first.
            return thatPriority.ordinal() - thisPriority.ordinal();
        }

        @Override
        public int compareTo(final PriorityFuture another) {
            return comparePriority(another);
        }
    }
}
