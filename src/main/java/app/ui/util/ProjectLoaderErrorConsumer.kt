/*
 * Turns each failure of an Rx stream into a CameraError and pushes its camera value into the
 * ProjectLoader's repository.
 */
package app.ui.util

import catalog.logs.CameraError
import io.reactivex.functions.Consumer

class ProjectLoaderErrorConsumer(private val state: ProjectLoader): Consumer<Throwable> {
	override fun accept(throwable: Throwable) {
		// Unlike ReportErrorConsumer, the error goes to the loader's repository.
		state.repository.accept(CameraError.ErrorFactory.create(throwable).camera)
	}
}
