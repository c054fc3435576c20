/*
 * Rx error consumer that turns any throwable into a CameraError through its factory and reports
 * it. One shared instance is exposed as a static field for Java callers.
 */
package app.ui.util

import catalog.logs.CameraError
import io.reactivex.functions.Consumer

class ProjectLoadErrorConsumer<T : Throwable> : Consumer<T> {

    companion object {
        @JvmField
        val instance = ProjectLoadErrorConsumer<Throwable>()
    }

    override fun accept(throwable: T) {
        CameraError.ErrorFactory.create(throwable).camera.report()
    }
}
