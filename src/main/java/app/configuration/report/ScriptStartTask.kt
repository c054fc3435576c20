/*
 * Waits 50 milliseconds and then runs ScheduleRefreshAction to advance the controller to the next
 * item. Completion needs no further work, so NoOpAction handles it. Any error goes to
 * FatalErrorConsumer, which reports it against the current category.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class ScriptStartTask internal constructor(val controller: ScreenshotScriptManager) : Function0<Disposable> {
    override operator fun invoke(): Disposable {
        val refresh: Completable = Completable.timer(50, TimeUnit.MILLISECONDS)
                .andThen(Completable.fromAction(ScheduleRefreshAction(this)))
        // The returned Disposable cancels both the timer and the refresh if disposed before they
        // run.
        return refresh.subscribe(NoOpAction.INSTANCE, FatalErrorConsumer(this))
    }
}
