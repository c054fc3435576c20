/*
 * Expands one configuration into a stream with one configuration per dressing theme the data layer
 * returns for it. The themes are queried with an empty shade search output, and each one is mapped
 * through a ThemeApplier holding the original configuration.
 */
package app.configuration.report

import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.Flowable
import io.reactivex.functions.Function

object ShadeSearchMapper : Function<Configuration, Flowable<Configuration>> {
    override fun apply(defaultConfiguration: Configuration): Flowable<Configuration> =
        DataLayer.instance.dressingThemeData()
            .getThemes(defaultConfiguration, ShadeSearch.ShadeSearchOutput.empty())
            .map(ThemeApplier(defaultConfiguration))
}
