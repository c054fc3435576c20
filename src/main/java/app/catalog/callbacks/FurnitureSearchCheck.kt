/*
 * Decides whether a back press is used up by the catalog. It returns true, or the navigation's own
 * back result.
 */
package app.catalog.callbacks

import app.catalog.controller.CatalogControllerImpl
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

class FurnitureSearchCheck(private val target: CatalogFragment) :
    Function2<CatalogFragment.CatalogView, () -> Boolean?, Boolean?> {
    // An active furniture search is closed first; otherwise the catalog hierarchy goes back
    override fun invoke(view: CatalogFragment.CatalogView, error: () -> Boolean?) =
        when {
            // Both conditions are needed: a displayed search view and an activated search state.
            // Then the search is hidden and true is returned. Otherwise the navigation's back()
            // answers, or false when there is no navigation.
            view.search.displayed && (target.controller!! as CatalogControllerImpl).data()
                .searchState
                .isActivated -> {
                target.setSearchDisplayed(false); true
            }
            else -> (target.controller!! as CatalogControllerImpl).data().navigation?.back() ?: false
        }
}
