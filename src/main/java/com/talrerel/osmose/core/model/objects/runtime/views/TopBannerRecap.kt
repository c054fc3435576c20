/*
 * Builds the recap items shown in the configurator's top banner and decides which banner mode, if
 * any, a configuration gets. The constructor hands all its inputs to
 * ProjectRecapView.forBannerRecap and keeps only the resulting item list. The companion's
 * bannerMode is independent of any instance and can be called before deciding whether to build a
 * recap at all.
 */
package com.talrerel.osmose.core.model.objects.runtime.views

import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

class TopBannerRecap(
    configuration: Configuration,
    project: Project,
    selectedAccessory: Accessory?,
    chooserCategories: List<ShadeCategory>,
    selectedShadeCategory: ShadeCategory?,
    availableShadesFiller: (ShadeCategory, Shade) -> Unit
) {
    /**
     * Computed once at construction, so later changes to the project or configuration are not
     * reflected. availableShadesFiller is passed through unchanged as a callback for the recap
     * view to use.
     */
    val items: List<ConfigurationViewItem> = ProjectRecapView.forBannerRecap(
        configuration,
        project,
        selectedAccessory,
        chooserCategories,
        selectedShadeCategory,
        availableShadesFiller
    ).items


    companion object {
        fun bannerMode(
            selectedConfiguration: Configuration?
        ): TopBannerMode {
            // The banner is shown only when the feature flag is on, a configuration is selected
            // and has furniture, and it carries at least one accessory or shade; for example,
            // furniture with no accessories and no shades gives NO_BANNER.
            val showTopRecap = ModelConfiguration.enableConfiguratorBannerRecap && selectedConfiguration != null && selectedConfiguration.hasFurniture()
                    && (selectedConfiguration.accessories().isNotEmpty() || selectedConfiguration.shades().isNotEmpty())

            return if (showTopRecap) {
                when {
                    // The non-null assertion cannot fail because showTopRecap is true only for a
                    // non-null configuration. Modular is tested first, so modular furniture that
                    // also has a collection still gets BANNER_MODULAR.
                    selectedConfiguration!!.furniture().isModular -> {
                        TopBannerMode.BANNER_MODULAR
                    }
                    selectedConfiguration.hasCollection() -> {
                        TopBannerMode.BANNER_PRODUCT_CHOOSER
                    }
                    else -> {
                        TopBannerMode.BANNER
                    }
                }
            } else {
                TopBannerMode.NO_BANNER
            }
        }
    }
}
