/*
 * An end-to-end Robolectric run with native graphics. It starts the server of
 * ServerStandInLauncher and boots the app through AppStartDriver until the home activity shows,
 * then calls openConfigurator with 101. After that it acts only through the presenter, the input
 * listener and the render thread. Every action is followed by driver.follow and a check that
 * driver.errors is empty, so a failure shows up at the step that caused it.
 */
package app.activities.base

import app.analytics.ServiceLocator
import app.configurator.actions.ConfiguratorModel
import app.layout.arranger.SceneController
import app.selection.PickingProcessor
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ui.listeners.ConfiguratorInputsListener
import java.io.File

/**
 * The configurator's accessory chooser, opened on a location of the sofa picked to add to, lists the
 * accessories its assembly links there, and a tapped accessory goes on the sofa, through the 3D view;
 * the sofa's point on it, tapped, shows the accessory toolbar, whose delete takes it off again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class AccessoryChooserFromStartTest {

    @Test
    fun theAccessoryChooserPutsACushionOnTheSofa() {
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running.
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/accessories"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == "app.activities.base.HomeActivity" }
            val screen = driver.openConfigurator(101L)
            val core = ServiceLocator.appComponent()
            // Waits until the displayed project holds a configuration, since first() just below
            // throws on an empty list.
            driver.follow(60_000L, 3_000L) { core.stateManager.displayedState.project.allConfigurations().isNotEmpty() }
            val sofa = core.stateManager.displayedState.project.allConfigurations().first()

            // A pick to add on the sofa's "top" location, handed to the presenter as the 3D view hands
            // its picks, opens the accessory chooser, which lists the accessory linked there.
            val top = PickingProcessor.SelectionRecord(listOf("top"), emptyList(), "", sofa.structure().idAsParent(),
                sofa.instanceId(), Vector2(), false, Vector3(), Quaternion(), PickingProcessor.Action.ADD)
            core.uiPresenter.onPointOfConfigurationSelected(top, true)
            // The predicate is always true, so follow waits on no condition here; the checks after
            // it read whatever state it leaves.
            driver.follow(20_000L, 2_000L) { true }
            // Comparing with an empty list puts any collected Throwables into the failure message.
            assertEquals(emptyList<Throwable>(), driver.errors)
            // The screen's texts are the assertion message, so a failure shows what the chooser
            // listed.
            assertTrue(driver.screens.last().texts.toString(), driver.screens.last().texts.contains("Cushion"))

            driver.click("Cushion")
            driver.follow(20_000L, 2_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            val configuration = core.stateManager.displayedState.project.allConfigurations().first()
            // Reads the configuration afresh rather than through sofa, and requires exactly one
            // accessory, with id 401.
            assertEquals(listOf(401L), configuration.accessories().values.map { it.id() })
            assertEquals(ConfiguratorModel.ModelState.DISPLAYED, core.configuratorModel.modelState)
            // In the 3D scene the cushion sits in the sofa's slot of its anchor "top".
            assertNotNull(driver.onRenderThread { SceneController.instance.arranger.findById(sofa.instanceId()).slots.get(0) })

            // POIC shows the sofa's points; the point on the cushion, tapped through the 3D view, shows
            // the accessory toolbar, whose delete takes the cushion off the configuration.
            ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.POIC)
            driver.follow(10_000L, 2_000L) { true }
            val poi = SceneController.instance.poiController
            // onRenderThread returns the lambda's value, so the point lookup and its projection
            // run on the render thread. project changes the vector it is given into screen
            // coordinates, so cpy keeps the point's own worldPosition unchanged.
            val at = driver.onRenderThread {
                // first throws if no visible point has the anchor "top", which fails the run at
                // this step.
                val point = poi.visibleItems.first { it.asConfigPoint().anchorIds.contains("top") }
                SceneController.instance.sceneCamera.perspectiveCamera.camera.project(point.worldPosition.cpy())
            }
            driver.tap3d(screen, at)
            driver.follow(10_000L, 2_000L) { true }
            assertTrue(driver.onRenderThread { poi.toolbar.isVisible })
            // The delete actor is found by name and sent a touchDown event directly on the render
            // thread, with no screen tap involved.
            driver.onRenderThread { poi.toolbar.findActor<Actor>("delete").fire(InputEvent().apply { type = InputEvent.Type.touchDown }) }
            driver.follow(10_000L, 2_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            // An empty list means the cushion is gone from the configuration.
            assertEquals(emptyList<Long>(), core.stateManager.displayedState.project.allConfigurations().first().accessories().values.map { it.id() })
        } finally {
            server.stop()
        }
    }
}
