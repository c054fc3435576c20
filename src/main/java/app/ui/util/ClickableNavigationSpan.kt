package app.ui.util

import android.view.View
import app.catalog.controller.NavigationControllerBase
import app.fields.switches.BaseNavigationController
import app.navigation.BaseNavigation.NavigationItem
import app.ui.util.TextUtils.ColorClickableSpan

/**
 * color is accepted but unused; only spanColor styles the span.
 */
@Suppress("Detekt.UnusedPrivateClass", "Detekt.UnusedParameter")
class ClickableNavigationSpan(
    private val controller: BaseNavigationController,
    private val item: NavigationItem,
    color: Int,
    spanColor: Int
) : ColorClickableSpan(spanColor) {

    override fun onClick(widget: View) {
        (controller as NavigationControllerBase).onItemClicked(item)
    }
}
