package app.fragments.listeners

import app.catalog.controller.BaseControllerImpl
import catalog.logs.CameraError.ErrorFactory
import com.talrerel.osmose.android.maga.R
import io.reactivex.functions.Consumer

/**
 * Turns any stream error into a generic error message shown by the controller's activity.
 */
class CatalogErrorConsumer<T : Any>(private val owner: BaseControllerImpl) : Consumer<T> {

	override fun accept(t: T) {
		// The mapped message is replaced by the generic string, and a non-Throwable fails the
		// cast.
		owner.activity.accept(ErrorFactory.create(t as Throwable).apply { setMessage(owner.activity.getString(R.string.error_generic)) }.camera)
	}
}
