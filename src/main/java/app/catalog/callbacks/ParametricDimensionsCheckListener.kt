package app.catalog.callbacks

import android.widget.RadioGroup
import app.ui.util.AnimationMode
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.osmose.android.maga.R

/**
 * Toggles the dimension fields: they are shown only when the "yes" radio button is checked, and
 * the change is animated.
 */
class ParametricDimensionsCheckListener(
    val owner: CatalogParametricDimensionsFragment.RadioGroupSetup
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        owner.fragment.showDimensions(checkedId == R.id.fragment_parametric_radio_yes, AnimationMode.ANIMATE)
    }
}
