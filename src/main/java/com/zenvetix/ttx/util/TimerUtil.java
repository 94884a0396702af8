/*
 * Holds one lazily created daemon java.util.Timer that every caller shares, with all access
 * guarded by the class lock. The schedule methods call init first, so callers never need to start
 * the timer. exit cancels it and drops the reference, so the next schedule builds a fresh timer
 * with an empty queue.
 */
package com.zenvetix.ttx.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The app's one shared timer. Every task runs on the timer's own background thread, one at a
 * time, so tasks that touch views must post back to the UI thread. A task is stopped by calling
 * cancel() on it; purge() then drops cancelled tasks from the queue.
 */
public class TimerUtil {

    private static Timer timer;

    /**
     * Starts the timer thread. Does nothing while a timer is already running.
     */
    public static synchronized void init() {
        if (timer == null) {
            // A daemon thread does not keep the process alive. The name labels the thread in
            // thread dumps.
            timer = new Timer("TimerUtil", true);
        }
    }

    /**
     * Cancels the timer and every task scheduled on it. A later init() or schedule() starts a new
     * timer.
     */
    public static synchronized void exit() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field matters: a cancelled Timer rejects every new task with
            // IllegalStateException, so it must not be reused.
            timer = null;
        }
    }

    /**
     * Removes cancelled tasks from the timer's queue.
     */
    public static synchronized void purge() {
        if (timer != null) {
            timer.purge();
        }
    }

    /**
     * Runs the task once after delay ms. A task can be scheduled only once; a cancelled or
     * already scheduled task throws IllegalStateException, so callers build a new TimerTask each
     * time.
     */
    public static synchronized void schedule(TimerTask task, long delay) {
        init();
        // Under the class lock, exit() cannot cancel the timer between init() and this call.
        timer.schedule(task, delay);
    }

    /**
     * Runs the task after delay ms, then again every period ms (fixed delay) until the task or the
     * timer is cancelled.
     */
    public static synchronized void schedule(TimerTask task, long delay, long period) {
        init();
        timer.schedule(task, delay, period);
    }
}
