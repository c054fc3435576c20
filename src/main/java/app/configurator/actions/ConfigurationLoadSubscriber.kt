package app.configurator.actions

import app.cache.ErrorAction
import app.cache.RetryObservable
import app.project.load.ProjectContents
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Builds model sets for one configuration from the given models and parts.
 */
internal class ConfigurationLoadSubscriber(
    private val configuration: Configuration,
    private val models: List<*>,
    private val parts: List<*>
) : SingleOnSubscribe<ProjectContents> {

    override fun subscribe(emitter: SingleEmitter<ProjectContents>) {
        try {
            val result = ConfiguratorModelFactory.createModelSets(configuration, models, parts)
            if (!emitter.isDisposed) emitter.onSuccess(result)
        } catch (e: Exception) {
            // Same error policy as LoadSubscriber: silenced errors are swallowed and the Single
            // never terminates.
            val result = RetryObservable.handle(e, true, -1)
            if (result.action != ErrorAction.SILENCE)
                emitter.onError(e)
        }
    }
}
