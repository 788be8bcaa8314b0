/*
 * Checks that cancelling a TaskRunnable stops only that task, whether it is still queued or has
 * already finished and handed its pool thread to another task. Probe blocks its background work on
 * a shared latch and records in flags what happened to it. Busy probes keep the pool threads
 * occupied so that later probes either queue or take a freed thread. The test polls those flags
 * with short sleeps and idles the main looper between checks, since the completed and interrupted
 * flags are set from callbacks it waits for there.
 */
package au.dorderix.mobile.ane.concurrent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {

    /** Waits for the latch in the background and records how it ended. */
    private static class Probe extends TaskRunnable {
        /**
         * Latch that doInBackground waits on; a latch built with a count of zero lets the probe
         * finish at once.
         */
        final CountDownLatch release;
        /**
         * Set on a pool thread and polled by the test thread, hence volatile.
         */
        volatile boolean ran;
        /**
         * Only set when the blocking await is interrupted, so true means the pool thread was
         * interrupted while this probe was running.
         */
        volatile boolean woken;
        /**
         * Set from the post-execute and interrupted callbacks; the test reads these flags after
         * idling the main looper.
         */
        boolean completed;
        boolean interrupted;

        Probe(CountDownLatch release) {
            this.release = release;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // A task cancelled before it starts returns before setting ran, which is what the
            // queued probe's assertFalse(queued.ran) depends on.
            if (isCancelled()) return null;
            ran = true;
            try {
                release.await();
            } catch (InterruptedException e) {
                woken = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            completed = true;
        }

        @Override
        protected void onTaskInterrupted() {
            interrupted = true;
        }

        @Override
        protected void onExecutionRejected() {
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
        }
    }

    @Test
    public void aCancelStopsAQueuedTaskAndSparesTheNextTaskOnItsThread() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        Probe[] busy = new Probe[5];
        for (int i = 0; i < busy.length; i++) {
            busy[i] = new Probe(release);
            busy[i].execute();
        }
        // All five pool threads wait on the latch, so this one waits in the queue.
        Probe queued = new Probe(release);
        queued.execute();
        // Cancelled while still queued, before the latch is released, so it has not started.
        queued.cancel();
        // Frees all five busy probes so the pool can reach the queued one.
        release.countDown();

        // Waits up to 500 × 10 ms, about five seconds, and stops as soon as either callback has
        // fired.
        for (int i = 0; i < 500 && !queued.interrupted && !queued.completed; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(queued.interrupted);
        assertFalse(queued.ran);
        assertFalse(queued.completed);

        // With four threads busy, a task that has run leaves its thread to the next one, which a
        // late cancel of the first must not interrupt.
        CountDownLatch later = new CountDownLatch(1);
        // These four take four of the five threads and stay blocked until later is counted down.
        for (int i = 0; i < 4; i++) new Probe(later).execute();
        // A zero-count latch makes this probe complete at once and free the fifth thread.
        Probe first = new Probe(new CountDownLatch(0));
        first.execute();
        for (int i = 0; i < 500 && !first.completed; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Probe next = new Probe(later);
        next.execute();
        // Waits until next is really running on the freed thread before the late cancel.
        for (int i = 0; i < 500 && !next.ran; i++) Thread.sleep(10);
        // first has already completed, so this cancel must not reach the thread that now runs
        // next.
        first.cancel();
        later.countDown();
        for (int i = 0; i < 500 && !next.interrupted && !next.completed; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(next.completed);
        // An interrupt would have ended next's await early and set woken.
        assertFalse(next.woken);
    }
}
