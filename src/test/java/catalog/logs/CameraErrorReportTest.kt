/*
 * Checks that a CameraError event reaches a LogsCallback only once one is registered with
 * ServiceLocator. An event reported before registration leaves the collecting list empty, and one
 * reported after arrives as the very same object.
 */
package catalog.logs

import app.analytics.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A reported error event reaches the logs callback of the app, when there is one. */
@RunWith(RobolectricTestRunner::class)
class CameraErrorReportTest {
    private val received = ArrayList<CameraError.SplashScreenEvent>()
    private val logs = object : LogsCallback {
        override fun accept(splashScreenEvent: CameraError.SplashScreenEvent) {
            received.add(splashScreenEvent)
        }
    }

    @After
    fun tearDown() {
        // Unregistering after each test takes the callback back out of ServiceLocator, so every
        // test starts with no logs callback registered.
        ServiceLocator.unregister(logs)
    }

    @Test
    fun aReportedEventGoesToTheRegisteredLogsCallbackAndIsOnlyLoggedWithoutOne() {
        CameraError.ErrorFactory.create(IllegalStateException("before")).camera.report()
        assertEquals(0, received.size)

        ServiceLocator.register(logs)
        val event = CameraError.ErrorFactory.create(IllegalStateException("after")).camera
        event.report()
        assertEquals(1, received.size)
        assertSame(event, received[0])
    }
}
