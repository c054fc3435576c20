/*
 * Drives the app from its start, with the server of ServerStandInLauncher running, and opens the
 * configurator on the sofa. It then walks a white page capture through its steps by calling the
 * core directly: a picture saved as the camera screen would save it, the editor's state set on the
 * capture draft holder, and the validate input. It reads the saved project back from DataLayer and
 * checks its environment type, capture, photo file and furniture. Finally it checks that deleting
 * the photo drops the project from the list. The server is stopped in all cases.
 */
package app.configurator.capture

import app.analytics.ServiceLocator
import app.datalayer.DataLayer
import app.geometry.FloatPoint
import app.geometry.IntPoint
import app.geometry.Layer
import app.geometry.Vector32
import app.signin.SignIn
import com.google.common.base.Optional
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.drafts.WhitePagePoints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ui.listeners.ConfiguratorInputsListener
import java.io.File

/**
 * Job: photo captures. The white page camera's picture opens in the white page editor over the
 * configured sofa; validated, the editor's capture becomes a new project that keeps it as its white
 * page capture, stored with its photo among the user captures.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class WhitePageCaptureFromStartTest {

    @Test
    fun aValidatedWhitePageCaptureIsSavedAsAProjectWithItsCapture() {
        val server = ServerStandInLauncher.start()
        try {
            SignIn.roles = setOf(SignIn.Role.COMMERCIAL)
            val driver = AppStartDriver(File("target/screenshots/white-page"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
            driver.openConfigurator(SOFA)
            val core = ServiceLocator.appComponent()
            driver.follow(60_000L, 2_000L) { core.stateManager.displayedState.project.allConfigurations().isNotEmpty() }

            // The camera screen hands its picture to the white page, which opens it in the editor.
            val photo = File(RuntimeEnvironment.getApplication().filesDir, "page.jpg")
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo)
            // The picture is 4 × 3, the same size as the IntPoint passed with it.
            core.inputMultiplexer.whitepage.savePicture(photo, IntPoint(4, 3), FloatPoint(2f, 2f), FloatPoint(4f, 4f))
            val draft = core.inputMultiplexer.captureDraftHolder
            // The test waits until the editor mode is on and the draft holds the white page, then
            // checks that the page's main photo is the saved file.
            driver.follow(30_000L, 1_000L) { core.stateManager.mode3d == Mode3d.WHITEPAGE_EDITOR && draft.whitePage != null }
            assertEquals(photo.path, draft.whitePage!!.mainPhoto().get())

            // The page's corners as the editor leaves them, and the capture built from the draft.
            draft.lastEditedPoints = Optional.of(WhitePagePoints())
            // The capture to save is built from the same draft under the detected page name
            // "page", which the saved capture must report back.
            draft.captureToSave = Optional.of(WhitePageCapture.from(
                PhotoCaptureBuilder<Layer>(draft, "page", Vector32(0f, 1f, 2f), Vector32(0f, 0f, -1f), Vector32(0f, 1f, 0f))))
            // The editor's validate button.
            ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_VALIDATE)
            val projects = DataLayer.projects()
            // This is a function rather than a value, so each call queries the stored projects
            // again, as the waits and the final check need.
            val saved = { projects.getProjects(true, Optional.absent()).toList().blockingGet() }
            driver.follow(30_000L, 1_000L) { saved().isNotEmpty() }
            assertEquals(emptyList<Throwable>(), driver.errors)

            // single() also checks that validating saved exactly one project.
            val project = projects.getFilledProjectNow(saved().single().id())!!
            assertEquals(EnvironmentType.WHITEPAGE_CAPTURE, project.environment().type())
            val capture = project.environment().whitePageCaptures().capture().get()
            assertEquals("page", capture.detectedPage())
            // A sensor twice the focal length sees 90 degrees.
            assertEquals(90f, capture.fov, 0.01f)
            assertTrue(File(capture.originalPhoto.get()).isFile)
            // The saved project keeps the displayed project's configurations, here only the sofa.
            assertEquals(listOf(SOFA), project.allConfigurations().map { it.furniture().id() })

            // Once its photo is gone from the storage, the project is left out of the projects
            // list, which still loads.
            File(capture.originalPhoto.get()).delete()
            assertEquals(emptyList<Project>(), saved())
        } finally {
            server.stop()
        }
    }

    companion object {
        /**
         * HOME is the activity class name the start must reach, and SOFA is the furniture id
         * opened in the configurator and expected in the saved project.
         */
        private const val HOME = "app.activities.base.HomeActivity"
        private const val SOFA = 101L
    }
}
