/*
 * Clickable text span that forwards a click to the controller's onItemClicked with the stored
 * navigation item. Its text colour comes from spanColor through ColorClickableSpan.
 */
package app.ui.util

import android.view.View
import app.catalog.controller.BaseNavigationControllerImpl
import app.fields.switches.BaseNavigationController
import app.navigation.FragmentNavigator.NavigationItem
import app.ui.util.TextUtils.ColorClickableSpan

@Suppress("Detekt.UnusedPrivateClass", "Detekt.UnusedParameter")
class ClickableNavigationSpan(
    private val controller: BaseNavigationController<*, *>,
    private val item: NavigationItem,
    color: Int,
    spanColor: Int
) : ColorClickableSpan(spanColor) {

    /**
     * Throws ClassCastException when the controller is not a BaseNavigationControllerImpl.
     */
    override fun onClick(widget: View) {
        (controller as BaseNavigationControllerImpl<NavigationItem, *, *>).onItemClicked(item)
    }
}
