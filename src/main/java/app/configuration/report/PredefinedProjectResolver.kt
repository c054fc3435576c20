/*
 * Resolves a configuration against its predefined project, if it has one. That project's file is
 * loaded through ProjectFileLoader on the IO scheduler, and the result is delivered on the UI
 * scheduler.
 */
package app.configuration.report

import app.cache.ProjectFileLoader
import app.settings.ApiComponent
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

object PredefinedProjectResolver :
    Function<Configuration, Single<Configuration>> {
    override fun apply(configuration: Configuration): Single<Configuration> {
        // If predefinedProject is null, loading is skipped and Single.just emits the same
        // configuration on the subscriber's thread, not the UI scheduler.
        return configuration.predefinedProject()
            ?.let { project ->
                Single.fromCallable(
                    ProjectFileLoader(
                        project,
                        configuration
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(ApiComponent.getInstance().uiScheduler())
            }
            ?: Single.just(configuration)
    }
}
