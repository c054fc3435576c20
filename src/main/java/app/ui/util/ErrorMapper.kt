/*
 * Turns any Throwable into the user-facing error event. The event is first built from the error by
 * CameraError.ErrorFactory. It is then adjusted according to the error's type: the method may call
 * reset on it, may switch off its skip button, and sets a localized message from string resources.
 * Finally its camera property is returned. The method holds no state, so each call depends only on
 * the error and the Context it is given.
 */
package app.ui.util

import android.content.Context
import catalog.logs.CameraError
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import errors.CauseException
import errors.CodedException
import errors.FailureException
import errors.ForbiddenException
import errors.LoginException
import errors.MissingDataException
import errors.NotEnoughSpaceException
import java.net.UnknownHostException

object ErrorMapper {
    /**
     * The when takes the first branch whose type matches, in written order, so an error matching
     * several of these types gets the earlier branch's handling. Most branches call reset before
     * setMessage, but retryable CodedException, CauseException and the fallback branch leave the
     * factory's event unreset.
     */
    fun mapError(error: Throwable, context: Context): CameraError.SplashScreenEvent {
        val event = CameraError.ErrorFactory.create(error)
        when (error) {
            is CodedException -> {
                val message = when {
                    // A retryable coded error keeps the event as the factory built it and only
                    // swaps the message. A non-retryable one is reset, has skipButton turned off,
                    // and passes its code as the format argument of the message string.
                    error.retryable -> AppUtils.getString(context, R.string.sentence_error_cache)
                    else -> {
                        event.reset()
                        event.camera.skipButton = false
                        AppUtils.getString(context, R.string.sentence_auto_retry, error.code)
                    }
                }
                event.setMessage(message)
            }
            is BadVersionException -> {
                // This branch only resets the event and sets no message, so the event keeps
                // whatever message the factory gave it.
                event.reset()
            }
            is MissingDataException -> {
                event.reset()
                event.setMessage(AppUtils.getString(context, R.string.error_server))
            }
            is ForbiddenException -> {
                event.reset()
                event.setMessage(AppUtils.getString(context, R.string.sentence_error_403))
            }
            is FailureException, is UnknownHostException -> {
                event.reset()
                event.setMessage(AppUtils.getString(context, R.string.check_connection_and_retry))
            }
            is NotEnoughSpaceException -> {
                event.reset()
                event.setMessage(AppUtils.getString(context, R.string.error_not_enough_space))
            }
            is CauseException -> {
                event.setMessage(AppUtils.getString(context, R.string.error_server))
            }
            is LoginException -> {
                event.reset()
                event.setMessage(AppUtils.getString(context, R.string.sentence_fail_login))
            }
            else -> {
                // Any other Throwable keeps the factory's event as built and only gets the generic
                // message.
                event.setMessage(AppUtils.getString(context, R.string.error_generic))
            }
        }
        return event.camera
    }
}
