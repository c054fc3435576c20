/*
 * Turns a category into the furnitures that the owning cache returns for it, for use as an RxJava
 * Function, and blocks until the cache's single result arrives.
 */
package app.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.functions.Function

class CategoryOptionMapper<T : Any, R : Any>(
    private val owner: FurnitureCache,
    private val variantSpec: FurnitureCache.DisplayableRule,
    private val optionSpec: FurnitureCache.RoomRule,
) : Function<T, R> {
    override fun apply(category: T): R {
        // Both casts are unchecked: T must be a Category and R must match the cache's result, or a
        // ClassCastException is thrown.
        @Suppress("UNCHECKED_CAST")
        return owner
            .getFurnituresOfCategory(category as Category, Optional.absent(), variantSpec, optionSpec)
            .blockingGet() as R
    }
}
