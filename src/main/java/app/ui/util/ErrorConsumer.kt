/*
 * Passes each error from an RxJava stream to AppOpeningManager.handleError, together with the
 * owning SubscribeAction's manager.
 */
package app.ui.util

import com.talrerel.osmose.android.util.AppOpeningManager
import io.reactivex.functions.Consumer

class ErrorConsumer<T : Throwable>(
    val owner: SubscribeAction
) : Consumer<T> {
    override fun accept(t: T) {
        AppOpeningManager.handleError(owner.manager, t)
    }
}
