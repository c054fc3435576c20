/*
 * Reports multi-selection as enabled only when the current AppComponent state allows it and
 * ModelConfiguration.enableMultiSelection is set; Resources is unused.
 */
package app.enums.switchmaps

import android.content.res.Resources
import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

object MultiSelectionEnabledProvider : (Resources) -> Boolean {
    override operator fun invoke(it: Resources): Boolean {
        return ServiceLocator.get<AppComponent>().currentState().isMultiSelectionAvailable() && ModelConfiguration.enableMultiSelection
    }
}
