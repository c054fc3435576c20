/*
 * Turns each chooser section it is given into a ConfigurationTab, and every tab shares the one
 * configuration passed in at construction.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.catalog.categories.ConfiguratorHelper
import app.chooser.ChooserTab
import app.chooser.ConfigurationTab

class ChooserItemFactory(
        private val configuration: ConfiguratorHelper.ChooserConfiguration
) : (ConfiguratorHelper.ChooserSection) -> ChooserTab {
    override fun invoke(section: ConfiguratorHelper.ChooserSection) = ConfigurationTab(configuration, section)
}
