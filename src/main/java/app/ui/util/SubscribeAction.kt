package app.ui.util

import com.talrerel.osmose.android.util.AppOpeningManager
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import kotlin.jvm.functions.Function0

/**
 * Subscribes the source, sending success and error both back to this action.
 */
class SubscribeAction(
    val manager: AppOpeningManager,
    val source: Single<*>,
) : Function0<Disposable?> {
    override fun invoke(): Disposable {
        // Each call subscribes again and returns a new Disposable.
        return source.subscribe(FurnitureConsumer(this), ErrorConsumer(this))
    }
}
