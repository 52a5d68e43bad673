/*
 * Tests the watchdog by advancing its looper's virtual clock and counting task runs: a positive
 * returned delay reschedules the task, and release drops pending and later tasks.
 */
package com.ss.android.socialbase.downloader.watchdog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchDogTest {
    private final AtomicInteger asked = new AtomicInteger();

    private void idle(long millis) {
        // Runs every looper message due within the given virtual time.
        shadowOf(WatchDog.getLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void asksTaskAgainWhileDelayIsPositive() {
        WatchDog watchDog = new WatchDog();
        watchDog.schedule(() -> { throw new IllegalStateException(); }, 50);
        // Returns 200 on the first call (count 1) and 0 on the second (count 2), so it should run
        // only at 100 ms and 300 ms.
        watchDog.schedule(() -> asked.incrementAndGet() < 2 ? 200 : 0, 100);
        idle(99);
        assertEquals(0, asked.get());
        idle(1);
        assertEquals(1, asked.get());
        idle(200);
        assertEquals(2, asked.get());
        idle(1000);
        assertEquals(2, asked.get());
    }

    @Test
    public void releaseDropsPendingAndLaterTasks() {
        WatchDog watchDog = new WatchDog();
        watchDog.schedule(asked::incrementAndGet, 100);
        watchDog.release();
        // Scheduled after release, this task must not run either.
        watchDog.schedule(asked::incrementAndGet, 100);
        idle(1000);
        assertEquals(0, asked.get());
    }
}
