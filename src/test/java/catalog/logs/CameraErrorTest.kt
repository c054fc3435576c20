/*
 * Pins down what CameraError.ErrorFactory builds. create gives a displayed, skippable event that
 * carries the throwable and any message set on it, warning gives a hidden one, and mapFatal gives
 * a displayed one without a skip button. The tests also cover how reset and ObjectCloser change an
 * event's state.
 */
package catalog.logs

import app.ui.util.ObjectCloser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The error factory builds the event that screens show or log. */
@RunWith(RobolectricTestRunner::class)
class CameraErrorTest {

    @Test
    fun aCreatedErrorIsShownSkippableAndTakesTheMessageItIsGiven() {
        val failure = IllegalStateException("boom")
        val error = CameraError.ErrorFactory.create(failure).setMessage("Shown text")

        assertEquals(CameraError.Visibility.DISPLAYED, error.camera.visibility)
        assertTrue(error.camera.skipButton)
        assertEquals("Shown text", error.camera.message)
        assertEquals(failure, error.camera.throwable)
    }

    @Test
    fun resetDropsTheMessageAndUpdateFlagAndAWarningIsNotShown() {
        val error = CameraError.ErrorFactory.create(RuntimeException()).setMessage("x").markNeedsUpdate()
        // The skip button is turned off first, so the check below shows that reset turns it back
        // on rather than only keeping a default.
        error.camera.skipButton = false
        error.reset()

        assertNull(error.message)
        assertFalse(error.camera.needsUpdate)
        assertTrue(error.camera.skipButton)
        assertEquals(CameraError.Visibility.HIDDEN, CameraError.ErrorFactory.warning(RuntimeException()).camera.visibility)
    }

    @Test
    fun aFatalErrorIsShownWithoutAWayOn() {
        val fatal = CameraError.ErrorFactory.mapFatal(IllegalStateException("broken")).camera
        assertFalse(fatal.skipButton)
        assertEquals(CameraError.Visibility.DISPLAYED, fatal.visibility)
    }

    @Test
    fun closingAnEventMarksItHandled() {
        val event = CameraError.ErrorFactory.create(RuntimeException()).camera
        // Only the constructor is called, so the event must already be marked handled when it
        // returns.
        ObjectCloser(event)
        assertTrue(event.handled)
    }
}
