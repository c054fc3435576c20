/*
 * When invoked, subscribes to the Single with success, error and dispose handlers, each built from
 * this object, and returns the subscription's Disposable.
 */
package app.configurator.actions

import io.reactivex.Single
import io.reactivex.disposables.Disposable

internal class SubscribeAction(
    private val single: Single<*>,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val handlers: List<*>
) : () -> Disposable {

    override fun invoke(): Disposable
        = single.doOnDispose(RunBothAction(this)).subscribe(ClearAndRunConsumer(this), ErrorRunConsumer(this))
}
