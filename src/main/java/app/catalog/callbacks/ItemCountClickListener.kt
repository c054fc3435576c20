/*
 * On a click, stores the button's count as ITEM_COUNT in the parametric data, mirrors it in the
 * fragment's static itemCount and refreshes the fragment's selection.
 */
package app.catalog.callbacks

import android.view.View
import app.catalog.controller.CatalogControllerImpl
import app.catalog.navigation.ParametricController.ParametricData
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment

class ItemCountClickListener(val owner: ItemCountButtonInflater) : View.OnClickListener {
    override fun onClick(view: View) {
        (owner.fragment.controller!! as CatalogControllerImpl).parametric.data().setInteger(ParametricData.ItemProperty.ITEM_COUNT, owner.count)
        CatalogParametricItemCountFragment.itemCount = owner.count
        owner.fragment.refreshSelection()
    }
}
