/*
 * Turns each emitted target into an adapter item and hands the list to the chooser's adapter. A
 * null adapter ends the call early.
 */
package app.chooser.targets

import app.adapters.chooser.ConfigurableTargetsAdapter
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget

import io.reactivex.functions.Consumer

class TargetsConsumer<T>(val subscriber: TargetsSubscriber) : Consumer<T> {

    override fun accept(targets: T) {
        // A null adapter returns early, but a non-null adapter of another type throws
        // ClassCastException.
        val adapter = subscriber.targets.adapter() as ConfigurableTargetsAdapter? ?: return

        // This unchecked cast assumes the stream emits a list of ConfigurableTarget.
        val actions = (targets as List<ConfigurableTarget<*>>)
            .map { adapter.ConfigurableTargetItem(it) }
            .toList()

        // Items are set through a post on the main thread.
        adapter.setItemsAsync(actions)
    }
}
