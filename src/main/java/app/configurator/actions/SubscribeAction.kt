package app.configurator.actions

import io.reactivex.Single
import io.reactivex.disposables.Disposable

internal class SubscribeAction(
    private val single: Single<*>,
    private val firstAction: () -> Unit,
    private val secondAction: () -> Unit,
    private val handlers: List<*>
) : () -> Disposable {

    /**
     * Each subscription makes a new subscription to the single; the caller owns the returned
     * Disposable.
     */
    override fun invoke(): Disposable
        = single.a(RunBothAction(this)).subscribe(ClearAndRunConsumer(this), ErrorRunConsumer(this))
}
