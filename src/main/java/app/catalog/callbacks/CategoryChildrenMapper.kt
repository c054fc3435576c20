/*
 * Maps each emitted list of children to its filtered form through the shared children filter. It
 * uses the given search value, the controller's search context and the given options, and always
 * excludes rooms.
 */
package app.catalog.callbacks

import app.catalog.controller.CatalogControllerImpl
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import core.data.filter.ChildrenFilter
import core.data.provider.Providers
import io.reactivex.functions.Function

class CategoryChildrenMapper<T, R>(
    val fragment: CatalogCategoryChildFragment,
    val search: Optional<*>,
    val settings: ChildrenFilter.Options
) : Function<T, R> {
    /**
     * The fragment's controller must be a CatalogControllerImpl, or the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: T): R = Providers.childrenFilter().filter(
        it as List<*>,
        search,
        (fragment.controller as CatalogControllerImpl).searchContext(),
        settings,
        ChildrenFilter.RoomFilter.EXCLUDE_ROOMS
    ) as R
}
