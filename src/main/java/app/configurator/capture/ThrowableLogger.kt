/*
 * Forwards each throwable it receives to the service locator's logs as a CameraError camera entry.
 */
package app.configurator.capture

import app.analytics.ServiceLocator

import catalog.logs.CameraError
import io.reactivex.functions.Consumer

object ThrowableLogger : Consumer<Throwable> {
	override fun accept(throwable: Throwable) {
		ServiceLocator.logs().accept(CameraError.ErrorFactory.create(throwable).camera)
	}
}
