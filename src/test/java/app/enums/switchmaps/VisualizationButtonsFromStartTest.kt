package app.enums.switchmaps

import app.analytics.ServiceLocator
import app.enums.switchmaps.ButtonsManager.Buttons
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The configurator's button bar, tapped as a user taps it: menus open on their children, one at a time. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class VisualizationButtonsFromStartTest {

    @Test
    fun menusOpenOnTheirChildrenOneAtATimeAndAChildSendsItsInput() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/buttons"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == "app.activities.base.HomeActivity" }
            val screen = driver.openConfigurator(101L)
            val core = ServiceLocator.appComponent()
            driver.follow(60_000L, 2_000L) { core.stateManager.displayedState.project.allConfigurations().isNotEmpty() }
            val main = screen.supportFragmentManager.findFragmentByTag("MainVisualizationFragmentTag") as VisualizationMainFragment
            lateinit var view: VisualizationMainView
            main.withView { view = it }
            val groups = view.buttonsManager.buttonGroups

            // A closed menu shows only its own button; a tap opens it on its children.
            assertNull(view.getButtonView(Buttons.CART))
            view.getButtonView(Buttons.MENU_END_ACTIONS)!!.performClick()
            driver.follow(5_000L, 500L) { true }
            assertTrue(groups[Buttons.MENU_END_ACTIONS]!!.opened)
            // Opening another menu closes the first one.
            view.getButtonView(Buttons.MENU_GENERAL)!!.performClick()
            driver.follow(5_000L, 500L) { true }
            assertFalse(groups[Buttons.MENU_END_ACTIONS]!!.opened)
            assertTrue(groups[Buttons.MENU_GENERAL]!!.opened)

            // A child sends its input: the cart button opens the recap.
            view.getButtonView(Buttons.MENU_END_ACTIONS)!!.performClick()
            driver.follow(5_000L, 500L) { true }
            view.getButtonView(Buttons.CART)!!.performClick()
            driver.follow(10_000L, 2_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(driver.screens.last().texts.toString(), driver.screens.last().texts.contains("Add to cart"))
        } finally {
            server.stop()
        }
    }
}
