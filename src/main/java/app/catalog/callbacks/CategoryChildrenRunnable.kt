/*
 * Runs when the children stream completes and turns the collected items into the list shown by the
 * fragment's adapter. In fullscreen mode a header spacer is always appended. A non-empty list also
 * gets an optional price note, an optional website link and a footer spacer sized from
 * navigation_buttons_height.
 */
package app.catalog.callbacks

import app.catalog.controller.CatalogControllerImpl
import app.catalog.navigation.CatalogController
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import io.reactivex.functions.Action
import java.net.URL
import java.util.Locale

class CategoryChildrenRunnable(val owner: CategoryChildSubscription) : Action {
    override fun run() {
        owner.owner.fragment.withViews {
            // Emptiness is read before any spacer is added, so it reflects only the loaded
            // children.
            val empty = owner.items.isEmpty()
            // Fullscreen mode needs a leading spacer below the header
            if ((owner.owner.fragment.controller as CatalogControllerImpl).displayMode() == CatalogController.DisplayMode.FULLSCREEN) {
                val headerHeight = owner.owner.fragment.catalogHost.headerHeight()
                owner.items.add(owner.owner.fragment.adapter.headerSpace(headerHeight))
            }
            if (!empty) {
                if (owner.hasPrice.element) {
                    owner.items.add(owner.owner.fragment.adapter.noteItem("* " + AppUtils.getString(this, R.string.indicated_price)))
                }
                // The link label names the host of the category URL, and a malformed URL makes the
                // URL constructor throw.
                owner.owner.fragment.catalogState.category?.takeIf { it.hasUrl() }?.apply {
                    val url = url().get()
                    owner.items.add(owner.owner.fragment.adapter.linkItem(
                        AppUtils.getString(this@withViews, R.string.more_products_on, URL(url).host),
                        AppUtils.getString(this@withViews, R.string.see_on_website).toUpperCase(Locale.getDefault()),
                        url
                    ))
                }
                owner.items.add(owner.owner.fragment.adapter.footerSpace(
                    resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)
                ))
            }
            owner.owner.fragment.adapter.setItems(owner.items)
            if (empty) loadingView.endLoading()
        }
    }
}
