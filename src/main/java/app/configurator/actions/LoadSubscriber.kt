package app.configurator.actions

import app.cache.ErrorAction
import app.cache.RetryObservable
import app.project.load.ProjectContents
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Builds the model preloads on subscribe and emits them once as a single result.
 */
internal class LoadSubscriber(
    private val models: List<*>,
    private val modelsByType: Map<*, *>,
    private val modelsByInstance: Map<*, *>,
    private val parametrics: List<*>,
    private val parametricsByType: Map<*, *>,
    private val parametricsByInstance: Map<*, *>,
    private val shades: List<*>,
    private val includeShades: Boolean
) : SingleOnSubscribe<ProjectContents> {

    override fun subscribe(emitter: SingleEmitter<ProjectContents>) {
        try {
            val contents = ConfiguratorModelFactory.buildModelPreloads(
                models,
                modelsByType,
                modelsByInstance,
                parametrics,
                parametricsByType,
                parametricsByInstance,
                shades,
                includeShades
            )
            // A disposed emitter gets no success, so a cancelled load drops its result.
            if (!emitter.isDisposed) emitter.onSuccess(contents)
        } catch (e: Exception) {
            // Errors go through RetryObservable first; a SILENCE verdict leaves the Single without
            // success or error, so it never completes.
            val result = RetryObservable.handle(e, true, -1)
            if (result.action != ErrorAction.SILENCE)
                emitter.onError(e)
        }
    }
}
