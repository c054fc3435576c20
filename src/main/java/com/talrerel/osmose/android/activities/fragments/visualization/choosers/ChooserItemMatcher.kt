/*
 * Accepts only a ConfigurationTab whose category equals the given type. A null type matches tabs
 * whose category is null.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.catalog.categories.ConfiguratorHelper
import app.chooser.ChooserTab
import app.chooser.ConfigurationTab

class ChooserItemMatcher(
        private val configurationType: ConfiguratorHelper.ConfigurationType?
) : (ChooserTab) -> Boolean {
    override fun invoke(tab: ChooserTab) = tab is ConfigurationTab &&
        tab.category == configurationType
}
