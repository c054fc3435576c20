package app.catalog.callbacks

import android.widget.RadioGroup
import app.ui.util.AnimationType
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.osmose.android.maga.R

/**
 * Toggles the depth field: it is collapsed when the "yes" (niche) radio button is checked, and
 * the change is animated.
 */
internal class ParametricDimensionsCheckListener(
    val owner: CatalogParametricDimensionsFragment
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        owner.onDepthSwitchStateChanged(checkedId == R.id.fragment_parametric_radio_yes, AnimationType.ANIMATE)
    }
}
