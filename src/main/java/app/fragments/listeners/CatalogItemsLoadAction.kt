package app.fragments.listeners

import com.talrerel.osmose.android.maga.R
import app.catalog.controller.CatalogControllerImpl
import app.catalog.navigation.CatalogController
import io.reactivex.functions.Action

/**
 * Publishes collected catalog items, with spacer items added only when the list is non-empty.
 */
class CatalogItemsLoadAction(private val owner: CatalogCollector) : Action {

	override fun run() {
		if (!owner.products.isEmpty()) {
			// In fullscreen display mode a header spacer the height of the action bar keeps the
			// first item below it.
			if ((owner.fragment.controller!! as CatalogControllerImpl).displayMode() === CatalogController.DisplayMode.FULLSCREEN) {
				owner.products.add(owner.fragment.catalogAdapter!!.header(owner.fragment.baseController.actionBarHeight))
			}
			// A bottom spacer the height of the navigation buttons keeps the last item from being
			// covered.
			owner.products.add(owner.fragment.catalogAdapter!!.footer(owner.fragment.resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)))
		}
		owner.fragment.catalogAdapter!!.setItems(owner.products)
	}
}
