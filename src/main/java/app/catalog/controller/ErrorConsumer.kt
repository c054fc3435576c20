/*
 * Turns an error from an RxJava stream into an app error through ErrorFactory. It replaces the
 * message with the generic error string and shows the resulting dialog on the holder owner's
 * context.
 */
package app.catalog.controller

import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

/**
 * Shows a generic error message for the received error.
 */
internal class ErrorConsumer<T>(private val holder: ProjectsHolder) : Consumer<T> {

    override fun accept(error: T) {

        val activity = holder.owner
                .context()

        // The cast requires T to be a Throwable; any other value throws ClassCastException.
        val appError = ErrorFactory.create(error as Throwable)

        appError.setMessage(
                AppUtils.getString(
                        holder.owner,
                        R.string.error_generic))

        activity.showError(appError.errorDialog)

    }

}
