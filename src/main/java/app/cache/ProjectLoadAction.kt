/*
 * Builds an RxJava Single that runs ProjectFileLoader on the IO scheduler and delivers its result
 * on the scheduler of the located ApiComponent. A configuration without a predefined project is
 * emitted unchanged. Invoking the action subscribes at once and returns the Disposable.
 */
package app.cache

import app.cache.SubscriptionRegistry as SubscriptionHelper
import app.analytics.ServiceLocator

import app.settings.ApiComponent
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/** Loads the predefined project of a configuration, then hands the configuration to the given consumers. */
class ProjectLoadAction(
        private val configuration: Configuration,
        internal val onSuccess: Consumer<Configuration>,
        internal val onError: Consumer<Throwable>,
        subscription: SubscriptionHelper
) : Function0<Disposable> {

    override fun invoke(): Disposable {
        val project = configuration.predefinedProject()
        // With no predefined project, Single.just emits on the subscribing thread, so onSuccess
        // can run before invoke returns.
        val single = project?.let {
            Single.fromCallable(ProjectFileLoader(it, configuration))
                    .subscribeOn(Schedulers.io())
                    .observeOn(ServiceLocator.get<ApiComponent>().scheduler())
        } ?: Single.just(configuration)
        // An exception thrown while parsing the project file reaches onError, not the caller of
        // invoke.
        return single.subscribe({ onSuccess.accept(it) }, { throwable -> onError.accept(throwable) })
    }
}
