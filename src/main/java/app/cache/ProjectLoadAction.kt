package app.cache

import app.cache.SubscriptionRegistry as SubscriptionHelper
import app.analytics.ServiceLocator

import app.settings.ApiComponent
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Loads the predefined project of a configuration, then hands the configuration to the given consumers. */
class ProjectLoadAction(
        private val configuration: Configuration,
        private val onSuccess: h1.c.h0.f<Configuration>,
        private val onError: h1.c.h0.f<Throwable>,
        subscription: SubscriptionHelper
) : Function0<Any> {

    override fun invoke(): Any {
        val project = configuration.predefinedProject()
        // Without a predefined project the configuration itself is passed on unchanged, so
        // onSuccess receives it whether or not a project file was loaded.
        val single = project?.let {
            h1.c.z.a(ProjectFileLoader(it, configuration))
                    .b(h1.c.n0.b.b())
                    .a(ServiceLocator.get<ApiComponent>().scheduler())
        } ?: h1.c.z.a(configuration)
        // Results go only to the consumers given at construction; a failure is handed to onError
        // rather than being thrown from invoke.
        return single.a({ onSuccess.accept(it) }, { throwable -> onError.accept(throwable) })
    }
}
