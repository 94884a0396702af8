/*
 * Process-wide serial executor: one core thread, at most one thread and an unbounded queue, so
 * tasks submitted from anywhere run strictly in submission order on a single worker.
 */
package com.zenvetix.ttx.app;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One background thread shared by the app. Tasks run one after another in the order they were
 * given, so work posted here never runs in parallel with other work posted here.
 */
public class SingleThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Built when the class loads; the worker thread itself starts with the first task, as
     * ThreadPoolExecutor starts core threads on demand.
     */
    private static SingleThreadPoolExecutor instance = new SingleThreadPoolExecutor();

    private SingleThreadPoolExecutor() {
        // The queue is unbounded, so execute never rejects a task while the executor runs.
        super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static SingleThreadPoolExecutor getInstance() {
        return instance;
    }
}
