/*
 * Maps a configuration to VALID as soon as any model in its structure has file type "model" or
 * "param", and to NO_MODEL_ERROR otherwise, including when the structure has no models at all.
 */
package app.cache

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.functions.Function

/**
 * Checks if a configuration can be displayed
 */
object ConfigurationStateMapper : Function<Configuration, ConfiguratorOpener.StateValidation>
{
    @Throws(Exception::class)
    override fun apply(configuration: Configuration): ConfiguratorOpener.StateValidation
    {
        // The first model of either type returns, so the order of models does not change the
        // result.
        for (doc in configuration.structure().models())
        {
            if (doc.fileType() == "model")
            {
                return ConfiguratorOpener.StateValidation.VALID
            }
            if (doc.fileType() == "param")
            {
                return ConfiguratorOpener.StateValidation.VALID
            }
        }
        return ConfiguratorOpener.StateValidation.NO_MODEL_ERROR
    }
}
