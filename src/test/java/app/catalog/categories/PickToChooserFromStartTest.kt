/*
 * Drives the whole app from its start up to the configurator opened with id 101, while the server
 * of ServerStandInLauncher runs, then taps the 3D view where the first visible point of
 * configuration is drawn. The test waits until the displayed project has a configuration before it
 * sends the POIC input. It then projects that point to screen coordinates and taps there. It
 * checks that no toolbox is shown before the tap, that the configuration toolbox is shown after
 * it, and that the driver recorded no errors; the server is stopped whatever the outcome.
 */
package app.catalog.categories

import app.analytics.ServiceLocator
import app.cart.configurator.ConfiguratorUi
import app.layout.arranger.SceneController
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import org.junit.Assert.assertEquals
import ui.listeners.ConfiguratorInputsListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * A point of configuration of the sofa, tapped in the configurator's 3D view, opens the part
 * chooser for it: the pick reaches the configurator through ItemSelectionConsumer.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class PickToChooserFromStartTest {

    @Test
    fun aTappedPointOfTheSofaOpensThePartChooser() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/pick"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == "app.activities.base.HomeActivity" }
            val screen = driver.openConfigurator(101L)
            val core = ServiceLocator.appComponent()
            driver.follow(60_000L, 3_000L) { core.stateManager.displayedState.project.allConfigurations().isNotEmpty() }
            // The POIC button shows the sofa's points of configuration, then one is tapped.
            ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.POIC)
            // The condition is always true, so this step waits on nothing in the app's state.
            driver.follow(10_000L, 2_000L) { true }
            assertEquals(ConfiguratorUi.Toolbox.NO_TOOLBOX, core.uiPresenter.currentToolbox)
            val poi = SceneController.instance.poiController
            val at = driver.onRenderThread {
                val camera = SceneController.instance.sceneCamera.perspectiveCamera.camera
                // Camera.project overwrites the vector it is given with screen coordinates, hence
                // the copy, which leaves the point's own world position untouched.
                camera.project(poi.visibleItems.first().worldPosition.cpy())
            }
            driver.tap3d(screen, at)
            driver.follow(10_000L, 2_000L) { true }

            assertEquals(emptyList<Throwable>(), driver.errors)
            assertEquals(ConfiguratorUi.Toolbox.CONFIGURATION, core.uiPresenter.currentToolbox)
        } finally {
            server.stop()
        }
    }
}
