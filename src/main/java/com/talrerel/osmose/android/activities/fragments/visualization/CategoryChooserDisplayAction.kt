/*
 * Shows the category chooser tool shade. When invoked with the main view and a fragment manager,
 * it builds a shade fragment for the stored chooser and adds it to the right toolbox container
 * under a fixed tag.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.enums.switchmaps.VisualizationMainView
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser

class CategoryChooserDisplayAction(
        private val chooser: ConfigurationViewCategoryChooser
) : Function2<VisualizationMainView, FragmentManager, Unit> {
    override fun invoke(view: VisualizationMainView, fm: FragmentManager) {
        val fragment: Fragment =
                ToolShadeCategoryChooser.newInstance(chooser)
        // commitNow runs the add before invoke returns, so the fragment can be found by its tag
        // straight afterwards.
        view.getTransaction(fm, false, false)
                .add(R.id.visualization_toolbox_right_container, fragment,
                        "tool_shade_category_chooser_fragment_tag").commitNow()
    }
}
