/*
 * Toggles the bookmark state of one furniture item by registering an Rx subscription factory with
 * the caller's SubscriptionRegistry, choosing the factory from the local DataManager state.
 * FetchProductsAction is used when the item is already bookmarked, and it removes the item from
 * bookmarks. ProductsSubscription is used otherwise. Both are registered under the same key,
 * "BookmarksHelperSubscription". The results come back through the caller's onDone and onError
 * callbacks.
 */
package app.ui.util

import app.cache.SubscriptionRegistry
import app.database.DataManager
import com.talrerel.osmose.core.model.enums.category_child.ChildType
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture

object BookmarksHelper {

    /**
     * A null item counts as not bookmarked, so the answer comes only from DataManager's record for
     * the item's id.
     */
    fun isBookmarked(furniture: Furniture?): Boolean {
        if (furniture != null) {
            return DataManager.instance().isBookmarked(furniture.id())
        }

        return false
    }

    fun toggleBookmark(
        furniture: Furniture?, subscriptions: SubscriptionRegistry,
        onDone: (Boolean) -> Unit, onError: (Throwable) -> Unit
    ) {
        // A null item returns silently, and neither onDone nor onError is ever called.
        if (furniture == null) {
            return
        }

        val alreadyBookmarked = isBookmarked(furniture)
        if (alreadyBookmarked) {
            // The item is wrapped as a one-element CategoryChild array, so the list built below
            // holds either zero ids or one.
            val children = arrayOf<CategoryChild>(furniture)

            val furnitureIds: ArrayList<Long> = ArrayList(children.size)

            for (child in children) {
                // The id is kept only when type() reports FURNITURE; otherwise an empty list is
                // handed to the removal action.
                if (child.type() == ChildType.FURNITURE) {
                    furnitureIds.add(child.id())
                }
            }

            subscriptions.add("BookmarksHelperSubscription", FetchProductsAction(furnitureIds, onDone, onError))
        } else {
            val children = arrayOf<CategoryChild>(furniture)

            val furnitureIds: ArrayList<Long> = ArrayList(children.size)

            for (child in children) {
                // For adding, the id is kept only for a Furniture that is not a room, so a room
                // produces an empty id list.
                if (child is Furniture) {
                    if (!child.isRoom) {
                        furnitureIds.add(child.id())
                    }
                }
            }
            subscriptions.add("BookmarksHelperSubscription", ProductsSubscription(furnitureIds, onDone, onError))
        }
    }

}
