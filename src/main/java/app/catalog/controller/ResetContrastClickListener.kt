/*
 * Restores the image adjustment settings on click. Default contrast, luminosity and saturation are
 * read from fraction resources and stored as preferences. An enabled configurator is then updated,
 * and the presenter's filters are reset.
 */
package app.catalog.controller

import android.util.TypedValue
import android.view.View
import app.preferences2.AppPreferences
import com.talrerel.osmose.android.maga.R

class ResetContrastClickListener(
    private val presenter: BaseNavigationController
) : View.OnClickListener {
    override fun onClick(v: View) {
        val contrastDefault = TypedValue()
        // Passing true follows resource references, so the TypedValue holds the final value
        // instead of a reference.
        presenter.activity.resources.getValue(
            R.fraction.inn_contrast_default_value,
            contrastDefault,
            true
        )
        val luminosityDefault = TypedValue()
        presenter.activity.resources.getValue(
            R.fraction.inn_luminosity_default_value,
            luminosityDefault,
            true
        )
        val saturationDefault = TypedValue()
        presenter.activity.resources.getValue(
            R.fraction.inn_saturation_default_value,
            saturationDefault,
            true
        )
        // All three preferences are written before any configurator call below runs.
        AppPreferences.setFloatAppParameter(
            presenter.activity,
            "CONTRAST_VALUE", contrastDefault.float
        )
        AppPreferences.setFloatAppParameter(
            presenter.activity,
            "LUMINOSITY_VALUE", luminosityDefault.float
        )
        AppPreferences.setFloatAppParameter(
            presenter.activity,
            "SATURATION_VALUE", saturationDefault.float
        )
        // The configurator steps run in a fixed order: reset rendering, request settings, refresh
        // views. All three are skipped when the configurator is disabled, but the filter reset
        // still runs.
        if (APIProvider.configurator().enabled) {
            APIProvider.configurator().resetRendering()
            APIProvider.configurator().requestSettings()
            APIProvider.configurator().refreshViews()
        }
        presenter.resetFilters()
    }
}
