/*
 * Sends any error it receives to AppOpeningManager.handleError, along with the manager of the
 * consumer's owner.
 */
package app.ui.util

import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.core.model.objects.server.Furniture

internal class FurnitureErrorHandler(private val consumer: FurnitureConsumer<*>, furniture: Furniture) : (Throwable) -> Unit {
	override fun invoke(throwable: Throwable) {
		AppOpeningManager.handleError(consumer.owner.manager, throwable)
	}
}
