package app.cache

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.functions.Consumer

/**
 * Redirect a configuration back to handling for load action.
 */
class ConfigurationForwarder(
    private val owner: ProjectLoadAction
) : Consumer<Configuration> {
    /**
     * Passes the configuration on to the owning action's success callback.
     */
    override fun accept(configuration: Configuration) {
        owner.onSuccess.accept(configuration)
    }
}
