package app.configuration.report

import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.functions.Function

object ShadeSearchMapper : Function<Configuration, Any> {
    /**
     * Themes are fetched with an empty shade search output and then applied to the same
     * configuration that was passed in.
     */
    override fun apply(defaultConfiguration: Configuration): Any =
        DataLayer.instance.dressingThemeData()
            .getThemes(defaultConfiguration, ShadeSearch.ShadeSearchOutput.empty())
            .f(ThemeApplier(defaultConfiguration))
}
