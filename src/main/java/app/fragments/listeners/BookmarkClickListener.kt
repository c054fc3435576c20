/*
 * Click listener that opens the catalog activity on the top-level catalogs item, no matter which
 * view was clicked.
 */
package app.fragments.listeners

import android.view.View
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Opens the catalogs, from the empty bookmarks list.
 */
class BookmarkClickListener(private val owner: BookmarksFragment, private val bookmarkView: BookmarksFragment.BookmarkView) : View.OnClickListener {

	override fun onClick(view: View) {
		// The !! throws when the fragment has no activity, so clicks must arrive only while it is
		// attached.
		CatalogActivity.launcher.startForItem(owner.activity!!, CatalogItem(CatalogItem.Type.CATALOGS, CatalogItem.Kind.CATALOGS))
	}

}
