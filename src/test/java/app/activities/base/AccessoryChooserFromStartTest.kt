package app.activities.base

import app.analytics.ServiceLocator
import app.configurator.actions.ConfiguratorModel
import app.layout.arranger.SceneController
import app.scene.objects.SceneItem
import app.selection.PickingProcessor
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The configurator's accessory chooser, opened on a location of the sofa picked to add to, lists the
 * accessories its assembly links there, and a tapped accessory goes on the sofa, through the 3D view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class AccessoryChooserFromStartTest {

    @Test
    fun theAccessoryChooserPutsACushionOnTheSofa() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/accessories"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == "app.activities.base.HomeActivity" }
            driver.openConfigurator(101L)
            val core = ServiceLocator.appComponent()
            driver.follow(60_000L, 3_000L) { core.stateManager.displayedState.project.allConfigurations().isNotEmpty() }
            val sofa = core.stateManager.displayedState.project.allConfigurations().first()

            // A pick to add on the sofa's "top" location, handed to the presenter as the 3D view hands
            // its picks, opens the accessory chooser, which lists the accessory linked there.
            val top = PickingProcessor.SelectionRecord(listOf("top"), emptyList(), "", sofa.structure().idAsParent(),
                sofa.instanceId(), Vector2(), false, Vector3(), Quaternion(), PickingProcessor.Action.ADD)
            core.uiPresenter.onPointOfConfigurationSelected(top, true)
            driver.follow(20_000L, 2_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(driver.screens.last().texts.toString(), driver.screens.last().texts.contains("Cushion"))

            driver.click("Cushion")
            driver.follow(20_000L, 2_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            val configuration = core.stateManager.displayedState.project.allConfigurations().first()
            assertEquals(listOf(401L), configuration.accessories().values.map { it.id() })
            assertEquals(ConfiguratorModel.ModelState.DISPLAYED, core.configuratorModel.modelState)
            // In the 3D scene the cushion sits in the sofa's slot of its anchor "top".
            val slot = CountDownLatch(1).let { done ->
                var item: SceneItem? = null
                Gdx.app.postRunnable {
                    item = SceneController.instance.sceneState.findById(sofa.instanceId()).slots.get(0)
                    done.countDown()
                }
                assertTrue(done.await(30, TimeUnit.SECONDS))
                item
            }
            assertNotNull(slot)
        } finally {
            server.stop()
        }
    }
}
