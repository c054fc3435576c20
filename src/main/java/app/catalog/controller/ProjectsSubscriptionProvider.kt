/*
 * Subscribes to the projects stream on the main thread and routes update ids, errors and
 * completion to handlers that reach the presenter through this provider. The returned Disposable
 * ends the subscription.
 */
package app.catalog.controller

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ProjectsSubscriptionProvider(
    val presenter: CatalogItemRunnableOwner,
) : Function0<Disposable> {
    override fun invoke(): Disposable {
        return DataLayer.projects()
            .a(true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                LongUpdateConsumer(this),
                ProjectsErrorConsumer(this),
                RefreshProjectsRunnable(this))
    }
}
