/*
 * Steps back through the catalog for a catalog view, taking one of three outcomes. The search is
 * reset afterwards in every case. The owner fragment's controller must be a CatalogControllerImpl,
 * or the cast throws.
 */
package app.catalog.callbacks

import androidx.fragment.app.FragmentManager
import app.catalog.controller.CatalogControllerImpl
import app.catalog.controller.BaseNavigationControllerImpl
import app.ui.util.AnimationMode
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment

class CatalogNavigationAction(private val owner: CatalogBackOwner) :
    Function2<CatalogFragment.CatalogView, FragmentManager, Unit> {
    override fun invoke(view: CatalogFragment.CatalogView, fragmentManager: FragmentManager) {
        val controller = owner.fragment.controller!! as CatalogControllerImpl
        with(controller) {
            // finish is told whether the owner has a target. If it returns true, all base items
            // are shown again instantly without the final flag.
            if (data().navigation!!.finish(owner.target != null))
                data().navigation?.displayItems(
                    owner.fragment.baseCatalogItems,
                    AnimationMode.INSTANT,
                    false
                )
            else if (owner.fragment.baseCatalogItems.size > 1) {
                // The last base item is shown; with three items that is index 2.
                val item =
                    owner.fragment.baseCatalogItems[owner.fragment.baseCatalogItems.size - 1]
                data().navigation?.displayItem(item, AnimationMode.INSTANT)
            } else (owner.fragment.controller!! as BaseNavigationControllerImpl<*, *, *>).notifyCurrentNavigation()
            view.search.reset()
        }
    }
}
