/*
 * Function object that takes a loaded Configuration and hands it to ConfiguratorOpener for display
 * with the given subscription registry in clean-load mode; onLoaded receives any Throwable raised
 * while displaying it.
 */
package app.ui.util

import app.cache.ConfiguratorOpener
import app.cache.SubscriptionRegistry
import app.configurator.state.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Configuration

public class ConfigurationLoader constructor(
    public val repository: SubscriptionRegistry,
    public val onLoaded: (Throwable) -> Unit
) : (Configuration) -> Unit {

    /**
     * Each call builds a fresh error consumer bound to this loader.
     */
    override fun invoke(configuration: Configuration) {
        // Any error from displaying the configuration is routed back to onLoaded through
        // ConfigurationLoadErrorConsumer.
        ConfiguratorOpener.displayConfig(
            subscriptions = this.repository,
            configuration = configuration,
            loadMode = ProjectState.LoadMode.CLEAN_LOAD_CONFIG,
            onError = ConfigurationLoadErrorConsumer(owner = this)
        )
    }
}
