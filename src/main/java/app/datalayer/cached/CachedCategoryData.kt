/*
 * Reads category rows through the categories cache provider and turns them into Category objects,
 * either at once or as RxJava Flowables that run on the computation scheduler. Every read goes
 * through provider.queryCategories with Optional filters, and extractCategory maps each row to a
 * Category. When empty categories are hidden, extractCategory can drop a row, and it decides this
 * with hasDeepChildren. hasDeepChildren memoizes its answers in a bounded Guava cache that
 * invalidate() clears. The Flowable builders buffer what they emit and check for cancellation
 * before they emit each row.
 */
package app.datalayer.cached

import app.datalayer.AppSession
import app.binding.lookup.CacheManager
import app.datalayer.DataLayer
import app.datalayer.CategoryParts
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import app.datalayer.providers.cache.CategoryProvider
import app.util.PhotoStyle
import com.google.common.base.Optional
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.ExecutionException

class CachedCategoryData(instance: DataLayer) : DataLayerComponent(instance), CategoryParts {
    /**
     * The provider is fetched from the cache manager on every access rather than stored, so each
     * call sees whatever is currently registered for CATEGORIES. The cast throws if something else
     * is registered.
     */
    private val provider: CategoryProvider
        get() = cacheManager().cacheFor(CacheManager.CacheId.CATEGORIES) as CategoryProvider

    fun getCategoryOfFurniture(furnitureId: Long): Category? {
        // Only the fifth filter, the furniture id, is set, and only the first matching row is
        // used. allowEmpty is true, so extractCategory always returns a present Optional and get()
        // has a value.
        return provider.queryCategories(com.google.common.base.Optional.absent(),
                com.google.common.base.Optional.absent(),
                com.google.common.base.Optional.absent(),
                com.google.common.base.Optional.absent(),
                com.google.common.base.Optional.of(furnitureId), false).use { cursor ->
            return@use if (cursor.moveToNext()) {
                val optional = extractCategory(cursor, Category.CategoryTempData(), com.google.common.base.Optional.absent(), true)
                return@use optional.get()
            } else {
                null
            }
        }
    }

    /**
     * Get all the main categories of the application
     *
     * @return a Flowable of the main categories
     */
    fun getRootCategories(): Flowable<Category> {
        // No parent-id filter is given, but only main categories are returned. If there is no
        // current catalog, the catalog!! in getCategoriesFromDbNow throws inside the Flowable and
        // the subscriber gets onError.
        return getCategoriesFromDb(DataLayer.catalogData().currentCatalog(false), Optional.absent(), Optional.absent(), true).subscribeOn(Schedulers.computation())
    }

    /**
     * Maps a category id to the result of hasDeepChildren. The cache holds at most 500 entries and
     * evicts entries beyond that.
     */
    private val childrenCache = CacheBuilder.newBuilder().maximumSize(500).build<Long?, Boolean>()

    /**
     * Whether the category has child categories or captures, directly or further down the tree.
     * Results are cached.
     */
    fun hasDeepChildren(categoryId: Long): Boolean {
        return try {
            // The loader runs only on a cache miss. The recursive calls for child ids also go
            // through the cache, so every subtree visited gets cached. Columns: 0 is the child id,
            // 1 says whether it is a child category, 2 says whether it has captures. For example,
            // category 5 has one row (9, false, false) and category 9 has no rows, so 9 caches
            // false and then 5 caches false.
            childrenCache.get(categoryId) {
                provider.queryChildren(categoryId).use { cursor ->
                    while (cursor.moveToNext()) {
                        val id = cursor.asLongOrZero(0)
                        val isChildCategory = cursor.asBoolOrFalse(1)
                        val hasCaptures = cursor.asBoolOrFalse(2)
                        if (isChildCategory || hasCaptures) {
                            return@use true
                        }
                        if (hasDeepChildren(id)) {
                            return@use true
                        }
                    }
                    return@use false
                }
            }
        } catch (e: ExecutionException) {
            // Guava wraps checked exceptions thrown by the loader in ExecutionException. Here they
            // are rethrown unchecked, with the original exception as the cause.
            throw IllegalStateException("Could not retrieve state of category children", e)
        }
    }

    /**
     * Get the root categories of a catalog
     *
     * @param catalog the catalog containing the categories
     * @return the root categories of the catalog
     */
    fun listRootCategories(catalog: Catalog): Flowable<Category> {
        // Parent id -1 selects the top-level categories of the given catalog. Unlike
        // getRootCategories, this does not restrict the result to main categories.
        return getCategoriesFromDb(catalog, Optional.absent(), Optional.of(-1L), false).subscribeOn(Schedulers.computation()).onBackpressureBuffer()
    }

    /**
     * Get the child categories of a parent one
     *
     * @return the child categories of the parent
     */
    fun listChildCategories(parent: Category): Flowable<Category> {
        val catalog = parent.catalog()
        // Passing the parent lets every child point at that same Category instance.
        return getCategoriesFromDb(catalog, Optional.of(parent), Optional.of(parent.id()), false).subscribeOn(Schedulers.computation()).onBackpressureBuffer()
    }

    /**
     * map does a blocking query for each category and attaches only its direct children. Those
     * children are filtered by hideEmptyCategories, and the same category object is passed on.
     */
    fun fillChildCategories(categories: Flowable<Category>): Flowable<Category> {
        return categories
                .map { category ->
                    category.addCategoryChildren(
                            getCategoriesFromDbNow(
                                    category.catalog(), Optional.of(category), Optional.of(category.id()), false))
                    category
                }
                .subscribeOn(Schedulers.computation())
    }

    // The names the catalog screens read the categories by.
    fun mainCategories(): Flowable<Category> = getRootCategories()

    fun categoriesOf(catalog: Catalog): Flowable<Category> = listRootCategories(catalog)

    fun childrenOf(parent: Category): Flowable<Category> = listChildCategories(parent)

    fun withChildren(categories: Flowable<Category>): Flowable<Category> = fillChildCategories(categories)

    override fun rootCategory(unique: Boolean): Category? {
        // Returns null when there is no current catalog.
        val catalog = DataLayer.catalogData().currentCatalog(false) ?: return null
        val roots = getCategoriesFromDbNow(catalog, Optional.absent(), Optional.absent(), true)
        // With unique set, exactly one root is required: two roots give null. Without it, the
        // first root or null is returned.
        return if (unique && roots.size != 1) null else roots.firstOrNull()
    }

    fun getCategory(categoryId: Long): Category? {
        // Filters by category id only. No parent is set, and the row is never filtered out as
        // empty.
        return provider.queryCategories(
                com.google.common.base.Optional.of(categoryId),
                com.google.common.base.Optional.absent(),
                com.google.common.base.Optional.absent(),
                com.google.common.base.Optional.absent(),
                com.google.common.base.Optional.absent(),
                false).use { cursor ->
            return@use if (cursor.moveToNext()) {
                return@use extractCategory(cursor, Category.CategoryTempData(), Optional.absent(), true)
                        .get()
            } else {
                null
            }
        }
    }

    private fun getCategoriesFromDbNow(catalog: Catalog?,
                                       parent: com.google.common.base.Optional<Category>,
                                       parentId: com.google.common.base.Optional<Long>,
                                       onlyMainCategories: Boolean): List<Category> {
        val result = ArrayList<Category>()
        // catalog!! throws a NullPointerException for a null catalog. One temp object is reused
        // for every row of this query.
        provider.queryCategories(com.google.common.base.Optional.absent(),
                com.google.common.base.Optional.absent(),
                com.google.common.base.Optional.of(catalog!!),
                parentId,
                com.google.common.base.Optional.absent(),
                onlyMainCategories).use { cursor ->
            val tmp = Category.CategoryTempData()
            while (cursor.moveToNext()) {
                // When hideEmptyCategories is on, a row is kept only if it has child items or
                // deeper children.
                val categorized = extractCategory(cursor, tmp, parent, !ModelConfiguration.hideEmptyCategories)
                if (categorized.isPresent) {
                    result.add(categorized.get())
                }
            }
        }
        return result
    }


    /**
     * Walks down the category tree and emits the categories that hold child items.
     */
    fun listCategoriesTwoLevels(category: com.google.common.base.Optional<Category>, catalog: Catalog): Flowable<Category> {
        // Walks the tree depth-first, using toExplore as a stack. A category with child items is
        // emitted and not descended into. A category without child items is pushed so that its own
        // children are read next. For example, starting from absent pops null, which becomes -1
        // and reads the top level. Row A has items and is emitted. Row B has none, so B is pushed
        // and its children are queried next with B as their parent.
        return Flowable.create({ subscriber: FlowableEmitter<Category> ->
            try {
                // A start category that already has child items is emitted alone, followed by
                // completion.
                if (category.isPresent && category.get().hasChildItems()) {
                    subscriber.onNext(category.get())
                } else {
                    val toExplore = ArrayList<Long?>(20)
                    if (category.isPresent) {
                        toExplore.add(category.get().id())
                    } else {
                        toExplore.add(null)
                    }
                    val tmp = Category.CategoryTempData()
                    val parents = HashMap<Long, Category>()
                    while (!subscriber.isCancelled && !toExplore.isEmpty()) {
                        // A null entry pops as -1, the parent id of top-level categories.
                        val parentId: Long = toExplore.removeAt(toExplore.size - 1) ?: -1
                        // The parents map only holds categories that were pushed during the walk.
                        // The start id is not in the map, so its rows fall back to the given
                        // optional, which is absent at the top level.
                        val rowParent = parents[parentId]?.let { com.google.common.base.Optional.of(it) } ?: category
                        provider.queryCategories(com.google.common.base.Optional.absent(),
                                com.google.common.base.Optional.absent(),
                                com.google.common.base.Optional.of(catalog),
                                com.google.common.base.Optional.of(parentId),
                                com.google.common.base.Optional.absent(),
                                false).use { cursor ->
                            while (!subscriber.isCancelled && cursor.moveToNext()) {
                                // Passes the row's actual parent category.
                                val categorized = extractCategory(cursor, tmp, rowParent, !ModelConfiguration.hideEmptyCategories)
                                if (categorized.isPresent) {
                                    if (categorized.get().hasChildItems()) {
                                        subscriber.onNext(categorized.get())
                                    } else {
                                        toExplore.add(categorized.get().id())
                                        // This is recorded so that B's rows can later be given B
                                        // as their parent.
                                        parents[categorized.get().id()] = categorized.get()
                                    }
                                }
                            }
                        }
                    }
                }
                // Completion is skipped once the subscriber has cancelled.
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                // Any exception from the provider or from extraction ends the stream with onError.
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.computation())
    }

    /**
     * The whole list is read before the first emission, so cancellation only stops the remaining
     * emissions. This builder sets no scheduler; its callers add subscribeOn.
     */
    private fun getCategoriesFromDb(catalog: Catalog?,
                                    category: com.google.common.base.Optional<Category>,
                                    parentId: com.google.common.base.Optional<Long>,
                                    onlyMainCategories: Boolean): Flowable<Category> {
        return Flowable.create({ subscriber: FlowableEmitter<Category> ->
            try {
                for (row in getCategoriesFromDbNow(catalog, category, parentId, onlyMainCategories)) {
                    if (subscriber.isCancelled) {
                        break
                    }
                    subscriber.onNext(row)
                }
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Only the children cache is cleared. Categories already built and registered are left as they
     * are.
     */
    override fun invalidate() {
        childrenCache.invalidateAll()
    }


    private fun extractCategory(cursor: DataResult,
                                tmp: Category.CategoryTempData,
                                parent: com.google.common.base.Optional<Category>,
                                allowEmpty: Boolean): com.google.common.base.Optional<Category> {
        // Columns 0 to 2 and 7 to 17 are read by position. Columns 3 to 6 are not used here.
        tmp.id = cursor.asLongOrZero(0)
        tmp.parentId = cursor.asLongOrZero(1)
        tmp.name = cursor.asStringOrEmpty(2)
        tmp.isMainCategory = cursor.asBoolOrFalse(7)
        // The catalog is resolved through the catalog data from the id in column 8.
        tmp.catalog = DataLayer.catalogData().getCatalogForId(cursor.asLongOrZero(8))

        tmp.position = cursor.asLongOrZero(9)
        tmp.shortName = cursor.asStringOrEmpty(10)
        tmp.subtitle = cursor.asStringOrEmpty(11)
        val style = cursor.asStringOrEmpty(12)
        // A blank style falls back to PARENT_POLICY instead of being parsed.
        tmp.photoStyle = if (style.isBlank()) PhotoStyle.PARENT_POLICY else PhotoStyle.fromValue(style)
        tmp.parametricEntryPoint = ParametricEntryPoint.fromValue(cursor.asStringOrEmpty(13))
        tmp.childrenSorting = SortingOrder.fromValue(cursor.asStringOrEmpty(14))
        tmp.url = cursor.asOptString(15)
        tmp.hasFurnitures = cursor.asBoolOrFalse(16)
        tmp.hasCaptures = cursor.asBoolOrFalse(17)

        tmp.parent = parent
        val category = Category(tmp)
        // Each built category is registered with the session, including one that is then dropped
        // as empty.
        AppSession.current().register(category)

        // allowEmpty short-circuits the checks. hasDeepChildren, with its query and cache, is
        // consulted only when the category has no items of its own.
        return if (allowEmpty || category.hasChildItems() || hasDeepChildren(category.id())) {
            com.google.common.base.Optional.of(category)
        } else {
            com.google.common.base.Optional.absent()
        }
    }
}
