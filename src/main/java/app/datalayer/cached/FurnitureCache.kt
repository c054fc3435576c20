/*
 * Builds Furniture objects from rows of the furnitures table, through readAll for lists and
 * readFirst for single lookups. Each furniture read runs one more document query, hasModel, to
 * decide whether it is displayable. The Rx methods build their lists when subscribed to, through
 * defer or fromCallable, so each subscription queries again. fill then attaches linked data from
 * the other DataLayer components according to the FillScope. getNeighbourOfSameCategory chains a
 * category source and a category mapper with a wrap-around index to find a neighbouring furniture.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.cache.tables.FurnitureTablesCache
import app.configuration.FillScope
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import app.datalayer.FurnitureParts
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Photo
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import com.talrerel.osmose.core.datalayer.sources.report.FurnitureEntry
import com.talrerel.osmose.core.datalayer.sources.report.ThemeEntry

/**
 * Reads furniture from the furnitures table of the catalog cache.
 */
class FurnitureCache(instance: DataLayer) : DataLayerComponent(instance), FurnitureParts {

    /**
     * Fetched from the cache manager on every access, and cast like the other cached data
     * components.
     */
    private val table: FurnitureTablesCache
        get() = cacheManager().cacheFor(CacheManager.CacheId.FURNITURES) as FurnitureTablesCache

    /**
     * Only the first matching row is read, and the result is closed either way; with no row the
     * lookup returns null.
     */
    override fun findByRef(reference: String): Furniture? = readFirst(table.resultsFor(null, reference))

    override fun getById(id: Long): Furniture? = readFirst(table.resultsFor(id, null))

    /**
     * Attaches to the furniture the linked data the scope asks for: photos, variants, collections,
     * dynamic fields, ecolix options and option items (other data), options, and the target
     * overrides (construction data).
     */
    override fun fill(furniture: Collection<Furniture>, scope: FillScope) {
        // Returns before any component is fetched, so an empty collection costs no lookups.
        if (furniture.isEmpty()) return
        if (scope.fillOther) {
            for (f in furniture) {
                // Photos are only loaded when the list is still empty, so filling the same
                // furniture twice does not duplicate them.
                if (f.photos().isEmpty()) {
                    val info = f.getFileableInfo()
                    f.photos().addAll(
                        instance.documents().documentsOf(info.first, info.second)
                            .filter { it.fileType() == PHOTO_FILE_TYPE }
                            .map { Photo(it) }
                    )
                }
            }
            (instance.dataFor(DataLayer.DataLayerType.FURNITURE_VARIANTS) as FurnitureVariantLoader).attachVariants(furniture)
            (instance.dataFor(DataLayer.DataLayerType.FURNITURE_COLLECTIONS) as FurnitureCollectionsLoader).attachCollections(furniture)
            (instance.dataFor(DataLayer.DataLayerType.FURNITURE_DYNAMIC_FIELDS) as FurnitureDynamicFieldLoader).attachDynamicFields(furniture)
            (instance.dataFor(DataLayer.DataLayerType.ECOLIX_OPTIONS) as EcolixOptionLoader).attachEcolixOptions(furniture)
            (instance.dataFor(DataLayer.DataLayerType.OPTION_ITEMS) as OptionItemData).fill(OptionItemData.OptionLinkType.FURNITURE, furniture)
        }
        // Options are updated after the other data, and the construction data is written last.
        if (scope.fillOptions) {
            instance.optionData().updateOptions(furniture)
        }
        if (scope.fillConstructionData) {
            (instance.dataFor(DataLayer.DataLayerType.TARGET_OVERRIDES) as TargetOverridesWriter).writeFurnitures(furniture)
        }
    }

    private companion object {
        const val PHOTO_FILE_TYPE = "photo"
    }

    /** Which furniture of a category is listed: only those shown in the catalog, or all. */
    enum class DisplayableRule { ONLY_DISPLAYABLE, ALL }

    /** Whether the rooms of a category are listed with its furniture. */
    enum class RoomRule { EXCLUDE_ROOMS, INCLUDE_ROOMS }

    /** Every furniture of the catalog cache, in position order. */
    fun all(): Flowable<Furniture> = Flowable.defer { Flowable.fromIterable(readAll(table.resultsOfCategory(null))) }

    /** The furniture with the given ids (as text), in position order, as one list. */
    fun byIds(ids: List<String>): Flowable<List<Furniture>> =
        Flowable.fromCallable { readAll(table.resultsIn(ids.mapNotNull { it.toLongOrNull() }, null)) }

    /** The furniture with the given ids, one at a time. */
    fun findByIds(ids: Collection<Long>): Flowable<Furniture> =
        Flowable.defer { Flowable.fromIterable(readAll(table.resultsIn(ids, null))) }

    /** The furniture with the given references, one at a time. */
    fun byReferences(references: List<String>): Flowable<Furniture> =
        Flowable.defer { Flowable.fromIterable(readAll(table.resultsIn(null, references))) }

    /**
     * The furniture linked to [category], in position order; [room] narrows them to that room's
     * furniture, [displayable] and [rooms] filter what is listed.
     */
    fun getFurnituresOfCategory(
        category: Category,
        room: Optional<Furniture>,
        displayable: DisplayableRule,
        rooms: RoomRule
    ): Single<List<Furniture>> = Single.fromCallable {
        // The room condition drops only the room itself: a category listing that includes room 5
        // leaves out furniture 5 and keeps the rest.
        readAll(table.resultsOfCategory(category.id())).filter { furniture ->
            (displayable == DisplayableRule.ALL || furniture.isDisplayable()) &&
                (rooms == RoomRule.INCLUDE_ROOMS || !furniture.isRoom()) &&
                (!room.isPresent || furniture.id() != room.get().id())
        }
    }

    /**
     * The listed furniture of [catalog] (of [category] when given) that [search] matches, in
     * position order: displayable ones, rooms excluded.
     */
    fun searchFurnitures(catalog: Catalog, category: Category?, search: FurnitureSearch): Single<List<Furniture>> =
        Single.fromCallable {
            // The filters are applied after the rows are read, so every searched row is built
            // first, including its model query.
            readAll(table.resultsOfSearch(catalog.id, category?.id(), search)).filter { it.isDisplayable() && !it.isRoom() }
        }

    /**
     * The furniture [offset] places after (before when negative) [furniture] among the listed
     * furniture of its category, wrapping around; empty when it has no category.
     */
    fun getNeighbourOfSameCategory(furniture: Furniture, offset: Int): Maybe<Furniture> =
        Maybe.create(FurnitureCategorySource<Category>(this, furniture))
            .map(CategoryOptionMapper<Category, List<Furniture>>(this, DisplayableRule.ONLY_DISPLAYABLE, RoomRule.EXCLUDE_ROOMS))
            .filter { it.isNotEmpty() }
            .map { list ->
                val index = list.indexOfFirst { it.id() == furniture.id() }
                // floorMod wraps both ways: with 5 furniture, index 4 and offset 1 give 0, and
                // index 0 and offset -1 give 4. A furniture missing from the list has index -1, so
                // offset 1 picks the first one.
                list[Math.floorMod(index + offset, list.size)]
            }

    /** The id of the first category [furnitureId] is linked to, null when it has none. */
    fun categoryIdOf(furnitureId: Long): Long? = table.categoryIdsOf(furnitureId).firstOrNull()

    /** The first category [furnitureId] is linked to, null when it has none. */
    fun categoryOf(furnitureId: Long): Category? = categoryIdOf(furnitureId)?.let { instance.categoryData().getCategory(it) }

    /**
     * The search fields of [catalog]: those of its search configuration (its predefined fields,
     * its product sheet fields and the simple search) that are searched on, simple and advanced.
     */
    fun getFurnitureSearchFields(catalog: Catalog): FurnitureFields =
        FurnitureFields(
            catalog.searchConfiguration().run {
                // The generic items are added after the fixed ones, then disabled items are
                // dropped and the rest are sorted by the items' natural order.
                listOf(nameItem, referenceItem, collectionItem, providerItem, xItem, yItem, zItem, simpleSearch) + genericItems
            }
                .filter { it.searchType().isEnabled }
                .sorted()
                .map { FurnitureField.from(it) }
        )

    /** The furniture and themes whose data the ecolix report lists, read when subscribed to. */
    fun debugReport(): Single<DebugEcolixFurnitureResults> = Single.fromCallable {
        // The four queries run one after another, each closed before the next starts.
        DebugEcolixFurnitureResults(
            readEntries(table.withoutStructure()),
            readEntries(table.withoutDefaultTheme()),
            table.themesWithoutShades().use {
                val themes = ArrayList<ThemeEntry>()
                // Each theme entry is built from the row's first four columns, in order.
                while (it.moveToNext()) themes.add(ThemeEntry(it.getLong(0), it.getLong(1), it.getLong(2), it.getString(3)))
                themes
            },
            readEntries(table.withoutEcolixMatching()),
        )
    }

    /**
     * The issues of the report: furniture without structure ([furnitures]), without default theme
     * ([categoryFurnitures]), themes without selected shades ([furnitureRefs]) and furniture
     * without ecolix matching on their default theme ([categories]).
     */
    class DebugEcolixFurnitureResults(
        val furnitures: List<FurnitureEntry>,
        val categoryFurnitures: List<FurnitureEntry>,
        val furnitureRefs: List<ThemeEntry>,
        val categories: List<FurnitureEntry>,
    )

    private fun readEntries(result: DataResult): List<FurnitureEntry> = result.use {
        val list = ArrayList<FurnitureEntry>()
        /**
         * Each entry reads the first four columns, the same way for all three furniture queries.
         */
        while (it.moveToNext()) list.add(FurnitureEntry(it.getLong(0), it.getLong(1), it.getString(2), it.getString(3)))
        list
    }

    /**
     * use closes the result even if building a furniture throws partway through the rows.
     */
    private fun readAll(result: DataResult): List<Furniture> = result.use {
        val list = ArrayList<Furniture>()
        while (it.moveToNext()) list.add(readFurniture(it))
        list
    }

    private fun readFirst(result: DataResult): Furniture? = result.use {
        if (it.moveToNext()) readFurniture(it) else null
    }

    // Columns are read by position, in the order of FurnitureTablesCache.COLUMNS.
    private fun readFurniture(result: DataResult): Furniture {
        val data = Furniture.FurnitureTempData()
        data.initAsEmpty()
        data.id = result.getLong(0)
        data.name = result.getString(1)
        data.position = result.getLong(2)
        // The catalog is resolved through the catalog data, not read from the row.
        data.catalog = instance.catalogs().fromId(result.getLong(3))
        data.reference = result.getString(4)
        data.internalReference = result.getString(5)
        data.shortDescription = result.getOptionalString(6)
        data.description = result.getOptionalString(7)
        data.url = result.getStringOrNull(8)
        data.commentsNumber = result.getInt(9)
        data.popularity = result.getFloat(10)
        data.structureId = result.getLongOrNull(11)
        data.predefinedProjectId = result.getLongOrNull(12)
        data.dressingId = result.getOptionalLong(13)
        data.defaultThemeId = result.getOptionalLong(14)
        data.defaultShadeCategoryId = result.getOptionalLong(15)
        data.assemblyId = result.getOptionalLong(16)
        data.collectionId = result.getOptionalLong(17)
        // Unlike accessories, a zero price here stays zero; only a null gives null.
        data.price = result.asBigDecimalOrNull(18)
        data.ecotax = result.asBigDecimalOrNull(19)
        data.symbols = result.getOptionalString(20)
        data.x = result.asBigDecimalOrNull(21)
        data.y = result.asBigDecimalOrNull(22)
        data.z = result.asBigDecimalOrNull(23)
        data.xOverall = result.asBigDecimalOrNull(24)
        data.yOverall = result.asBigDecimalOrNull(25)
        data.zOverall = result.asBigDecimalOrNull(26)
        data.volume = result.asBigDecimalOrNull(27)
        data.weight = result.asBigDecimalOrNull(28)
        // Read from the raw row so that a null parcel count stays absent instead of becoming 0.
        data.parcelCount = Optional.fromNullable((result.getRow()[29] as Number?)?.toInt())
        data.classifier = FurnitureClassifier.safeFromValue(result.getStringOrNull(30))
        // Unlike the classifier, the collision status is read with getString before going through
        // safeFromValue.
        data.collisionStatus = CollisionStatus.safeFromValue(result.getString(31))
        data.displayThemes = result.getBoolean(32)
        data.isModular = result.getBoolean(33)
        data.defaultConfigId = result.getStringOrNull(34)
        // The workspace sizes and offsets default to zero when their columns are null.
        data.volumeCheckerTempData.workspaceX = result.asBigDecimalOrZero(35)
        data.volumeCheckerTempData.workspaceY = result.asBigDecimalOrZero(36)
        data.volumeCheckerTempData.workspaceZ = result.asBigDecimalOrZero(37)
        data.volumeCheckerTempData.workspaceOffsetX = result.asBigDecimalOrZero(38)
        data.volumeCheckerTempData.workspaceOffsetY = result.asBigDecimalOrZero(39)
        data.volumeCheckerTempData.workspaceOffsetZ = result.asBigDecimalOrZero(40)
        // Displayable (listed, shown in 3D) when it has a model file.
        data.isDisplayable = hasModel(data.id)
        return Furniture(data)
    }

    /**
     * Runs one query per furniture read, stopping at the first document whose column 6 equals
     * "model"; a furniture with no documents is not displayable.
     */
    private fun hasModel(furnitureId: Long): Boolean =
        cacheManager().documentFileTable().queryFor("furniture", furnitureId).use { documents ->
            var found = false
            while (!found && documents.moveToNext()) found = documents.asStringOrNull(6) == "model"
            found
        }
}
