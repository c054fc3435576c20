/*
 * A navigation chooser fragment for configurable targets, created with CHOOSER_TARGETS. It turns
 * off sections and the springboard and supplies its own navigation content instead. That content
 * is a ChooserNavigationItem in CONFIGURABLE_TARGETS mode, built lazily from the config id that
 * newInstance stores in the arguments. The item is built on the first call to
 * customNavigationContent, so the arguments must be set before that call.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import android.os.Bundle
import app.fields.switches.BaseController.ControllerPlacement
import com.talrerel.osmose.android.maga.R
import app.catalog.listing.ChooserNavigationItem

class ChooserNavigationTargets : ChooserNavigation_Base(
    navigationType
) {
    // region Overrides

    override val isTargetList = false

    override fun chooserContainerId() = R.id.chooser_container_targets

    /**
     * Always 0, since this chooser has no sections.
     */
    override fun targetedSection(): Int = 0

    override fun useSections(): Boolean = false

    override fun useSpringboard(): Boolean = false

    // endregion Overrides

    private val navigationItem: ChooserNavigationItem by lazy {
        // This is built once per fragment. Bundle.getLong returns 0 for a missing key, so the
        // NullPointerException is thrown only when the arguments bundle itself is absent.
        ChooserNavigationItem(
            displayMode = ChooserNavigationItem.DisplayMode.CONFIGURABLE_TARGETS,
            targetedConfigId = arguments?.getLong("ChooserInAppConfigTarget")
                ?: throw NullPointerException()
        )
    }

    override fun customNavigationContent() = navigationItem


    companion object {
        val chooserType: ControllerPlacement
            get() = navigationType


        private val navigationType = ControllerPlacement.CHOOSER_TARGETS

        // region Methods
        fun newInstance(inAppConfigId: Long) =
            ChooserNavigationTargets().apply {
                // This stores the id under the key that navigationItem reads back.
                arguments = Bundle().apply {
                    putLong("ChooserInAppConfigTarget", inAppConfigId)
                }
            }
        // endregion Methods
    }
}
