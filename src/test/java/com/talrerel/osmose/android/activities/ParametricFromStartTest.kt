/*
 * Follows the Kitchen's fitted-cabinets category through its two parametric steps, the niche's
 * dimensions and then the doors count, to the furniture it offers, its datasheet and its
 * configuration in the 3D configurator. Values are typed key by key through type, so the inputs
 * receive them as a user's keystrokes. Taps go through performClick on each step's validate
 * button. The test ends by reading the displayed project from ServiceLocator and checking the
 * scene through the driver's render thread.
 */
package com.talrerel.osmose.android.activities

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import app.activities.base.AbstractVisualizationActivity
import app.analytics.ServiceLocator
import app.layout.arranger.SceneController
import app.model.loader.scene.SceneModel
import com.talrerel.osmose.android.AppStartDriver.Companion.fragments
import com.talrerel.osmose.android.AppStartDriver.Companion.openCatalogsFromTheDrawer
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.DecimalEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The Kitchen's parametric steps, as a new user takes them, to a furniture's datasheet and its
 * configurator. A class of its own, since the configurator's core is made once a JVM and
 * CatalogScreensFromStartTest's coffee table already opens it there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ParametricFromStartTest {

    /**
     * A category with a parametric entry point asks the dimensions of the niche first: a width out
     * of the catalog's range (600 - 3000 mm) shows its error and keeps the step; a niche 1650 mm
     * wide is offered 3 to 5 doors (300 - 600 mm each), and a count leads to the category's
     * furniture, whose datasheet shows its price and "Display in 3d": the configurator shows it,
     * its configuration carrying the niche's dimensions and doors count, its model in the 3D scene.
     */
    @Test
    fun aParametricCategoryAsksTheDimensionsOfTheNicheThenShowsItsFurnitureIn3d() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = openCatalogsFromTheDrawer("catalog-parametric")
            for (text in listOf("Kitchen", "Fitted cabinets")) {
                driver.click(text)
                driver.follow(20_000L, 1_000L) { true }
            }
            assertEquals(emptyList<Throwable>(), driver.errors)
            val activity = driver.current as CatalogActivity
            val dimensions = fragments(activity).filterIsInstance<CatalogParametricDimensionsFragment>().single()
            // Height, width and depth, in the order the step shows them
            val (height, width, depth) = driver.views(dimensions.view!!).filterIsInstance<DecimalEditText>()
            type(height, "2400")
            // 500 mm is below the 600 mm minimum, so validating must keep the step and mark the
            // width as invalid.
            type(width, "500")
            type(depth, "600")
            dimensions.view!!.findViewById<View>(R.id.fragment_parametric_validate).performClick()
            driver.follow(10_000L, 500L) { true }
            // No count step may have been added, because the invalid width kept the dimensions
            // step.
            assertTrue(fragments(activity).none { it is CatalogParametricItemCountFragment })
            // The second TextInputLayout wraps the width, matching the height, width, depth order.
            val widthLayout = driver.views(dimensions.view!!).filterIsInstance<TextInputLayout>()[1]
            assertEquals(activity.getString(R.string.sentence_invalid_width), widthLayout.error?.toString())

            // Only the width is retyped; the height of 2400 and the depth of 600 stay.
            type(width, "1650")
            dimensions.view!!.findViewById<View>(R.id.fragment_parametric_validate).performClick()
            driver.follow(20_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            val count = fragments(activity).filterIsInstance<CatalogParametricItemCountFragment>().single()
            val buttons = driver.views(count.view!!.findViewById(R.id.fragment_parametric_itemcount_grid)).filterIsInstance<Button>()
            // With doors of 300 to 600 mm, a 1650 mm niche takes at least 3 (1650 / 600 = 2.75)
            // and at most 5 (1650 / 300 = 5.5).
            assertEquals(listOf("3", "4", "5"), buttons.map { it.text.toString() })
            // The third button is 5, which is later read back as doorPanelCount.
            buttons[2].performClick()
            count.view!!.findViewById<View>(R.id.fragment_parametric_validate).performClick()
            driver.follow(20_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            // The count leads to the category's furniture, this cabinet among it.
            assertTrue(driver.screens.last().texts.toString(), driver.screens.last().texts.contains("Fitted base cabinet 90"))

            driver.click("Fitted base cabinet 90")
            driver.follow(20_000L, 1_000L) { true }
            // Its datasheet opens with the first-time help, closed as a user does
            driver.click(activity.getString(R.string.close))
            driver.follow(10_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(fragments(activity).any { it is DatasheetFragment })
            val datasheet = driver.screens.last().texts
            assertTrue(datasheet.toString(), datasheet.containsAll(listOf("EUR 329.00", activity.getString(R.string.display_in_3d))))

            driver.reportGlEs3()
            driver.click(activity.getString(R.string.display_in_3d))
            driver.follow(60_000L, 3_000L) {
                it is AbstractVisualizationActivity && ServiceLocator.appComponent().stateManager.displayedState.project.allConfigurations().isNotEmpty()
            }
            assertEquals(emptyList<Throwable>(), driver.errors)
            val shown = ServiceLocator.appComponent().stateManager.displayedState.project.allConfigurations().single()
            // 202 is the cabinet's id, and it must be the only configuration shown.
            assertEquals(202L, shown.furniture().id())
            val niche = shown.parametricInformation()
            // The niche typed earlier, 2400 high, 1650 wide and 600 deep, is carried as floats in
            // the same millimetres.
            assertEquals(listOf(2400f, 1650f, 600f), listOf(niche.height, niche.width, niche.depth))
            assertEquals(5, niche.doorPanelCount)
            // A node named cabinet must exist in the model found by the configuration's instance
            // id.
            assertNotNull(driver.onRenderThread {
                (SceneController.instance.arranger.findById(shown.instanceId()).mainObj.modelInstance as SceneModel).instance.getNode("cabinet")
            })
        } finally {
            server.stop()
        }
    }

    /** Replaces the text of [input] as a user does: the text selected, then [digits] typed key by key. */
    private fun type(input: EditText, digits: String) {
        // Focusing first makes the key events reach this input. selectAll then makes the first
        // digit replace the old text instead of appending to it.
        input.requestFocus()
        input.selectAll()
        for (digit in digits) {
            // Digit key codes are consecutive, so '5' - '0' = 5 gives KEYCODE_5; digits must hold
            // only the characters 0 to 9.
            val code = KeyEvent.KEYCODE_0 + (digit - '0')
            // Each digit is sent as a down event and then an up event, as a key press sends them.
            input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
    }
}
