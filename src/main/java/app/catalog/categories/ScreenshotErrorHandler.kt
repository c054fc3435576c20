/*
 * Logs any error it receives as a detailed mask creation error carrying the localized message,
 * then finishes the controller's loading indicator. The received value is cast to Throwable, so
 * whatever T is declared as, each value passed in must be a Throwable at runtime.
 */
package app.catalog.categories

import catalog.logs.CameraError
import app.catalog.exceptions.MaskCreationException
import app.analytics.ServiceLocator
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.functions.Consumer

class ScreenshotErrorHandler<T>(private val controller: ConfiguratorControllerImpl) :
        Consumer<T> {
    override fun accept(e: T) {
        ServiceLocator.logs()
                .accept(
                        CameraError.ErrorFactory
                                .createDetailed(
                                        MaskCreationException(
                                                Model.instance().text(Strings.ERROR_MASK_CREATION),
                                                e as Throwable
                                        )
                                )
                                .camera
                )
        controller.loading.finish()
    }
}
