/*
 * Checks TimerUtil's static shared timer with real threads and latches. A task cancelled and
 * purged before its time never runs while a later task does, and a periodic task fires after an
 * init/exit cycle. The @After exit stops the timer after every test, so no task carries over into
 * the next.
 */
package com.zenvetix.ttx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The shared timer the background jobs (message polling, ad scrolling, upgrade checks) are scheduled on. */
public class SharedTimerTest {

    @After
    public void stopTimer() {
        TimerUtil.exit();
    }

    @Test
    public void scheduledTaskFiresAndCancelledTaskDoesNot() throws InterruptedException {
        final AtomicInteger cancelledRuns = new AtomicInteger();
        TimerTask cancelled = new TimerTask() {
            @Override
            public void run() {
                cancelledRuns.incrementAndGet();
            }
        };
        final CountDownLatch fired = new CountDownLatch(1);
        TimerUtil.schedule(cancelled, 20);
        // The cancel happens well before the 20 ms delay runs out; purge then drops the task from
        // the timer's queue.
        cancelled.cancel();
        TimerUtil.purge();
        // Scheduled later on the same single timer thread, so it runs after the cancelled one's time.
        TimerUtil.schedule(new TimerTask() {
            @Override
            public void run() {
                fired.countDown();
            }
        }, 80);

        // Once this latch opens, the 20 ms mark has passed on the same thread, so a count of 0
        // shows the cancel held.
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        assertEquals(0, cancelledRuns.get());
    }

    @Test
    public void periodicTaskRepeatsAndTimerRestartsAfterExit() throws InterruptedException {
        TimerUtil.init();
        // Scheduling after exit must start a fresh timer by itself, without another init.
        TimerUtil.exit();
        final CountDownLatch threeRuns = new CountDownLatch(3);
        TimerUtil.schedule(new TimerTask() {
            @Override
            public void run() {
                threeRuns.countDown();
            }
        }, 0, 10);

        assertTrue(threeRuns.await(5, TimeUnit.SECONDS));
    }
}
