/*
 * Polling helper for Robolectric tests that advances the paused main looper.
 */
package gartavio

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper until [condition] holds (background fetches post their results to it). */
fun awaitMain(condition: () -> Boolean) {
    // Up to 1000 rounds of 20 ms idle plus 20 ms sleep, roughly 40 s.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(20)
    }
    error("timed out")
}
