package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.cache.tables.ThemeCache
import app.configuration.Batcher
import com.talrerel.osmose.core.datalayer.utils.ConfigurationReader
import app.configuration.FillScope
import app.datalayer.AppSession
import app.datalayer.ThemeParts
import app.database.sql.SQLBuilder
import app.database.sql.DBResult
import app.database2.SqlDatabase
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import app.datalayer.contract.DressingThemeProvider
import app.util.Pair2
import com.google.common.base.Optional
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Theme.ThemeTempData
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException

class DressingThemeData(instance: DataLayer) :
    DataLayerComponent(instance), ThemeParts<Theme> {
    private val cachedShadeConfigs: Cache<Long, ShadeConfig> =
        CacheBuilder.newBuilder().maximumSize(50L).build()

    private val provider: DressingThemeProvider
        get() = cacheManager().cacheFor(CacheManager.CacheId.THEMES) as DressingThemeProvider

    /**
     * Retrieve the theme with the given ID in the given context.
     *
     * @param themeId the theme ID
     * @param target  the context to load the theme in
     * @return the theme, or `Optional.absent()` if none matches
     */
    fun specificTheme(themeId: Long, target: Configuration): Optional<Theme> {
        var ret = Optional.absent<Theme>()
        // get() throws if the furniture has no dressing ID, so this method requires a dressed
        // configuration. defaultTheme checks this instead.
        val dressingId = target.furniture().getDressingId().get()
        val dressingTheme = target.requireCatalog().sorting().dressingThemes
        provider.searchThemes(
            Optional.of(themeId),
            dressingId,
            ShadeSearch.ShadeSearchOutput.empty(),
            false,
            DressingThemeProvider.DressingThemeQueryMode.CLASSIC,
            dressingTheme
        ).use { cursor ->
            if (cursor.moveToNext()) {
                // Only the first matching row is used, even if the query returns more.
                ret = Optional.of(extractTheme(cursor, target, true, ThemeTempData()))
            }
        }
        return ret
    }

    /**
     * Use this to load many themes. The themes data is loaded in full. This is costly. Prefer
     * other methods!
     */
    fun getThemes(
        target: Configuration,
        search: ShadeSearchOutput
    ): Flowable<Theme> {
        // BUFFER keeps every emitted theme until the consumer takes it, so a slow consumer of a
        // large result keeps all of them in memory.
        return Flowable.create<Theme>({ subscriber: FlowableEmitter<Theme> ->
            val dressingId =
                target.furniture().getDressingId().get()
            val dressingTheme =
                target.requireCatalog().sorting().dressingThemes
            provider.searchThemes(
                Optional.absent<Long>(),
                dressingId,
                search,
                false,
                DressingThemeProvider.DressingThemeQueryMode.CLASSIC,
                dressingTheme
            ).use { cursor ->
                try {
                    // One ThemeTempData is reused for every row. Each Theme is built from it right
                    // away in extractTheme, so it must not be read after the next row overwrites
                    // it.
                    val tmp = ThemeTempData()
                    // Themes are extracted in batches of 50. fillExtraData runs once per batch, so
                    // photo and shade loading is grouped instead of done for every row.
                    val themeBatcher = Batcher.create<Theme>(50)
                    themeBatcher.setDataResult(cursor)
                    themeBatcher.extraAction = { themes -> fillExtraData(target, themes) }
                    themeBatcher.extractor = { input ->
                        extractTheme(
                            input,
                            target,
                            false,
                            tmp
                        )
                    }
                    themeBatcher.subscriber = subscriber
                    themeBatcher.batch()
                    // onComplete is skipped once the subscriber has cancelled. Any extraction or
                    // fill failure is reported through onError instead of being thrown out of the
                    // emitter.
                    if (!subscriber.isCancelled) {
                        subscriber.onComplete()
                    }
                } catch (ce: Exception) {
                    subscriber.onError(ce)
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
    }

    fun getThemeIdsNow(target: Configuration): Set<Long> {
        val ret: MutableSet<Long> = LinkedHashSet()
        val dressingId =
            target.furniture().getDressingId().get()
        val dressingTheme =
            target.requireCatalog().sorting().dressingThemes
        provider.searchThemes(
            Optional.absent<Long>(),
            dressingId,
            ShadeSearchOutput.empty(),
            false,
            DressingThemeProvider.DressingThemeQueryMode.IDS_ONLY,
            dressingTheme
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // IDS_ONLY mode returns the ID in column 0. LinkedHashSet keeps the query order
                // and drops duplicates.
                ret.add(cursor.asLongOrZero(0))
            }
        }
        return ret
    }

    /**
     * Dispose of the cached shade configs
     */
    override fun invalidate() {
        cachedShadeConfigs.invalidateAll()
    }

    /**
     * A theme is similar to a shade so it's natural that the loading of themes is similar to the loading of shades.
     */
    private class MockShade private constructor(private val linkedTheme: Theme) :
        PhotoableSingle {
        private val fileableType: Pair2<String, Long>

        init {
            // The caller must ensure links() is not empty, or this index throws.
            val firstLink = linkedTheme.links()[0]
            fileableType = Pair2("shade", firstLink.itemId())
        }

        override fun getFileableInfo(): Pair2<String, Long> {
            return fileableType
        }

        override fun photo(): Optional<Photo> {
            return linkedTheme.photo()
        }

        override fun setPhoto(photo: Optional<Photo>) {
            linkedTheme.setPhoto(photo)
        }

        companion object {
            fun create(theme: Theme): MockShade {
                return MockShade(theme)
            }
        }
    }

    /**
     * @param cursor    The cursor containing informations about the theme to extract
     * @param config    The configuration the theme is linked to
     * @param fillTheme Indicates if the newly recorded configuration `Theme` can optionally be filled
     * @param tmp       A temporary object used by the recorded configuration `Theme` to store and use some data
     * @return A configuration `Theme` based on the parameters of the method
     */
    private fun extractTheme(
        cursor: DataResult,
        config: Configuration,
        fillTheme: Boolean,
        tmp: ThemeTempData
    ): Theme {
        // The column order here must match the CLASSIC query mode of searchThemes: id, name,
        // reference, price, isDefault, containerId, position.
        tmp.id = cursor.asLongOrZero(0)
        tmp.name = cursor.asStringOrEmpty(1)
        tmp.reference = cursor.asStringOrEmpty(2)
        // A zero price is read as absent, the same as a missing price, so such a theme goes
        // through the computed-price path in fillExtraData.
        tmp.price = cursor.asOptBigDecimalNoZero(3)
        tmp.isDefault = cursor.asBoolOrFalse(4)
        tmp.containerId = cursor.asLongOrZero(5)
        tmp.position = cursor.asLongOrZero(6)
        val theme = Theme(tmp)
        theme.linkTo(config)
        // fillTheme is false for batched loading, because the Batcher's extraAction already fills
        // each batch. Filling here as well would load the data twice.
        if (fillTheme) {
            fillExtraData(config, listOf(theme))
        }
        return theme
    }

    /**
     * Fill photos and price informations
     */
    private fun fillExtraData(configuration: Configuration, themes: Collection<Theme>) {
        // Themes are registered and their own photos filled first, so the photo check below only
        // sees themes that still lack one; their links give them their shades.
        themes.forEach { AppSession.current().register(it) }
        (instance.dataFor(DataLayer.DataLayerType.THEME_LINKS) as ThemeLinker).attachLinks(themes)

        // some may have an empty displayed photo and some shades of their own. We fill them.
        val mockShades: MutableList<MockShade> = ArrayList()
        for (t in themes) {
            if (!t.photo()
                    .isPresent() && !t.links().isEmpty()
            ) {
                mockShades.add(MockShade.create(t))
            }
        }
        mockShades.forEach { AppSession.current().register(it) }

        // Build the shades we need for each theme
        val toLoadTheme: MutableList<Shade> = ArrayList()
        val perThemeCache: MutableMap<Theme, Collection<Shade>> =
            LinkedHashMap()
        for (t in themes) {
            // Only themes without a raw price get a computed display price, and only they are
            // added to perThemeCache.
            if (!t.rawPrice()
                    .isPresent()
            ) {
                // Each theme is applied to its own copy of the configuration, after a reset, so
                // the caller's configuration and the other themes are left untouched while the
                // shades are gathered.
                val configCopy = configuration.copy()
                configCopy.themeInstance().reset(true)
                configCopy.themeInstance().loadFrom(t)
                val partsToLoad = PartsUtils.allShadesFromTheme(
                    configCopy,
                    ConfigurationReader.alreadyLoadedShades
                )
                val specificCurrentThemeToLoad: MutableList<Shade> = ArrayList(10)
                for (part in partsToLoad) {
                    // Each shade is stored as displayed on the copy before loading, so its later
                    // configuration() lookup prices it inside this theme's setup.
                    configCopy.storeDisplayedPart(part)
                    specificCurrentThemeToLoad.add(part as Shade)
                }
                toLoadTheme.addAll(specificCurrentThemeToLoad)
                perThemeCache[t] = specificCurrentThemeToLoad
            }
        }

        // Load all of this at once
        instance.shades()
            .fill(
                toLoadTheme,
                FillScope.ALL,
                true
            )

        // Now compute the price of each theme
        for ((key, value) in perThemeCache) {
            var themePrice = BigDecimal.ZERO
            for (shade in value) {
                themePrice = themePrice.add(shade.configuration().prices().parts()
                    .priceNoCoeff(shade))
            }
            // A theme whose shades sum to exactly zero keeps no display price rather than showing
            // 0. compareTo is used because BigDecimal.equals would treat 0 and 0.00 as different.
            if (themePrice.compareTo(
                    BigDecimal.ZERO
                ) != 0
            ) { // No zero price configurations
                key.setDisplayPrice(themePrice)
            }
        }
    }

    /**
     * Load the various configurations of the given configuration `Dressing` in order to get
     * the default configuration theme for this dressing, or `Optional.absent()` if no default
     * configuration theme can be found
     *
     * @param target a non null configuration `Dressing`
     * @return A configuration `Theme` (if it exists), wrapped in a `Optional`
     */
    override fun extractTheme(themeId: Long, target: Configuration): Optional<Theme> = specificTheme(themeId, target)

    override fun defaultTheme(target: Configuration): Optional<Theme> {
        val preselectedThemeId = target.furniture().defaultThemeId()
        val dressingId =
            target.furniture().getDressingId()
        return Optional.fromNullable(if (dressingId.isPresent) {
            val dressingTheme =
                target.requireCatalog().sorting().dressingThemes
            // When no preselected ID exists, the fourth flag is true so the query looks for the
            // dressing's default theme instead.
            provider.searchThemes(
                preselectedThemeId,
                dressingId.get(),
                ShadeSearchOutput.empty(),
                !preselectedThemeId.isPresent(),
                DressingThemeProvider.DressingThemeQueryMode.CLASSIC,
                dressingTheme
            ).use { cursor ->
                if (cursor.moveToNext()) {
                    extractTheme(cursor, target, true, ThemeTempData())
                } else {
                    null
                }
            }
        } else {
            null
        })
    }

    /**
     * Retrieve the shading config for a dressing.
     */
    fun themeConfig(dressingId: Long): ShadeConfig {
        try {
            // The result for each dressing is cached, with at most 50 entries, until invalidate
            // clears them. Concurrent calls for the same ID load the value only once.
            return cachedShadeConfigs.get(
                dressingId,
                Callable<ShadeConfig> {
                    val themeCache =
                        provider as ThemeCache
                    val database = themeCache.database
                    val priceSumQuery = SQLBuilder.createQuery(350)
                    priceSumQuery.selectAll(false)
                    priceSumQuery.selectSum(
                        "themes",
                        "price"
                    )
                    priceSumQuery.from("themes")
                    priceSumQuery.whereLong("themes", "dressing_id", dressingId)
                    (database as SqlDatabase).query(
                        priceSumQuery.toString(), *arrayOf(
                            DBResult.DataType.LONG,
                            DBResult.DataType.DOUBLE
                        )
                    ).use { c ->
                        return@Callable if (c.moveToNext()) {
                            // Column 0 is the row count from selectAll(false) and column 1 is
                            // SUM(price). SQL SUM yields null when every price is null or there
                            // are no rows, so a non-null sum means at least one theme carries a
                            // price. Example: 1 row priced 12.5 gives ONE_THEME_WITH_PRICE, and 3
                            // rows give MULTIPLE_THEME whatever the prices.
                            val multipleThemes = c.asLongOrZero(0) > 1
                            val hasPrice = c.asDoubleOrNull(1) != null
                            if (multipleThemes) {
                                ShadeConfig.MULTIPLE_THEME
                            } else if (hasPrice) {
                                ShadeConfig.ONE_THEME_WITH_PRICE
                            } else {
                                ShadeConfig.ZERO_OR_ONE_THEME
                            }
                        } else {
                            ShadeConfig.ZERO_OR_ONE_THEME
                        }
                    }
                }
            )
        } catch (e: ExecutionException) {
            // A failure inside the loader reaches here as an ExecutionException and is rethrown
            // unchecked with the dressing ID attached.
            throw IllegalArgumentException("Cannot retrieve shade config for dressing $dressingId", e)
        }
    }

    /**
     * Retrieve themes count
     *
     * @param target a dressed configuration.
     */
    fun getThemeCount(
        target: Configuration,
        search: ShadeSearchOutput
    ): Single<Long> {
        return Single.create<Long> { subscriber: SingleEmitter<Long> ->
            val dressingId =
                target.furniture().getDressingId().get()
            val dressingTheme =
                target.requireCatalog().sorting().dressingThemes
            provider.searchThemes(
                Optional.absent<Long>(),
                dressingId,
                search,
                false,
                DressingThemeProvider.DressingThemeQueryMode.FOR_COUNT,
                dressingTheme
            ).use { cursor ->
                try {
                    // Nothing is emitted after disposal. The cursor is still closed by use either
                    // way.
                    if (!subscriber.isDisposed()) {
                        // The count is the first column of the first row, or 0 when no row is
                        // returned.
                        subscriber.onSuccess(if (cursor.moveToNext()) cursor.asLongOrZero(0) else 0L)
                    }
                } catch (ce: Exception) {
                    subscriber.onError(ce)
                }
            }
            // Do nothing on unsubscribe.
        }
            .subscribeOn(Schedulers.computation())
    }
}
