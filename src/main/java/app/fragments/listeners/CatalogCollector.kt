/*
 * Holds per-load state in one list, which the loading fills and the fragment shows.
 */
package app.fragments.listeners

import app.photo.adapter.CatalogAdapter
import com.talrerel.osmose.android.activities.fragments.CatalogListFragment

/**
 * What one loading of the catalogs gathers for [fragment]: the rows of the catalogs, in the order
 * they arrive, shown all at once when the loading completes.
 */
class CatalogCollector(val fragment: CatalogListFragment) {
    /**
     * A val, so the list is filled in place and never swapped.
     */
    val products: MutableList<CatalogAdapter.CatalogItem> = ArrayList()
}
