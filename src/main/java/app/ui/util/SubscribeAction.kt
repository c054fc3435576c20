/*
 * When invoked, subscribes to the Single, sending values to FurnitureConsumer and errors to
 * ErrorConsumer, both given this action, and returns the Disposable.
 */
package app.ui.util

import com.talrerel.osmose.android.util.AppOpeningManager
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class SubscribeAction(
    val manager: AppOpeningManager,
    val source: Single<*>,
) : () -> Disposable {
    override fun invoke(): Disposable {
        return source.subscribe(FurnitureConsumer(this), ErrorConsumer(this))
    }
}
