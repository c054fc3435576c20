/*
 * Receives the project created from a capture, runs the optional hook, then schedules
 * ApplyProjectAction; a value that is not a Project makes the cast throw.
 */
package app.configurator.capture

import app.function.Consumer
import com.talrerel.osmose.core.model.objects.runtime.Project

internal class CaptureResultCallback<T>(
    private val controller: ConfiguratorCapturesImpl,
    private val callback: (() -> Unit)?
) : Consumer<T> {
    override fun accept(t: T) {
        val project = t as Project
        callback?.invoke()
        controller.controllerOp(ApplyProjectAction(project))
    }
}
