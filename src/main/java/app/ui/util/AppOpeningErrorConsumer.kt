/*
 * Passes any error from the subscription to AppOpeningManager.handleError, together with the
 * owner's opening manager.
 */
package app.ui.util

import com.talrerel.osmose.android.util.AppOpeningManager
import io.reactivex.functions.Consumer

internal class AppOpeningErrorConsumer(private val owner: SubscribeFurnitureAction) : Consumer<Throwable> {
	@Throws(Exception::class)
	override fun accept(throwable: Throwable) {
		AppOpeningManager.handleError(owner.appOpeningManager, throwable)
	}
}
