/*
 * Turns a failure in a configuration stream into an error for the user: the throwable is mapped
 * with the activity as context and passed to the activity's error handler.
 */
package app.catalog.controller

import app.ui.util.ErrorMapper
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.functions.Consumer

class ConfigurationErrorConsumer(
    configuration: Configuration,
    private val owner: CatalogControllerImpl,
    otherConfiguration: Configuration,
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val activity = owner.activity
        val error = ErrorMapper.mapError(throwable, owner.activity)
        activity.onError(error)
    }
}
