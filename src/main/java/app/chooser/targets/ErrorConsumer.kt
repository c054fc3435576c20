/*
 * Reports a failed targets stream to the base controller. The emitted value is cast to Throwable
 * and wrapped through ErrorReport.
 */
package app.chooser.targets

import core.android.errors.ErrorReport

import io.reactivex.functions.Consumer

class ErrorConsumer<T>(val subscriber: TargetsSubscriber) : Consumer<T> {

    override fun accept(error: T) {
        subscriber.targets.baseController.onError(ErrorReport.from(error as Throwable).error)
    }
}
