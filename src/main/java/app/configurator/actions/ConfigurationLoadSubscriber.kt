/*
 * When the Single is subscribed, builds the model sets for one configuration, its accessories and
 * its shade states, then emits them.
 */
package app.configurator.actions

import app.cache.RetryObservable
import app.project.load.ProjectContents
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class ConfigurationLoadSubscriber(
    private val configuration: Configuration,
    private val models: List<Accessory>,
    private val parts: List<Pair2<Shade, InstanceState>>
) : SingleOnSubscribe<ProjectContents> {

    override fun subscribe(emitter: SingleEmitter<ProjectContents>) {
        try {
            val result = ModelLoaders.createModelSets(configuration, models, parts)
            // The build may outlast the subscriber, so success is only emitted while it is still
            // subscribed.
            if (!emitter.isDisposed) emitter.onSuccess(result)
        } catch (e: Exception) {
            val result = RetryObservable.classify(e, true, -1)
            // A failure classified as silence emits nothing, leaving the Single without a terminal
            // event.
            if (result.first != RetryObservable.RetryActions.SILENCE)
                emitter.onError(e)
        }
    }
}
