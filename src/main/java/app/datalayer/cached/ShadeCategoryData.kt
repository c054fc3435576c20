/*
 * Loads shade categories from the shade categories cache and keeps three in-memory stores:
 * categories by id, shade counts per relationship and category pair, and the banner chooser list.
 * start clears all three. extractShadeCategory builds every category from a cursor row, resolving
 * parents recursively through a per-call parent map, and puts each result in the id cache. fill
 * attaches categories to shades that have none, and getBannerChooserCategories builds the
 * configured banner categories with their full child trees. fillContentSize sets a category's
 * shade count, asking ShadeData only on a count-cache miss.
 */
package app.datalayer.cached

import app.cache.tables.ShadeCategoryCache
import app.datalayer.contract.DataIndex
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import app.binding.lookup.CacheManager
import app.util.PhotoStyle
import com.google.common.base.Optional
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ExecutionException

internal class ShadeCategoryData(instance: DataLayer) : DataLayerComponent(instance) {
    /**
     * Holds at most 50 entries, after which Guava evicts entries. Lookups of evicted ids reload
     * from the provider.
     */
    private val cachedCategories: com.google.common.cache.Cache<Long, ShadeCategory> =
            CacheBuilder.newBuilder().maximumSize(50).build()
    /**
     * The key ignores the shade's configuration, so a count cached for one relationship and
     * category is reused for any shade with that relationship.
     */
    private val cachedCategoriesCounts: Cache<Pair<PartInstance, ShadeCategory>, Int> =
            CacheBuilder.newBuilder().maximumSize(50).build()
    /**
     * Built once and reused until start clears it. If the build finds nothing, the list stays
     * empty and the query repeats on every call.
     */
    private val bannerChooserCategories: MutableList<ShadeCategory> = ArrayList()

    override fun start() {
        cachedCategories.invalidateAll()
        cachedCategoriesCounts.invalidateAll()
        bannerChooserCategories.clear()
    }

    fun getCachedShadeCategory(
            id: Long, parentCache: MutableMap<Long, ShadeCategory>
    ): ShadeCategory {
        return try {
            // On a miss, the loader reads the row from the provider and builds the category.
            cachedCategories.get(id) {
                getShadeCategoryNoCache(id, parentCache)
            }
        } catch (e: ExecutionException) {
            throw IllegalArgumentException(
                    "Could not find shade category for id $id", e
            )
        }
    }

    fun getBannerChooserCategories(): List<ShadeCategory> {
        // Cached returns skip the TopBannerMode flag updates below.
        if (bannerChooserCategories.isNotEmpty()) {
            return bannerChooserCategories
        }
        val bannerCategories: List<String?> = ModelConfiguration.BANNER_CATEGORIES_FOR_CHOOSER
        if (bannerCategories.isEmpty()) return bannerChooserCategories
        // Nulls are dropped from the query, but the unfiltered list is still used for ordering.
        provider.categoryData(null, bannerCategories.filterNotNull(), null)
                .use { cursorCategories ->
                    val parentCache: MutableMap<Long, ShadeCategory> =
                            LinkedHashMap()
                    while (cursorCategories.moveToNext()) {
                        val category = extractShadeCategory(
                                cursorCategories, parentCache
                        )
                        // Each chooser category gets its whole descendant tree before it is added.
                        fillChildren(category)
                        bannerChooserCategories.add(category)
                    }
                    // Sorts by each reference's index in the configured list. With ["b","a"], the
                    // category whose reference is "b" comes first; an unlisted reference gets
                    // index -1 and sorts ahead of the listed ones.
                    bannerChooserCategories.sortWith(
                            ReferenceComparator(bannerCategories)
                    )
                }
        // The chooser flag is set on the three banner modes only when exactly two categories were
        // found.
        val showChooser = bannerChooserCategories.size == 2
        TopBannerMode.BANNER.displayShadeCategoryChooser = showChooser
        TopBannerMode.BANNER_MODULAR.displayShadeCategoryChooser = showChooser
        TopBannerMode.BANNER_PRODUCT_CHOOSER.displayShadeCategoryChooser = showChooser
        return bannerChooserCategories
    }

    internal class ReferenceComparator(
            private val bannerCategories: List<String?>
    ) : Comparator<ShadeCategory?> {
        override fun compare(o1: ShadeCategory?, o2: ShadeCategory?): Int {
            return bannerCategories.indexOf(o1!!.reference()).compareTo(
                    bannerCategories.indexOf(o2!!.reference())
            )
        }
    }

    /**
     * Resolved from the cache manager on every access rather than stored.
     */
    private val provider: ShadeCategoryCache
        get() = cacheManager().cacheFor(CacheManager.CacheId.SHADE_CATEGORIES) as ShadeCategoryCache

    fun fill(shades: Collection<Shade>) {
        val shadesList: MutableMap<Long, MutableList<Shade>> = LinkedHashMap()
        for (shade in shades) {
            // Shades that already carry categories are skipped, so calling fill again does not add
            // the same categories twice.
            if (shade.shadeCategories().isNotEmpty()) {
                continue
            }
            val id = shade.id()
            // Shades sharing an id share one list, so each of them receives the categories found
            // for that id.
            val shadeList = shadesList.getOrPut(id) { mutableListOf<Shade>() }
            shadeList.add(shade)
        }
        val parentCache: MutableMap<Long, ShadeCategory> = LinkedHashMap()
        val ids = shadesList.keys
        // Each row pairs a shade id (column 0) with a category id (column 1), so a shade in two
        // categories yields two rows. One parent map serves all rows.
        provider.categoryIdsFromShadeIds(ids).use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.asLongOrZero(0)
                val categoryId = cursor.asLongOrZero(1)
                val category = getCachedShadeCategory(categoryId, parentCache)
                val list = shadesList[id]
                // Guards against a returned shade id that has no entry in the map.
                if (list != null) {
                    for (shade in list) {
                        shade.shadeCategories().add(category)
                    }
                }
            }
        }
    }

    /**
     * @param category The [ShadeCategory] to fill
     * @param shade    The [Shade] to fill for
     */
    fun fillContentSize(category: ShadeCategory, shade: Shade) {
        val output = ShadeSearch.ShadeSearchOutput.empty()
        // The search is restricted to the ids returned by childrenWithAllChildren, so the count
        // covers that whole set rather than a single id.
        output.categoryIds = category.childrenWithAllChildren().map { it.id() }
        category.setShadeCount(
                cachedCategoriesCounts.get(Pair(shade.relationship(), category)) {
                    (instance.dataFor(DataLayer.DataLayerType.SHADES) as ShadeData).getShadesCountNow(
                            shade.configuration(), output,
                            shade.relationship()
                    )
                })
    }

    private fun getShadeCategoryNoCache(
            id: Long,
            parentCache: MutableMap<Long, ShadeCategory>
    ): ShadeCategory = provider.categoryData(id, null, null).use { cursor ->
        require(cursor.moveToNext()) { "Could not find shade category : $id" }
        extractShadeCategory(cursor, parentCache)
    }

    private fun extractShadeCategory(
            cursor: DataResult, parentCache: MutableMap<Long, ShadeCategory>
    ): ShadeCategory {

        // Column layout: 0 id, 1 catalog id, 2 nullable parent id, 3 name, 4 reference, 5
        // position, 6 photo style value.
        val shadeCategoryTempData = ShadeCategory.ShadeCategoryTempData()

        shadeCategoryTempData.id = cursor.asLongOrZero(0)
        shadeCategoryTempData.catalog = instance.catalogData().getCatalogForId(
                cursor.asLongOrZero(1)
        )

        val parentId = cursor.asLongOrNull(2)
        if (parentId != null) {
            // A parent missing from the map is loaded through getShadeCategoryNoCache, which
            // resolves its own parent the same way, so each ancestor is loaded at most once per
            // map.
            val parent = parentCache[parentId] ?: run {
                val parent = getShadeCategoryNoCache(parentId, parentCache)
                parentCache[parent.id()] = parent
                parent
            }
            shadeCategoryTempData.parent = Optional.of(parent)
            parentCache[shadeCategoryTempData.parent.get().id()] =
                    shadeCategoryTempData.parent.get()
        } else {
            shadeCategoryTempData.parent = Optional.absent()
        }

        shadeCategoryTempData.name = cursor.asStringOrEmpty(3)
        shadeCategoryTempData.reference = cursor.asStringOrEmpty(4)
        shadeCategoryTempData.position = cursor.asLongOrZero(5)
        val concatenatedConfigurationIds = cursor.asStringOrEmpty(6)
        // A blank column 6 falls back to PARENT_POLICY; any other text is parsed by
        // PhotoStyle.fromValue.
        shadeCategoryTempData.photoStyle = if (concatenatedConfigurationIds.isBlank()) {
            PhotoStyle.PARENT_POLICY
        } else {
            PhotoStyle.fromValue(concatenatedConfigurationIds)
        }

        val category = ShadeCategory(shadeCategoryTempData)
        // Every built category goes into the id cache, including parents and children loaded along
        // the way, replacing any earlier instance with that id.
        cachedCategories.put(category.id(), category)
        return category
    }

    /**
     * Loads the subtree depth first: each child's own children are filled before the child is
     * added, so recursion depth equals tree depth.
     */
    private fun fillChildren(category: ShadeCategory) {
        val children: MutableSet<ShadeCategory> = LinkedHashSet()
        val parentCategoryCache: MutableMap<Long, ShadeCategory> = LinkedHashMap()
        // Seeding the map with this category lets children take this instance as their parent
        // instead of reloading it.
        parentCategoryCache[category.id()] = category
        provider.categoryData(null, null, category.id())
                .use { catCursor ->
                    while (catCursor.moveToNext()) {
                        val child = extractShadeCategory(
                                catCursor, parentCategoryCache
                        )
                        fillChildren(child)
                        children.add(child)
                    }
                }
        // The LinkedHashSet keeps children in query order and drops duplicates.
        category.setChildren(children)
    }
}
