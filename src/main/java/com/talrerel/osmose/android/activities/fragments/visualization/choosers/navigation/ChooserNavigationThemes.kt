/*
 * Configures the chooser navigation base for themes. Its placement is CHOOSER_THEMES, and its
 * chooser sits in chooser_container_themes. It lists items by section, starting at section 0, and
 * uses no springboard.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import app.fields.switches.BaseController.ControllerPlacement
import com.talrerel.osmose.android.maga.R

/**
 * The themes chooser always lists all its items by section: its navigation factory builds no
 * category-list screen.
 */
class ChooserNavigationThemes : ChooserNavigation_Base(
    navigationType
) {
    // region Overrides

    override fun chooserContainerId() = R.id.chooser_container_themes

    override fun targetedSection(): Int = 0

    override fun useSections(): Boolean = true

    override fun useSpringboard(): Boolean = false

    // endregion Overrides

    companion object {
        /**
         * Gives callers the placement without needing an instance; it is the same value passed to
         * the base constructor.
         */
        val chooserType: ControllerPlacement
            get() = navigationType

        private val navigationType = ControllerPlacement.CHOOSER_THEMES

        fun newInstance() = ChooserNavigationThemes()
    }
}
