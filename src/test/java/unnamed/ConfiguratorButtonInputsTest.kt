/*
 * Checks that the recap and white page button handlers each send one input to the
 * ConfiguratorInputsListener registered with ServiceLocator. The listener records every input in
 * the order it arrives. Each test registers it first, and tearDown unregisters it so it hears
 * nothing from later tests.
 */
package unnamed

import android.view.View
import app.analytics.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ui.listeners.ConfiguratorInputsListener
import ui.listeners.ConfiguratorInputsListener.Inputs

@RunWith(RobolectricTestRunner::class)
class ConfiguratorButtonInputsTest {
    private val inputs = ArrayList<Inputs?>()
    private val listener = object : ConfiguratorInputsListener {
        override fun onInput(input: Inputs?) {
            inputs.add(input)
        }
    }

    @After
    fun tearDown() {
        ServiceLocator.unregister(listener)
    }

    @Test
    fun recapAndWhitePageButtonsSendTheirInputToTheConfigurator() {
        ServiceLocator.register(listener)
        val button = View(RuntimeEnvironment.getApplication())

        // Each handler sends its input at once, so the recorded order is the call order.
        ProductButtonAction.addToCartHandler.invoke(button)
        ProductButtonAction.sendMainHandler.invoke(button)
        ProductButtonAction.sendSecondaryHandler.invoke(button)
        WhitepageClickListener.validateHandler.onClick(button)
        WhitepageClickListener.cameraHandler.onClick(button)

        assertEquals(
            listOf(
                Inputs.ADD_TO_CART,
                Inputs.DIRECT_SEND_BUTTON_MAIN,
                Inputs.DIRECT_SEND_BUTTON_SECONDARY,
                Inputs.WHITEPAGE_VALIDATE,
                Inputs.WHITEPAGE_OPEN_CAMERA
            ),
            inputs
        )
    }

    @Test(expected = NullPointerException::class)
    fun aRecapButtonWithoutItsViewSendsNothing() {
        ServiceLocator.register(listener)
        try {
            // The null view makes the handler throw NullPointerException before it sends any
            // input. The finally block checks that the list is still empty before the exception
            // leaves the test, which expects it.
            ProductButtonAction.addToCartHandler.invoke(null)
        } finally {
            assertEquals(emptyList<Inputs?>(), inputs)
        }
    }
}
