/*
 * Each click switches the owner fragment's controller to the bound section tab. If there is no
 * controller, the click does nothing.
 */
package app.catalog.callbacks

import android.view.View
import app.catalog.navigation.CatalogSection

class CatalogClickListener(
    private val owner: CatalogClickHolder,
    private val tab: CatalogSection
) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.fragment.controller?.setCurrentTab(tab)
    }
}
