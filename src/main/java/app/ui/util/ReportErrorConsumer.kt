/*
 * Wraps any error through CameraError.ErrorFactory and passes the resulting camera value to the
 * action's onError.
 */
package app.ui.util

import catalog.logs.CameraError
import io.reactivex.functions.Consumer

class ReportErrorConsumer(private val action: DebugUtils.DocumentDownloadAction) : Consumer<Throwable> {
	@Throws(Exception::class)
	override fun accept(throwable: Throwable) {
		action.onError(CameraError.ErrorFactory.create(throwable).camera)
	}
}
