/*
 * Runs the configurator's core, an AppComponent made on the Robolectric application, with no
 * screen. It drives photo editing through the input listener, as the editing buttons do.
 * displayCapture makes the displayed project a user capture with a real photo file and switches to
 * the capture's own mode. The tests then check the 3D mode and the eraser's capture after each
 * input.
 */
package app.configurator.capture

import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ui.listeners.ConfiguratorInputsListener.Inputs
import java.io.File

/**
 * Job: photo editing. The editing buttons send their inputs to ServiceLocator.inputListener(), the
 * configurator's core, which hands them to the eraser and the line editor working on the capture
 * of the displayed project.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoEditingInputsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own core, which tearDown
     * destroys.
     */
    private val core = AppComponent(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        core.destroy()
    }

    /** The displayed project is a user capture: its photo shown in the capture's own mode. */
    private fun displayCapture(): UserCapture {
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "capture.jpg")
        // A real 2 × 2 JPEG is written with the JVM's ImageIO, so the capture's photo path points
        // to an existing file.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo)
        val capture = UserCapture(7L, Optional.absent())
        capture.setOriginalPhoto(Optional.of(photo.path))
        val environment = core.stateManager.displayedState.project.environment()
        environment.setType(EnvironmentType.USER_CAPTURE)
        environment.userCaptures().add(capture)
        core.setMode(capture.associated3dMode())
        return capture
    }

    @Test
    fun theEraserEditsACopyOfTheCaptureAndCancelGoesBackToTheCaptureMode() {
        val capture = displayCapture()
        val eraser = (core.captures as ConfiguratorCapturesImpl).eraser

        ServiceLocator.inputListener().onInput(Inputs.ERASER_FIX_BEGIN)
        assertEquals(Mode3d.ERASER, core.stateManager.mode3d)
        assertTrue(eraser.capture.isPresent)
        assertNotSame(capture, eraser.capture.get())

        ServiceLocator.inputListener().onInput(Inputs.ERASER_FIX_CANCEL)
        // Cancel leaves ERASER for FREEZE, the mode displayCapture set from the capture, and the
        // eraser keeps no capture.
        assertEquals(Mode3d.FREEZE, core.stateManager.mode3d)
        assertFalse(eraser.capture.isPresent)
    }

    @Test
    fun theLineEditorOpensOnACaptureWithAPhotoOnly() {
        ServiceLocator.inputListener().onInput(Inputs.LINE_EDITOR_BEGIN)
        // With no capture displayed, the input leaves the mode at VIEWER.
        assertEquals(Mode3d.VIEWER, core.stateManager.mode3d)

        displayCapture()
        ServiceLocator.inputListener().onInput(Inputs.LINE_EDITOR_BEGIN)
        assertEquals(Mode3d.LINE_EDITOR, core.stateManager.mode3d)
    }
}
