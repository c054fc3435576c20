/*
 * Checks that TalrerelProgressBar moves progress from the old value to the new one through the
 * main looper, that it sets the value at once when animations are off, and the durations
 * computeDuration gives.
 */
package com.talrerel.osmose.android.util.views

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TalrerelProgressBarTest {

    @Test
    fun progressMovesToItsValueThroughAnAnimationUnlessAnimationsAreOff() {
        val bar = TalrerelProgressBar(
            RuntimeEnvironment.getApplication(),
            Robolectric.buildAttributeSet().build(),
            android.R.attr.progressBarStyleHorizontal
        )
        bar.max = 100

        bar.progress = 60
        // The animation starts from the old value.
        assertEquals(0, bar.progress)
        // Advancing the main looper's clock by 600 ms lets the animation reach its value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(60, bar.progress)

        bar.setAnimationEnabled(false)
        bar.progress = 20
        assertEquals(20, bar.progress)
    }

    @Test
    fun goingBackTakesTheLongestDurationAndSmallStepsAreQuick() {
        // From 80 down to 20 out of 100 gives exactly 500 ms; from 10 up to 60, with the last two
        // arguments 100 apart, gives between 50 and 500 ms.
        assertEquals(500L, TalrerelProgressBar.computeDuration(80, 20, 100, 0L, 10_000L))
        val quick = TalrerelProgressBar.computeDuration(10, 60, 100, 10_000L, 10_100L)
        assertTrue(quick in 50L..500L)
    }
}
