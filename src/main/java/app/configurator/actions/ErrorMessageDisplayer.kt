/*
 * Reports the throwable to the logs as a camera error whose message is the model's text for the
 * referenced key.
 */
package app.configurator.actions

import app.catalog.categories.AppComponent
import app.controller.Controllers
import catalog.logs.CameraError
import catalog.logs.LogsCallback
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import kotlin.jvm.internal.Ref

internal class ErrorMessageDisplayer(private val throwable: Throwable, private val messageKey: Ref.ObjectRef<Strings>) : (AppComponent) -> Unit {

    override fun invoke(appComponent: AppComponent) {
        val logs: LogsCallback = Controllers.logs()
        val error = CameraError.ErrorFactory.create(throwable)
        // The key is read at invoke time, so a value set after construction is the one used.
        error.setMessage(Model.instance().text(messageKey.element))
        logs.accept(error.camera)
    }
}
