/*
 * Handles the eraser step of a capture by copying the displayed base capture into the controller's
 * capture slot on begin. Later inputs reapply, cancel, reset or save it, and each one runs against
 * the ConfiguratorContext through controllerOp. processImage turns the capture's line path into
 * separate start and end coordinate arrays, one pair of consecutive points per segment. It also
 * flattens the camera position, direction and up vectors into float arrays and returns true.
 */
package app.configurator.capture

import app.catalog.categories.ConfiguratorContext
import app.catalog.categories.ConfiguratorController.SavedStateKeys
import app.draw.canvas.path.PathController
import com.badlogic.gdx.math.Vector2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput

class EraserController : CaptureEffectController() {
    /**
     * Restores the 3D mode tied to the held capture; with no capture held, the current mode is
     * left unchanged.
     */
    override fun cancelEffect() {
        controllerOp { host: ConfiguratorContext ->
            if (capture.isPresent) {
                host.setMode(capture.get().associated3dMode())
            }
        }
    }

    override fun getMode(): Mode3d {
        return Mode3d.ERASER
    }

    override fun getStateKey(): SavedStateKeys {
        return SavedStateKeys.ERASER_CAPTURE
    }

    override fun getTempFileKey(): SavedStateKeys {
        return SavedStateKeys.ERASER_RESET_CAPTURE
    }

    /**
     * Saves through controllerOp and reports true whatever the save does.
     */
    fun resetCapture(): Boolean {
        controllerOp { ctx: ConfiguratorContext ->
            save(ctx)
        }
        return true
    }

    override fun applyEffect(input: ConfiguratorInput): Boolean {
        controllerOp { ctx: ConfiguratorContext ->
            when (input) {
                ConfiguratorInput.ERASER_FIX_APPLY -> startNativeProcessing()
                // The mode switches to ERASER first; if the project has no base capture, that mode
                // change is the only effect.
                ConfiguratorInput.ERASER_FIX_BEGIN -> {
                    ctx.setMode(Mode3d.ERASER)
                    var maybeCapture = ctx.stateManager.displayedState.project.environment().currentBaseCapture()
                    if (maybeCapture.isPresent) {
                        val baseCapture = maybeCapture.get()
                        // The old capture is cleared before the copy is stored, so nothing from an
                        // earlier session remains.
                        clearCapture()
                        capture = Optional.of(baseCapture.copy())
                        reapply(ctx)
                    }
                }
                ConfiguratorInput.ERASER_FIX_CANCEL -> {
                    // cancelEffect must run before clearCapture because it reads the held capture
                    // to pick the mode to return to; clearing first would leave the mode on
                    // ERASER.
                    cancelEffect()
                    clearCapture()
                    reapply(ctx)
                }
                ConfiguratorInput.ERASER_FIX_RESET -> {
                    shouldReset = true
                    // The temporary file is deleted and marked absent so a later reapply cannot
                    // reuse it.
                    if (temporaryFile.isPresent) {
                        temporaryFile.get().delete()
                        temporaryFile = Optional.absent()
                    }
                    reapply(ctx)
                }
                ConfiguratorInput.ERASER_FIX_VALIDATE -> save(ctx)
                else -> {}
            }
        }
        // Every input reports true, including inputs that fall into the empty else branch.
        return true
    }

    override fun processImage(inputFile: String, outputFile: String, capture: BaseCapture): Boolean {
        // A capture without lines gives an empty point list.
        val points = if (capture.lines().isPresent)
            PathController.parse(
                capture.lines().get()
            )
        else
            emptyList<Vector2>()
        // Each segment takes two consecutive points, so an odd trailing point is dropped: 5 points
        // give xCount 2, and segments (0,1) and (2,3).
        val xCount = points.size / 2
        val startPointsX = IntArray(xCount)
        val endPointsX = IntArray(xCount)
        val startPointsY = IntArray(xCount)
        val endPointsY = IntArray(xCount)
        // Stopping at size - 1 keeps i + 1 in range; for an empty list, length is -1 and the loop
        // does not run.
        val length = points.size - 1
        run {
            var i = 0
            while (i < length) {
                val start = points[i]
                val end = points[i + 1]
                val j = i / 2
                // toInt truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
                startPointsX[j] = start.x.toInt()
                startPointsY[j] = start.y.toInt()
                endPointsX[j] = end.x.toInt()
                endPointsY[j] = end.y.toInt()
                i += 2
            }
        }
        // Each camera vector is stored as an x, y, z float array.
        val position = capture.cameraPosition
        val pos = floatArrayOf(
            position.x,
            position.y,
            position.z
        )
        val direction = capture.cameraDirection
        val dir =
            floatArrayOf(
                direction.x,
                direction.y,
                direction.z
            )
        val up = capture.cameraUp
        val upArray =
            floatArrayOf(
                up.x,
                up.y,
                up.z
            )
        return true
    }
}
