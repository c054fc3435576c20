/*
 * Turns a throwable into an error and passes its message to the activity of the owner's presenter.
 */
package app.catalog.controller

import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

class WrapperErrorConsumer(private val owner: ProjectPreparationInvoker) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        owner.presenter.getActivity.accept(ErrorFactory.create(it).message)
    }
}
