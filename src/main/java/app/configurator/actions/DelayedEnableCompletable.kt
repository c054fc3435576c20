/*
 * When invoked, schedules a ModelRefreshRunnable built from this object to run after 500 ms.
 * Disposing the returned Disposable first cancels it.
 */
package app.configurator.actions

import app.catalog.categories.AppComponent
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

internal class DelayedEnableCompletable(internal val appComponent: AppComponent) : () -> Disposable {

    override fun invoke(): Disposable {
        return Completable.complete().delay(500, TimeUnit.MILLISECONDS).subscribe(
            ModelRefreshRunnable(this)
        )
    }
}
