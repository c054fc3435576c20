/*
 * When invoked, subscribes to the furniture single, handing the success value to CatalogItemOpener
 * and errors to AppOpeningErrorConsumer, and returns the disposable.
 */
package app.ui.util

import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.Single
import io.reactivex.disposables.Disposable

internal class SubscribeFurnitureAction(val appOpeningManager: AppOpeningManager, val furnitureSingle: Single<Furniture>) : () -> Disposable {
	override fun invoke() = furnitureSingle.subscribe(CatalogItemOpener(this), AppOpeningErrorConsumer(this))
}
