/*
 * Reports a failure of the project save stream as a fatal error on the controller, without tying
 * it to a component.
 */
package app.configuration.report

import io.reactivex.functions.Consumer

class ProjectErrorHandler internal constructor(private val owner: ProjectSaveContext) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        handleFatalError(owner.controller, error)
    }
}
