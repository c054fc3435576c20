package app.activities.base

import app.analytics.ServiceLocator
import app.enums.switchmaps.ButtonsManager
import app.enums.switchmaps.Visualization3DFragment
import app.layout.arranger.SceneController
import app.settings.ApiComponent
import com.badlogic.gdx.math.Rectangle
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.android.maga.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The configurator screen opened as the app opens it for a furniture: the datasheet's and the
 * catalog's "display in 3D" buttons end in the configurator opener with the furniture's default
 * configuration.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class ConfiguratorFromStartTest {

    @Test
    fun theOpenerShowsTheFurnitureInTheConfiguratorScreen() {
        // The server starts before the driver so the app's first requests are answered, and the
        // finally block stops it even when an assertion fails.
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/configurator"))
            // The predicate compares class names, so the test needs no reference to the home
            // activity's class.
            driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
            // Comparing with an empty list puts every collected throwable in the failure message,
            // where a bare isEmpty check would show none.
            assertEquals(emptyList<Throwable>(), driver.errors)
            // The datasheet's "display in 3D" button ends in the opener with the furniture's
            // default configuration, in a clean load (CatalogControllerImpl outside the 3D view).
            val screen = driver.openConfigurator(SOFA)
            assertEquals(emptyList<Throwable>(), driver.errors)
            // The configurator screen hosts its 3D view, started.
            val main = screen.supportFragmentManager.findFragmentByTag("MainVisualizationFragmentTag") as VisualizationMainFragment
            val view3d = main.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)
            assertTrue(view3d is Visualization3DFragment && view3d.isStarted)
            // Its core displays the sofa: its model loaded in the 3D view.
            val core = ServiceLocator.appComponent()
            assertTrue(core.started)
            // The model loads while the app runs, so the test keeps driving it until the displayed
            // project has a configuration before reading that project.
            driver.follow(60_000L, 3_000L) { core.stateManager.displayedState.project.allConfigurations().isNotEmpty() }
            val shown = core.stateManager.displayedState.project.allConfigurations()
            // Exactly one configuration is shown, and its furniture is SOFA; a second
            // configuration or another furniture changes the list and fails.
            assertEquals(listOf(SOFA), shown.map { it.furniture().id() })
            // Its points of interest frame in the parts of the screen the configurator leaves to the
            // 3D view: a focused group beside the part chooser, another point above the info popup.
            val (plain, poic, poii) = List(3) { Rectangle() }
            ApiComponent.getInstance().fillAvailableViewPort(plain, poic, poii)
            val poi = SceneController.instance.poiController
            // The controller's bounds must equal the filled rectangles in a crossed order: focus
            // from the second, visible from the third, default from the first.
            assertEquals(listOf(poic, poii, plain), listOf(poi.focusBounds, poi.visibleBounds, poi.defaultBounds))
            // A zero area would mean no room is left for the 3D view, and the equality above would
            // also hold if every rectangle stayed empty.
            assertTrue(plain.area() > 0f)

            // The end-actions menu's cart button opens the recap of the sofa: its furniture row laid
            // out, its total and add-to-cart button. One menu is open at a time: the end-actions
            // menu closes the general one.
            for (button in listOf("MENU_GENERAL", "MENU_END_ACTIONS", "CART")) {
                // Each button is looked up again among the views that are shown, because opening a
                // menu changes which buttons are visible; first throws if none matches.
                driver.views(screen.window.decorView).first { it.contentDescription == button && it.isShown }.performClick()
                // The predicate is already true, so this step gives the click's effects a chance
                // to be processed before the next lookup.
                driver.follow(10_000L, 2_000L) { true }
            }
            assertEquals(emptyList<Throwable>(), driver.errors)
            // The general menu's group must be closed once the end-actions menu has opened, since
            // only one menu is open at a time.
            main.withView { assertFalse(it.buttonsManager.buttonGroups[ButtonsManager.Buttons.MENU_GENERAL]!!.opened) }
            // Reads the texts captured from the last screen after the cart button was clicked.
            val texts = driver.screens.last().texts
            // The texts are used as the failure message, so a failure shows what the screen held.
            assertTrue(texts.toString(), texts.containsAll(listOf("Selection", "Ref. SOF-3", "EUR 899.00", "Add to cart")))

            // Its add-to-cart button puts the sofa in the cart, and the cart shows it.
            driver.click("Add to cart")
            // Passes only once the current activity is the cart screen.
            driver.follow(60_000L, 2_000L) { it is com.talrerel.osmose.android.activities.CartActivity }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(driver.screens.last().texts.toString(), driver.screens.last().texts.contains("Three-seat sofa"))
        } finally {
            server.stop()
        }
    }

    /**
     * The home activity's class name, and the id of the furniture that is opened and must come
     * back as the only configuration.
     */
    companion object {
        private const val HOME = "app.activities.base.HomeActivity"
        private const val SOFA = 101L
    }
}
