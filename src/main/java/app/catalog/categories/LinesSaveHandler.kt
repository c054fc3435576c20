/*
 * Saves the capture lines from a finished line result against the current base capture. It then
 * opens the projects screen and, when the controller follows capture mode, switches to that
 * capture's associated 3D mode. Errors are logged rather than rethrown, and the loading indicator
 * is finished once the try block ends, whether or not it succeeded.
 */
package app.catalog.categories

import catalog.logs.CameraError
import app.catalog.exceptions.MaskCreationException
import app.analytics.ConfiguratorSettings
import app.analytics.ServiceLocator
import app.datalayer.AppSession
import app.cache.FunctionConsumer
import app.geometry.CaptureLines
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.functions.Consumer

class LinesSaveHandler(private val controller: ConfiguratorController) : Consumer<Any> {

    override fun accept(result: Any) {
        val results = result as FunctionConsumer.LineResults
        try {
            val capture = controller.controllerLauncher.owner.configuration.environment().currentBaseCapture()
            // Only an environment with a base capture can hold lines; otherwise an
            // IllegalStateException naming the environment type is logged and nothing is saved.
            if (capture.isPresent) {
                AppSession.captures().saveLines(capture.get(), CaptureLines(results.lines))
                ServiceLocator.ui().openScreen(
                        ConfiguratorSettings.PROJECTS
                )
                if (controller.followCaptureMode) {
                    controller.changeMode(capture.get().associated3dMode())
                }
            } else {
                ServiceLocator.logs()
                        .accept(
                                CameraError.ErrorFactory
                                        .create(
                                                IllegalStateException(
                                                        "Cannot save the lines for this environment type : "
                                                                + controller.controllerLauncher.owner.configuration.environment().type().name
                                                )
                                        )
                                        .camera
                )
            }
        } catch (ex: Exception) {
            // Any exception from saving, opening the screen or changing mode is reported as a mask
            // creation error, with the localized message and the original exception as its cause.
            ServiceLocator.logs().accept(
                    CameraError.ErrorFactory
                            .createDetailed(
                                    MaskCreationException(
                                            Model.instance().text(Strings.ERROR_MASK_CREATION),
                                            ex
                                    )
                            )
                            .camera
            )
        } finally {
            // Runs on success, on the logged missing-capture path and after a caught exception
            // alike.
            controller.loading.finish()
        }
    }
}
