/*
 * Shows the default configuration of each received item as a clean load with the load scope's
 * subscriptions and error handler; the item must be a Furniture or the cast throws.
 */
package app.cache

import app.configurator.state.ProjectState
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Consumer

class SecondConfigLoadConsumer<T>(private val outer: ConfiguratorOpener.LoadScope) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(furniture: T) {
        ConfiguratorOpener.displayDefaultConfig(outer.subscriptions, (furniture as Furniture).id(), Optional.absent(), ProjectState.LoadMode.CLEAN_LOAD_CONFIG, outer.onError)
    }
}
