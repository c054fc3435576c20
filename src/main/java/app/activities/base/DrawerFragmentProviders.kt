/*
 * Supplies the fragments that the drawer content transaction shows, one provider per kind of
 * drawer page. Each call builds a new fragment, so the transaction gets a fresh instance every
 * time. Stateless pages are objects, while the catalog item page keeps the item it was created
 * with. Each provider passes a drawer placement or opening mode, so the fragment is set up for the
 * drawer rather than a full screen.
 */
package app.activities.base

import androidx.fragment.app.Fragment
import app.fields.switches.BaseController
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import com.talrerel.osmose.android.runtimeObjects.DrawerContentTransaction
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/** The bookmarks, shown in the drawer. */
object BookmarksFragmentProvider : DrawerContentTransaction.FragmentProvider {
    override fun call(): Fragment = BookmarksFragment.newInstance(BaseFragment.FragmentOpeningMode.DRAWER)
}

/** The catalog opened on the given item, shown in the drawer. */
class CatalogItemFragmentProvider(private val item: CatalogItem) : DrawerContentTransaction.FragmentProvider {
    /**
     * The item passed at construction decides which catalog page opens; the other arguments are
     * fixed.
     */
    override fun call(): Fragment =
        CatalogFragment.newInstance(0, BaseController.ControllerPlacement.CATALOG_IN_DRAWER, false, item)
}

/** The projects, shown in the drawer. */
object ProjectsFragmentProvider : DrawerContentTransaction.FragmentProvider {
    override fun call(): Fragment = ProjectFragment.newInstance(BaseController.ControllerPlacement.PROJECTS_IN_DRAWER)
}

/** The catalog search, shown in the drawer. */
object CatalogSearchFragmentProvider : DrawerContentTransaction.FragmentProvider {
    /**
     * The search reuses the catalog fragment, opened on the kind of catalog list meant for search.
     */
    override fun call(): Fragment = CatalogFragment.newInstance(
        0, BaseController.ControllerPlacement.CATALOG_SEARCH_IN_DRAWER, false,
        CatalogItem(CatalogItem.Type.CATALOGS, CatalogItem.Kind.CATALOGS_FOR_SEARCH)
    )
}
