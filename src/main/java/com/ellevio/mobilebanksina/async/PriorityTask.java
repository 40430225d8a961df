package com.ellevio.mobilebanksina.async;

/**
 * The Task could be submitted to ThreadPool to run asychronously.
 */
public class PriorityTask implements Runnable {
    /**
     * Null until set. Tasks sets it before submitting, and the pool's ordering reads it.
     */
    private Priority priority;

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * Does nothing here; subclasses supply the work.
     */
    @Override
    public void run() {

    }
}
