package app.datalayer.providers.cache

import app.datalayer.DataResult
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * The categories of the catalog cache.
 */
interface CategoryProvider {
    /**
     * The category rows matching every given filter, in position order: by id, by reference, of a
     * catalog, under a parent (-1 for the roots), holding a furniture, only the main categories.
     */
    fun queryCategories(
        id: Optional<Long>,
        reference: Optional<String>,
        catalog: Optional<Catalog>,
        parentId: Optional<Long>,
        furnitureId: Optional<Long>,
        onlyMainCategories: Boolean
    ): DataResult

    /** The children of [categoryId]: their id, whether they hold furniture, whether they hold captures. */
    fun queryChildren(categoryId: Long): DataResult
}
