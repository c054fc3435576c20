/*
 * A navigation chooser fragment for the shades placement, created with CHOOSER_SHADES. It answers
 * the ChooserNavigation_Base hooks: the section comes from the fragment arguments,
 * ModelConfiguration.enableShadeSpringboard switches the springboard, sections are off and the
 * shades container id is used. newInstance fills the argument bundle that targetedSection later
 * reads.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import android.os.Bundle
import app.fields.switches.BaseController.ControllerPlacement
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

class ChooserNavigationShades : ChooserNavigation_Base(
    navigationType
) {
    // region Methods

    override fun targetedSection(): Int = arguments!!.getInt("TargetedSection")

    override fun useSpringboard(): Boolean = ModelConfiguration.enableShadeSpringboard

    override fun chooserContainerId() = R.id.chooser_container_shades

    override fun useSections(): Boolean = false

    // endregion Methods

    companion object {
        val chooserType: ControllerPlacement
            get() = navigationType


        private val navigationType = ControllerPlacement.CHOOSER_SHADES

        //region Methods
        fun newInstance(targetedSection: Int?): ChooserNavigationShades {
            val arguments = Bundle()
            // A null section leaves the key out, and Bundle.getInt then returns 0, so null and 0
            // give the same section.
            if (targetedSection != null) {
                arguments.putInt("TargetedSection", targetedSection)
            }
            val instance = ChooserNavigationShades()
            instance.arguments = arguments
            return instance
        }

        //endregion Methods
    }
}
