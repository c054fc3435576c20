package app.fragments.listeners

import app.activities.base.BaseActivity
import app.catalog.controller.BaseControllerImpl
import catalog.logs.CameraError.ErrorFactory
import com.talrerel.osmose.android.maga.R
import io.reactivex.functions.Consumer

/**
 * Turns any stream error into a generic error message shown by the activity of the catalog list
 * (or of the controller that loads).
 */
class CatalogErrorConsumer<T : Any>(private val activity: () -> BaseActivity) : Consumer<T> {

	constructor(owner: CatalogCollector) : this({ owner.fragment.baseController })

	constructor(owner: BaseControllerImpl) : this({ owner.activity })

	override fun accept(t: T) {
		// The mapped message is replaced by the generic string, and a non-Throwable fails the
		// cast.
		val activity = activity()
		activity.accept(ErrorFactory.create(t as Throwable).apply { setMessage(activity.getString(R.string.error_generic)) }.camera)
	}
}
