/*
 * Subscribes the stored Completable with results delivered on the main thread, hands itself to the
 * OnComplete and OnError handlers, and returns the Disposable.
 */
package app.catalog.controller

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

internal class CompletableSubscribeLambda(
    val owner: ErrorHandlingController,
    private val completable: Completable
) : Function0<Disposable> {
    override fun invoke(): Disposable {
        return completable.observeOn(AndroidSchedulers.mainThread())
            .subscribe(OnComplete(this), OnError(this))

    }
}
