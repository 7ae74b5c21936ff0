package ru.solritia.caralarmkeysimulator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits in real time for the app's worker threads, running the main looper meanwhile. */
final class Await {

    static void until(BooleanSupplier done) {
        // Polls every 20 ms and fails after 10 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idle before each check so anything the workers posted to the main looper has run.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
