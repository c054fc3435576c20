/*
 * Holds per-load state in one list, which the loading fills and the fragment shows.
 */
package app.fragments.listeners

import app.list.items.AbstractListItem
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment

/**
 * What one loading of the bookmarks gathers for [fragment]: the rows of the bookmarked furniture,
 * in the order they arrive, shown all at once when the loading completes.
 */
class BookmarksCollector(val fragment: BookmarksFragment) {
    /**
     * The reference never changes, so every holder of this collector sees the same list.
     */
    val removeAllBookmarks: MutableList<AbstractListItem<*, *>> = ArrayList()
}
