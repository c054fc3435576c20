/*
 * Checks that releasing the configurator's UI presenter removes it from the drawing listeners of
 * the AppComponent that holds it. A component is built from the Robolectric application for each
 * test instance and destroyed after each test.
 */
package app.cart.configurator

import app.catalog.categories.AppComponent
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job: the configurator's UI presenter, bound to its core and released from it. */
@RunWith(RobolectricTestRunner::class)
class ConfiguratorUiPresenterTest {
    private val core = AppComponent(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        core.destroy()
    }

    @Test
    fun aReleasedPresenterIsNoLongerAListenerOfItsCore() {
        val presenter = core.uiPresenter

        presenter.release()

        // Only drawingListeners is checked; the core's other listener lists are not.
        assertFalse(core.uiListeners.drawingListeners.contains(presenter))
    }
}
