package app.fragments.listeners

import com.talrerel.osmose.android.maga.R
import app.catalog.navigation.CatalogController
import app.fragments.controllers.CatalogListController
import io.reactivex.functions.Action

/**
 * Publishes collected catalog items, with trailing items added only when the list is non-empty.
 */
class CatalogItemsLoadAction(private val owner: CatalogCollector) : Action {

	override fun run() {
		if (!owner.products.isEmpty()) {
			// The footer is added only in fullscreen display mode, ahead of the spacer.
			if ((owner.fragment.adapter!! as CatalogListController).displayMode() === CatalogController.DisplayMode.FULLSCREEN) {
				owner.products.add(owner.fragment.catalogAdapter!!.createFooterItem(owner.fragment.baseController.footerContent()))
			}
			// A bottom spacer the height of the navigation buttons keeps the last item from being
			// covered.
			owner.products.add(owner.fragment.catalogAdapter!!.createSpacerItem(owner.fragment.resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)))
		}
		owner.fragment.catalogAdapter!!.setItems(owner.products)
	}
}
