/*
 * Stream error consumer that casts the value to Throwable, wraps it as a camera error with the
 * generic error message, and passes it to the fragment's base controller.
 */
package app.fragments.listeners

import catalog.logs.CameraError.ErrorFactory
import com.talrerel.osmose.android.maga.R
import io.reactivex.functions.Consumer

class ErrorMessageConsumer<T : Any>(private val owner: BookmarksCollector) : Consumer<T> {

	override fun accept(t: T) {
		owner.fragment.baseController.accept(ErrorFactory.create(t as Throwable).apply { setMessage(owner.fragment.getString(R.string.error_generic)) }.camera)
	}
}
