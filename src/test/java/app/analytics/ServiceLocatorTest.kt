/*
 * Registers two instances of one LogsCallback type with ServiceLocator. It checks that the later
 * one is returned, that the earlier one comes back once the later one is unregistered, and that
 * asking with nothing registered throws.
 */
package app.analytics

import catalog.logs.CameraError
import catalog.logs.LogsCallback
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The service locator hands out the current service of the type asked for. */
@RunWith(RobolectricTestRunner::class)
class ServiceLocatorTest {
    /**
     * An empty callback; the tests use only its identity.
     */
    private class Logs : LogsCallback {
        override fun accept(splashScreenEvent: CameraError.SplashScreenEvent) {}
    }

    private val first = Logs()
    private val second = Logs()

    /**
     * ServiceLocator is global, so both callbacks are removed after each test; otherwise the
     * failure test could find one left over.
     */
    @After
    fun tearDown() {
        ServiceLocator.unregister(first)
        ServiceLocator.unregister(second)
    }

    @Test
    fun theLastRegisteredServiceOfATypeIsCurrentUntilItUnregisters() {
        ServiceLocator.register(first)
        ServiceLocator.register(second)
        assertSame(second, ServiceLocator.logs())
        assertSame(second, ServiceLocator.get<LogsCallback>())

        ServiceLocator.unregister(second)
        assertSame(first, ServiceLocator.logs())
    }

    /**
     * Relies on tearDown having unregistered every callback from the other test.
     */
    @Test(expected = IllegalStateException::class)
    fun askingForATypeNobodyRegisteredFails() {
        ServiceLocator.logs()
    }
}
