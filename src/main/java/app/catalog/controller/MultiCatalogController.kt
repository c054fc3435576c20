/*
 * Lays out the multi catalog's three tabs (catalog, collection and bookmarks), each with a root
 * item that decides whether the tab is available. It also covers the shown tab, the title display
 * and the listeners.
 */
package app.catalog.controller

import app.catalog.navigation.CatalogSection
import app.fields.switches.BaseController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Multi catalog: the catalog, collection and bookmarks tabs, each shown once its root item is set.
 */
interface MultiCatalogController : BaseController {
    /** The tab shown, or null while no tab is available. */
    var currentTab: CatalogSection?

    /** The tabs that have a root item, in tab order. */
    val availableTabs: List<CatalogSection>

    /**
     * Setting a root item makes its tab available; a null item leaves the tab out.
     */
    var bookmarksTabItem: CatalogItem?

    var catalogTabItem: CatalogItem?

    var collectionTabItem: CatalogItem?

    /** Shows the title of the selected catalog on every navigator. */
    fun displayTitle(title: String?)

    fun isFullScreenAboveConfigurator(): Boolean

    fun attachListener(listener: Any)

    fun detachListener(listener: Any)
}
