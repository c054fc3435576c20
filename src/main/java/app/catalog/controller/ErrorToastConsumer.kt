/*
 * Reports a failed send as a factory-built error whose message is set to the generic error string
 * before the error reaches the cart's activity.
 */
package app.catalog.controller

import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

class ErrorToastConsumer(
    private val owner: SendItemsRunnable,
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        val activity = owner.cart.activity
        val error = ErrorFactory.create(t)
        error.withMessage(AppUtils.getString(owner.cart, R.string.error_generic))
        activity.onError(error.camera)
    }
}
