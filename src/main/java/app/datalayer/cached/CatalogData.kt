/*
 * Loads catalogs from the CATALOGS provider obtained through the cache manager, turns result rows
 * into Catalog objects and keeps up to 50 of them in a Guava cache keyed by catalog id. Every
 * lookup path (by id, by category, first or only catalog, full list) queries the provider and
 * passes rows to extractCatalogNoStore, which returns the cached instance when the row's id is
 * already cached and otherwise builds, registers and enriches a new Catalog. The ids found for the
 * first and the only catalog are remembered, so later calls go straight through the id cache.
 * start() clears the cache and both remembered ids, and getCatalogs and getCatalog wrap the
 * synchronous lookups in Flowables.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.datalayer.AppSession
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import app.datalayer.contract.CatalogProvider
import app.exception.MessageCauseException
import app.util.PhotoStyle
import app.util.Pair2
import com.google.common.base.Optional
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class CatalogData(dataLayer: DataLayer) : DataLayerComponent(dataLayer), app.datalayer.CatalogParts {

    /**
     * Guava evicts entries once more than 50 catalogs are held, so an evicted catalog is rebuilt
     * from the provider on its next lookup.
     */
    private val cachedCatalogs: Cache<Long, Catalog> = CacheBuilder.newBuilder().maximumSize(50).build()
    /**
     * Id memoized by getCatalogNow(true); kept apart from firstCatalogId, so with a single catalog
     * each mode still queries the provider once before its own id is remembered.
     */
    private var uniqueCatalogId: Optional<Long> = Optional.absent()
    private var firstCatalogId: Optional<Long> = Optional.absent()

    /**
     * Resets every piece of shared state, so the next lookup of any kind queries the provider
     * again.
     */
    override fun start() {
        cachedCatalogs.invalidateAll()
        uniqueCatalogId = Optional.absent()
        firstCatalogId = Optional.absent()
    }

    override fun defaultCatalog(unique: Boolean): Catalog? = getCatalogNow(unique)

    /**
     * Throws MessageCauseException rather than returning null when no catalog has this id.
     */
    override fun fromId(id: Long): Catalog = getCatalogForId(id)

    /** The catalog the app shows; [unique] asks for the only catalog. */
    fun currentCatalog(unique: Boolean): Catalog? = getCatalogNow(unique)

    /**
     * Same lookup as defaultCatalog and currentCatalog.
     */
    fun mainCatalog(unique: Boolean): Catalog? = getCatalogNow(unique)

    /** The catalog of [catalogId]; completes empty when the cache has none. */
    fun get(catalogId: Long): Flowable<Catalog> = getCatalog(catalogId)

    fun getCatalogForId(id: Long): Catalog {
        try {
            // Guava runs the loader at most once per missing key and stores its result. A loader
            // that returns null makes Guava throw, and the catch below turns that into
            // MessageCauseException.
            return cachedCatalogs.get(id, Callable {
                val filterId = Optional.of(id)
                val categoryMode = Optional.absent<Pair2<CatalogProvider.ForeignKeyType, Long>>()
                val providerResult = provider.databaseResultFor(filterId, categoryMode)
                // use closes the result set whether a row is found or not.
                providerResult.use {
                    if (providerResult.moveToNext()) {
                        // The NoStore variant is enough here because Guava caches the returned
                        // value itself.
                        extractCatalogNoStore(providerResult, Catalog.CatalogTempData())
                    } else {
                        null
                    }
                }
            })
        } catch (e: Exception) {
            throw MessageCauseException("Cannot find catalog for id $id", e)
        }
    }

    /**
     * Looked up from the cache manager on every access, not held in a field.
     */
    private val provider: CatalogProvider
        get() = cacheManager().cacheFor(CacheManager.CacheId.CATALOGS) as CatalogProvider

    /**
     * Synchronously queries for the main catalog
     *
     * @param unique when set, `null` is returned if there is more than one catalog
     * @return the catalog or `null` if not found
     */
    fun getCatalogNow(unique: Boolean): Catalog? {
        // A remembered id goes through getCatalogForId, so if that catalog no longer exists this
        // throws MessageCauseException instead of returning null.
        if (unique && uniqueCatalogId.isPresent) {
            return getCatalogForId(uniqueCatalogId.get())
        }
        if (!unique && firstCatalogId.isPresent) {
            return getCatalogForId(firstCatalogId.get())
        }
        // No id filter and no foreign-key filter: the provider returns every catalog, and only the
        // first row or two are read.
        val filterId = Optional.absent<Long>()
        val categoryMode = Optional.absent<Pair2<CatalogProvider.ForeignKeyType, Long>>()
        val providerResult = provider.databaseResultFor(filterId, categoryMode)
        val catalog = providerResult.use {
            if (providerResult.moveToNext()) {
                val data = Catalog.CatalogTempData()
                val c = extractCatalog(providerResult, data)
                // By now extractCatalog has already cached the first catalog, so it stays cached
                // even when null is returned for having several catalogs.
                if (unique && providerResult.moveToNext()) {
                    // there is more than 1 catalog, return null.
                    null
                } else {
                    c
                }
            } else {
                null
            }
        }
        // A null result is not remembered, so with zero catalogs, or several in unique mode, every
        // call queries the provider again.
        if (catalog != null) {
            if (unique) {
                uniqueCatalogId = Optional.of(catalog.id)
            } else {
                firstCatalogId = Optional.of(catalog.id)
            }
        }
        return catalog
    }

    /**
     * Returns catalogs in provider row order; with onlySearchCompatibles set, catalogs whose
     * search configuration is disabled are skipped. Every row, kept or not, is put in the cache.
     */
    fun getCatalogsNow(onlySearchCompatibles: Boolean): List<Catalog> {
        val catalogs = mutableListOf<Catalog>()
        val filterId = Optional.absent<Long>()
        val categoryMode = Optional.absent<Pair2<CatalogProvider.ForeignKeyType, Long>>()
        val providerResult = provider.databaseResultFor(filterId, categoryMode)
        providerResult.use {
            // One temp data object is passed for every row; extractCatalogNoStore overwrites its
            // id first, and its other fields only when that id is not cached.
            val data = Catalog.CatalogTempData()
            while (providerResult.moveToNext()) {
                val catalog = extractCatalog(providerResult, data)
                if (!onlySearchCompatibles || catalog.searchConfiguration().isSearchEnabled) {
                    catalogs.add(catalog)
                }
            }
        }
        return catalogs
    }

    /**
     * With no catalog given, the answer is whether any catalog has search enabled. This runs a
     * full provider query that extracts and caches every catalog.
     */
    fun isSearchEnabled(catalog: Optional<Catalog>): Boolean =
        if (catalog.isPresent) {
            catalog.get().searchConfiguration().isSearchEnabled
        } else {
            this.getCatalogsNow(true).isNotEmpty()
        }

    /**
     * The whole list is built before the first emission; a cancelled subscriber stops further
     * onNext calls, and onComplete is only sent if still subscribed. subscribeOn moves the query
     * onto the computation scheduler.
     */
    fun getCatalogs(onlySearchCompatibles: Boolean): Flowable<Catalog> = Flowable.create(
        {
            try {
                for (catalog in this.getCatalogsNow(onlySearchCompatibles)) {
                    if (it.isCancelled) {
                        break
                    }
                    it.onNext(catalog)
                }
                if (!it.isCancelled) {
                    it.onComplete()
                }
            } catch (e: Exception) {
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER
    ).subscribeOn(Schedulers.computation())

    /**
     * Unlike getCatalogs, no scheduler is set, so the lookup runs on the subscribing thread.
     */
    fun getCatalog(catalogId: Long): Flowable<Catalog> = Flowable.create(
        {
            try {
                // a catalog that cannot be found completes without items
                val found = try {
                    getCatalogForId(catalogId)
                } catch (e: MessageCauseException) {
                    null
                }
                found?.let { catalog ->
                    if (!it.isCancelled) {
                        it.onNext(catalog)
                    }
                }
                if (!it.isCancelled) {
                    it.onComplete()
                }
            } catch (e: Exception) {
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER
    )

    /**
     * Builds a Catalog from the row under the cursor without putting it in the cache; callers
     * either rely on Guava's loader or call extractCatalog to store it.
     */
    private fun extractCatalogNoStore(result: DataResult, data: Catalog.CatalogTempData): Catalog {
        // The id column is read first so that an already cached catalog is returned without
        // reading the other columns or repeating registration and the document lookup.
        data.id = result.getLong(0)

        var catalog = cachedCatalogs.getIfPresent(data.id)

        if (catalog == null) {
            data.name = result.getString(1)
            data.shortName = result.getString(2)
            data.description = result.getString(3)

            data.furnitureDescriptionTabs = ArrayList()
            // Column 4 holds comma-separated tab values; blank pieces are dropped, so "A,,B"
            // yields two tabs, "A" and "B".
            result
                .getString(4)
                .split(",")
                .filterNot { it.isBlank() }
                .forEach { data.furnitureDescriptionTabs.add(FurnitureDescTabs.ServerTabs.fromValue(it)) }

            val mode3DValue = result.getString(5)

            // An empty mode column falls back to USE_COMPANY_VALUE instead of being parsed.
            data.visualizationMode = if (mode3DValue.isEmpty()) {
                Mode3d.USE_COMPANY_VALUE
            } else {
                Mode3d.fromValue(mode3DValue)
            }

            data.companyId = result.getInt(6)
            data.catalogThumbnailPhotoStyle = PhotoStyle.fromValue(result.getString(7))
            data.categoryPhotoStyle = PhotoStyle.fromValue(result.getString(8))
            data.accessoriesPhotoStyle = PhotoStyle.fromValue(result.getString(9))
            data.shadesPhotoStyle = PhotoStyle.fromValue(result.getString(10))
            data.shadeCategoriesPhotoStyle = PhotoStyle.fromValue(result.getString(11))

            data.xDimensionName = result.getString(12)
            data.yDimensionName = result.getString(13)
            data.zDimensionName = result.getString(14)

            // This currency is only a default; a saved configuration value below replaces it.
            data.currency = result.getString(15)

            data.primaryCategoryId = result.getLong(16)
            data.secondaryCategoryId = result.getLong(17)

            data.displayDatasheet = result.getBoolean(18)
            data.displayExtendedCells = result.getBoolean(19)

            data.defaultPriceCoefficient = result.asBigDecimalOrZero(20)

            data.optionString1 = result.getNullableString(21)
            data.optionString2 = result.getNullableString(22)
            data.optionString3 = result.getNullableString(23)
            data.optionString4 = result.getNullableString(24)
            data.optionString5 = result.getNullableString(25)

            data.optionNumber1 = result.getNullableString(26)
            data.optionNumber2 = result.getNullableString(27)
            data.optionNumber3 = result.getNullableString(28)
            data.optionNumber4 = result.getNullableString(29)
            data.optionNumber5 = result.getNullableString(30)

            data.parametricTempData.depthDefault = result.asOptBigDecimal(31)
            data.parametricTempData.depthMax = result.asOptBigDecimal(32)
            data.parametricTempData.depthMin = result.asOptBigDecimal(33)

            data.parametricTempData.heightDefault = result.asOptBigDecimal(34)
            data.parametricTempData.heightMax = result.asOptBigDecimal(35)
            data.parametricTempData.heightMin = result.asOptBigDecimal(36)

            data.parametricTempData.widtDefault = result.asOptBigDecimal(37)
            data.parametricTempData.widthMax = result.asOptBigDecimal(38)
            data.parametricTempData.widthMin = result.asOptBigDecimal(39)

            data.parametricTempData.doorMaximumSize = result.asOptBigDecimal(40)
            data.parametricTempData.doorMinimumSize = result.asOptBigDecimal(41)

            data.sortingTempData.accessories = SortingOrder.fromValue(result.getString(42))
            data.sortingTempData.assemblyLocations = SortingOrder.fromValue(result.getString(43))
            data.sortingTempData.assemblyThemes = SortingOrder.fromValue(result.getString(44))
            data.sortingTempData.serverCaptures = SortingOrder.fromValue(result.getString(45))
            data.sortingTempData.categories = SortingOrder.fromValue(result.getString(46))
            data.sortingTempData.dressingThemes = SortingOrder.fromValue(result.getString(47))
            data.sortingTempData.furnitures = SortingOrder.fromValue(result.getString(48))
            data.sortingTempData.furnitureVariants = SortingOrder.fromValue(result.getString(49))
            data.sortingTempData.shades = SortingOrder.fromValue(result.getString(50))
            data.sortingTempData.shadeCategories = SortingOrder.fromValue(result.getString(51))
            data.sortingTempData.tags = SortingOrder.fromValue(result.getString(52))
            data.sortingTempData.zones = SortingOrder.fromValue(result.getString(53))

            data.searchTempData.xSearchEnabled = result.getBoolean(54)
            data.searchTempData.xSearchName = result.getOptionalString(55)
            data.searchTempData.ySearchEnabled = result.getBoolean(56)
            data.searchTempData.ySearchName = result.getOptionalString(57)
            data.searchTempData.zSearchEnabled = result.getBoolean(58)
            data.searchTempData.zSearchName = result.getOptionalString(59)
            data.searchTempData.nameSearchEnabled = result.getBoolean(60)
            data.searchTempData.nameSearchName = result.getOptionalString(61)
            data.searchTempData.referenceSearchEnabled = result.getBoolean(62)
            data.searchTempData.referenceSearchName = result.getOptionalString(63)
            data.searchTempData.collectionSearchEnabled = result.getBoolean(64)
            data.searchTempData.collectionSearchName = result.getOptionalString(65)
            data.searchTempData.providerSearchEnabled = result.getBoolean(66)
            data.searchTempData.providerSearchName = result.getOptionalString(67)

            data.measurementSystem = MeasurementSystem.fromValue(result.getString(68))

            data.translationChoice = TranslationChoice(
                result.getNullableString(69),
                result.getNullableString(70)
            )

            // Search items come from the product sheet fields stored for this catalog id.
            data.searchTempData.genericItems = instance.productSheetFieldData().fieldsOfCatalog(data.id).toList()

            // Only the first configuration row is read; a null or blank saved currency keeps the
            // value from column 15.
            provider.catalogConfigurations(data.id).use {
                if (it.moveToNext()) {
                    val savedCurrencyInfosForCatalog = it.getNullableString(0)
                    if (savedCurrencyInfosForCatalog != null && savedCurrencyInfosForCatalog.isNotBlank()) {
                        data.currency = savedCurrencyInfosForCatalog
                    }
                }
            }

            catalog = Catalog(data)
            // The catalog is registered with the current session before its symbols font is set.
            AppSession.current().register(catalog)

            // Documents of type ttf attached to this catalog; the first one found becomes the
            // symbols font, otherwise the font is absent.
            val symbolsFontDocuments = instance.documents().getDocuments(listOf("ttf"), listOf(catalog.id), "catalog")
            catalog.symbolsFont = if (symbolsFontDocuments.isEmpty()) Optional.absent() else Optional.of(symbolsFontDocuments[0])
        }

        return catalog
    }

    /**
     * put replaces any entry for the same id, so a fresh extraction or the cached instance
     * returned by extractCatalogNoStore ends up as the cache's current value.
     */
    private fun extractCatalog(result: DataResult, data: Catalog.CatalogTempData): Catalog {
        val catalog = extractCatalogNoStore(result, data)
        cachedCatalogs.put(catalog.id, catalog)
        return catalog
    }

    /**
     * Looks up the catalog that owns the category through the CATEGORIES foreign-key filter, uses
     * only the first matching row and caches it; returns null when nothing matches.
     */
    fun getCatalogOfCategory(categoryId: Long): Catalog? {
        val categoryMode = CatalogProvider.ForeignKeyType.CATEGORIES
        val filterId = Optional.absent<Long>()
        val filterData = Optional.of(Pair2(categoryMode, categoryId))
        val providerResult = provider.databaseResultFor(filterId, filterData)
        return providerResult.use {
            if (providerResult.moveToNext()) {
                extractCatalog(providerResult, Catalog.CatalogTempData())
            } else {
                null
            }
        }
    }
}
