/*
 * Applies a theme to the result of configuration.copy() and returns that result. It loads the
 * theme, stores each shade the theme yields as a displayed part, then updates the session option
 * data from the themed configuration.
 */
package app.configuration.report

import com.talrerel.osmose.core.datalayer.utils.ConfigurationReader
import app.datalayer.AppSession
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import io.reactivex.functions.Function

/**
 * Apply the theme to the configuration.
 */
class ThemeApplier(private val configuration: Configuration) : Function<Theme, Configuration> {
    override fun apply(theme: Theme): Configuration {
        val copy = configuration.copy()
        copy.themeInstance().loadFrom(theme)
        // This runs after loadFrom, so the shades are read from the newly loaded theme.
        for (part: BasePart<*> in PartsUtils.allShadesFromTheme(copy, ConfigurationReader.defaultReader)) {
            copy.storeDisplayedPart(part)
        }
        val optionData = AppSession.optionData()
        // This is a side effect on session state, made before the configuration is returned.
        optionData.updateFromConfiguration(copy)
        return copy
    }
}
