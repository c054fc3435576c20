package app.ui.util

import app.cache.ConfiguratorOpener
import app.cache.SubscriptionRegistry
import app.configurator.state.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Configuration

public class ConfigurationLoader constructor(
    public val repository: SubscriptionRegistry,
    public val onLoaded: (Throwable) -> Unit
) : (Configuration) -> Unit {

    override fun invoke(configuration: Configuration) {
        // Any error from displaying the configuration is routed back to onLoaded through
        // ErrorConsumer3.
        ConfiguratorOpener.displayConfig(
            repository = this.repository,
            configuration = configuration,
            mode = ProjectState.CLEAN_LOAD_CONFIG,
            consumer = ErrorConsumer3(owner = this)
        )
    }
}
