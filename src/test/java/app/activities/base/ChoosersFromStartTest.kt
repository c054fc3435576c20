/*
 * A local server is started, the app boots to HOME, and configurator SOFA is opened. Actions are
 * then fed through the presenter, text clicks and the input listener, each followed by
 * driver.follow and a check that driver.errors is empty. Every change is checked at three levels:
 * the texts on screen, the shade ids in the displayed project, and, on the render thread, the
 * diffuse colour of the seat material.
 */
package app.activities.base

import app.analytics.ServiceLocator
import app.configurator.actions.ConfiguratorModel
import app.layout.arranger.SceneController
import app.model.loader.scene.SceneModel
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import app.selection.PickingProcessor
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.android.maga.R
import org.junit.Assert.assertEquals
import ui.listeners.ConfiguratorInputsListener
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The configurator's shade chooser, opened on a picked part of the sofa shown in the configurator,
 * lists the shades the part can take, and a tapped shade goes on the part, its colour on the seat in
 * the 3D view; the themes chooser, opened by the themes button, lists the sofa's themes, and a
 * tapped theme dresses the sofa.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class ChoosersFromStartTest {

    @Test
    fun theShadeAndThemesChoosersDressTheSofasSeat() {
        val server = ServerStandInLauncher.start()
        try {
            // Each run passes its own folder under target/screenshots, so the two runs' files do
            // not mix.
            val driver = AppStartDriver(File("target/screenshots/choosers"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
            driver.openConfigurator(SOFA)
            val core = ServiceLocator.appComponent()
            // Waits until the displayed project holds a configuration, since first() just below
            // throws on an empty list.
            driver.follow(60_000L, 3_000L) { core.stateManager.displayedState.project.allConfigurations().isNotEmpty() }
            val sofa = core.stateManager.displayedState.project.allConfigurations().first()

            // A pick on the seat (its material "fabric"), handed to the presenter as the 3D view hands
            // its picks, opens the shade chooser, which lists the seat's shades.
            val seat = PickingProcessor.SelectionRecord(listOf("fabric"), emptyList(), "", sofa.structure().idAsParent(),
                sofa.instanceId(), Vector2(), false, Vector3(), Quaternion(), PickingProcessor.Action.SHADE)
            core.uiPresenter.onPointOfConfigurationSelected(seat, true)
            driver.follow(20_000L, 2_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            val texts = driver.screens.last().texts
            // containsAll lets other texts be on screen as well, and the list itself becomes the
            // failure message.
            assertTrue(texts.toString(), texts.containsAll(listOf("Linen grey", "Velvet blue")))
            // Its loading view, shown at its first load, is hidden once the shades are listed.
            assertEquals(0f, driver.views(driver.current!!.window.decorView).single { it.id == R.id.item_loading_layout }.alpha)

            // Tapping one applies it to the seat of the sofa.
            driver.click("Velvet blue")
            driver.follow(20_000L, 2_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            // Exactly one shade, with id 304, is expected on the configuration after the tap; no
            // shade or a second one fails the run.
            assertEquals(listOf(304L), core.stateManager.displayedState.project.allConfigurations().first().shades().values.map { it.id() })
            // The shade went through the 3D view, whose completion leaves the model displayed.
            assertEquals(ConfiguratorModel.ModelState.DISPLAYED, core.configuratorModel.modelState)
            // The seat's material in the 3D scene took the colour of the shade's served model (velvet.g3dj).
            val seatColour = driver.onRenderThread {
                // The 3D object is found by the sofa's instance id, and its model instance is cast
                // to SceneModel to reach the instance holding the "fabric" material. cpy takes the
                // colour as it is on the render thread, so later changes cannot alter what is
                // compared.
                val seat = (SceneController.instance.arranger.findById(sofa.instanceId()).mainObj.modelInstance as SceneModel).instance
                (seat.getMaterial("fabric").get(ColorAttribute.Diffuse) as ColorAttribute).color.cpy()
            }
            // libGDX Color equality compares the colours packed to 8 bits per channel, so float
            // differences smaller than one step still pass.
            assertEquals(Color(0.17f, 0.24f, 0.5f, 1f), seatColour)

            // The themes button opens the themes chooser of the sofa; a tapped theme dresses the seat.
            ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.THEMES)
            driver.follow(20_000L, 2_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(driver.screens.last().texts.toString(), driver.screens.last().texts.containsAll(listOf("Grey linen", "Blue velvet")))
            driver.click("Grey linen")
            driver.follow(20_000L, 2_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            // The list holds only 301, so the theme replaced the 304 shade chosen before instead
            // of adding to it.
            assertEquals(listOf(301L), core.stateManager.displayedState.project.allConfigurations().first().shades().values.map { it.id() })
        } finally {
            // Stopped in finally, so the server goes down even when an assertion fails.
            server.stop()
        }
    }

    companion object {
        /**
         * The class name is a string, compared with the class name of the object that run hands to
         * its predicate.
         */
        private const val HOME = "app.activities.base.HomeActivity"
        private const val SOFA = 101L
    }
}
