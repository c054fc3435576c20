/*
 * Finishes a category-grid load. A non-empty result gets a header spacer in fullscreen mode and a
 * footer spacer. It then decides whether photos are shown, hands the items to the controller and
 * hides the loading view.
 */
package app.catalog.callbacks

import app.catalog.controller.CatalogControllerImpl
import app.catalog.navigation.CatalogController
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.osmose.android.maga.R
import io.reactivex.functions.Action

class CategoryGridUpdateRunnable(val state: CategoryGridSubscription) : Action {
    override fun run() {
        // An empty result gets no spacers, so the grid stays empty.
        if (state.items.isNotEmpty()) {
            // Fullscreen mode needs a leading spacer below the header
            if ((state.owner.fragment.controller!! as CatalogControllerImpl).displayMode() == CatalogController.DisplayMode.FULLSCREEN) {
                state.items.add(state.owner.fragment.controller!!.headerSpace(state.owner.fragment.catalogHost.headerHeight()))
            }
            // The footer spacer height comes from the navigation_buttons_height dimension.
            state.items.add(state.owner.fragment.controller!!.footerSpace(
                state.context.resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)
            ))
        }
        // Photos are shown only when enabled and at least one category has one
        state.owner.fragment.controller!!.setShowPhotos(
                state.context.resources.getBoolean(R.bool.display_category_photos)
                && (state.hasPhotos.isNotEmpty() || CatalogCategoryGridFragment.photoFlags!!.isNotEmpty())
        )
        state.owner.fragment.controller!!.setItems(state.items)
        state.context.loadingView.hide()
    }
}
