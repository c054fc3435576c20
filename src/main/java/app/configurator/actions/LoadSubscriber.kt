/*
 * On subscription, builds project contents from two groups of configurations, models and
 * parametrics, and emits them through the Single. Each group comes with its accessories and its
 * shade states per configuration. The given documents and the includeShades flag are passed along
 * to the build.
 */
package app.configurator.actions

import app.cache.RetryObservable
import app.project.load.ProjectContents
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class LoadSubscriber(
    private val models: List<Configuration>,
    private val modelsByType: Map<Configuration, List<Accessory>>,
    private val modelsByInstance: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
    private val parametrics: List<Configuration>,
    private val parametricsByType: Map<Configuration, List<Accessory>>,
    private val parametricsByInstance: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
    private val shades: List<Document>,
    private val includeShades: Boolean
) : SingleOnSubscribe<ProjectContents> {

    override fun subscribe(emitter: SingleEmitter<ProjectContents>) {
        try {
            val contents = ModelLoaders.buildModelPreloads(
                models,
                modelsByType,
                modelsByInstance,
                parametrics,
                parametricsByType,
                parametricsByInstance,
                shades,
                includeShades
            )
            // Success is emitted only while the subscriber is still attached, since the build can
            // finish after disposal.
            if (!emitter.isDisposed) emitter.onSuccess(contents)
        } catch (e: Exception) {
            // Errors go through the same retry classification as in ConfigurationLoadSubscriber,
            // and a silenced one ends with no event at all.
            val result = RetryObservable.classify(e, true, -1)
            if (result.first != RetryObservable.RetryActions.SILENCE)
                emitter.onError(e)
        }
    }
}
