package app.datalayer.cached

import app.configuration.Batcher
import app.configuration.FillScope
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import app.datalayer.ShadeParts
import com.talrerel.osmose.core.model.objects.server.BasePart
import app.binding.lookup.CacheManager
import app.datalayer.contract.ShadeProvider
import app.datalayer.contract.ShadeProvider.ShadeRequestType.CLASSIC
import app.datalayer.contract.ShadeProvider.ShadeRequestType.FOR_COUNT
import app.datalayer.contract.ShadeProvider.ShadeRequestType.IDS_ONLY
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

class ShadeData(instance: DataLayer) : DataLayerComponent(instance), ShadeParts {

    /*
     * ----------------------------------------------------------- DATA -----------------------------------------------------------
     */

    /**
     * Returns the shades available for an [PartInstance] on a specific [Configuration].<br></br>
     *
     * @param target        The needed configuration.
     * @param shadeSearch   Filters for shade searching
     * @param instance      The needed product instance.
     * @param surfaceToFill A fill.
     * @return All the shades available for the instance.
     */
    fun getShadesNow(
        target: Configuration,
        shadeSearch: ShadeSearchOutput,
        instance: PartInstance,
        surfaceToFill: Optional<BigDecimal>,
        fillMode: FillScope
    ): List<Shade> {
        return getShadesInternal(
            target,
            shadeSearch,
            instance,
            surfaceToFill,
            fillMode,
            Optional.absent()
        )
    }

    /**
     * Returns the number of shades available for an [PartInstance] on a specific [Configuration].<br></br>
     *
     * @param target      The needed configuration.
     * @param shadeSearch Filters for shade searching
     * @param instance    The needed product instance.
     * @return the number of shades available for the instance.
     */
    fun getShadesCountNow(
        target: Configuration,
        shadeSearch: ShadeSearchOutput,
        instance: PartInstance
    ): Int {
        // The long count is narrowed to Int, so a count above Int.MAX_VALUE would wrap.
        return getShadesCountInternal(target, shadeSearch, instance, Optional.absent())
            .toInt()
    }

    /**
     * Resolved from storage on every access rather than held, so each call uses the currently
     * registered provider.
     */
    val shadeProvider: ShadeProvider
        get() = cacheManager().cacheFor(CacheManager.CacheId.SHADES) as ShadeProvider

    /**
     * Returns the shades available for an [PartInstance] on a specific [Configuration].<br></br>
     *
     * @param target        The needed configuration.
     * @param shadeSearch   Filters for shade searching
     * @param instance      The needed product instance.
     * @param surfaceToFill A fill.
     * @return All the shades available for the instance.
     */
    fun getShades(
        target: Configuration,
        shadeSearch: ShadeSearchOutput,
        instance: PartInstance,
        surfaceToFill: Optional<BigDecimal>
    ): Flowable<Shade> {
        // Rows are pushed as they are batched, so BUFFER keeps every shade when the consumer is
        // slower than the cursor; extra data is never filled here because the fill scope is
        // NOTHING.
        return Flowable.create(
            FlowableOnSubscribe<Shade> { subscriber ->
                getShadesInternal(
                    target, shadeSearch, instance, surfaceToFill,
                    FillScope.NOTHING, Optional.of(subscriber)
                )
            }, BackpressureStrategy.BUFFER
        )
            .subscribeOn(Schedulers.computation())
    }

    private fun getShadesInternal(
        target: Configuration,
        shadeSearch: ShadeSearchOutput,
        instance: PartInstance,
        surfaceToFill: Optional<BigDecimal>,
        fillMode: FillScope,
        subscriber: Optional<FlowableEmitter<in Shade>>
    ): List<Shade> {
        // Stays empty in the streaming path, since shades are pushed to the subscriber instead of
        // collected.
        var shades: List<Shade> = ArrayList()
        shadeProvider.searchShades(
            target = target, instance = instance, search = shadeSearch,
            mode = CLASSIC, sorting = target.requireCatalog().sorting().shades
        ).use { shades_ ->
            try {
                // One temp data object is reused for every row of the search, so each extracted
                // shade is built from it before the next row overwrites its fields.
                val temp = Shade.ShadeTempData()
                // Rows are read in batches of 150; the extra data fill runs once per batch on the
                // batch's elements rather than per shade.
                val batcher = Batcher.create<Shade>(150)
                batcher.extractor = { content -> extractShade(content, target, instance, surfaceToFill, temp) }
                batcher.extraAction = { elements -> fillExtraData(elements, fillMode, false) }
                batcher.setDataResult(shades_)
                if (subscriber.isPresent) {
                    batcher.subscriber = subscriber.get()
                    batcher.batch()
                    // The emitter is completed only if the downstream has not cancelled, so no
                    // terminal event is sent after cancellation.
                    if (!subscriber.get().isCancelled) subscriber.get().onComplete()
                } else {
                    // Without a subscriber the batcher returns the collected rows, which are cast
                    // to shades because the extractor above only produces shades.
                    @Suppress("UNCHECKED_CAST")
                    shades = batcher.batch() as List<Shade>
                }
            } catch (e: Exception) {
                // Failures reach the stream as onError; in the direct path the exception is
                // swallowed and the empty list created above is returned.
                if (subscriber.isPresent) subscriber.get().onError(e)
            }
        }
        return shades
    }

    /**
     * Returns the number of shades available for an [PartInstance]  on a specific [Configuration].<br></br>
     *
     * @param target      The needed configuration.
     * @param shadeSearch Filters for shade searching
     * @param instance    The needed product instance.
     * @return the number of shades available for the instance.
     */
    fun getShadesCount(
        target: Configuration,
        shadeSearch: ShadeSearchOutput,
        instance: PartInstance
    ): Single<Long> {
        return Flowable.create(
            FlowableOnSubscribe<Long>
            { subscriber -> getShadesCountInternal(target, shadeSearch, instance, Optional.of(subscriber)) },
            BackpressureStrategy.BUFFER
        )
            .singleOrError()
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Try to find a shade for a [PartInstance] among the shades available
     * for its part for a [Configuration].
     *
     * @param target        The needed configuration.
     * @param shadeId       The id of the shade needed for the instance.
     * @param shadeRef      The ref of the shade needed for the instance.
     * @param shadeConfigChoice      The 'config choice' of the shade needed for the instance.
     * @param instance      The needed product instance.
     * @param surfaceToFill A fill.
     * @return The compatible shade if any.
     */
    fun getShadeNow(
        target: Configuration,
        shadeId: Long?,
        shadeRef: String?,
        shadeConfigChoice: String?,
        instance: PartInstance,
        surfaceToFill: Optional<BigDecimal>
    ): Optional<Shade> {
        // At least one of id, reference or config choice must be non-null; with all three null the
        // search would have nothing to identify the shade by, so the call fails fast with
        // IllegalArgumentException.
        if (shadeId == null && shadeRef == null && shadeConfigChoice == null) throw IllegalArgumentException("Shade should be identified at least by id, reference or config choice !")
        var result: Shade? = null
        shadeProvider.searchShades(
            shadeId, shadeRef, shadeConfigChoice, target, instance,
            ShadeSearchOutput.empty(), CLASSIC, target.requireCatalog().sorting().shades
        ).use { shades ->
            if (shades.moveToNext()) {
                // Only the first matching row is used; further matches in the sorted result are
                // ignored, and no extra data is filled.
                result = extractShade(shades, target, instance, surfaceToFill, Shade.ShadeTempData())
            }
        }
        return Optional.fromNullable(result)
    }

    /**
     * Returns true if a specific shade is compatible or not with an [PartInstance].
     *
     * @param shadeId       The id of the needed shade.
     * @param shadeRef      The ref of the needed shade.
     * @param shadeConfigChoice      The 'confi choice' of the needed shade.
     * @param instance      The needed product instance.
     * @return True if it is compatible, false otherwise.
     */
    override fun isShadeAvailable(
        shadeId: Long?,
        shadeRef: String?,
        shadeConfigChoice: String?,
        instance: PartInstance
    ): Boolean {
        // A negative container id short-circuits to true before the identifier check, so such an
        // instance accepts any shade even when id, reference and config choice are all null.
        if (instance.compatibility().containerId < 0) return true
        if (shadeId == null && shadeRef == null && shadeConfigChoice == null) throw IllegalArgumentException("Shade should be identified at least by id, reference or config choice !")
        shadeProvider.findDressingShades(
            shadeId,
            shadeRef,
            shadeConfigChoice,
            instance
        ).use { shades -> return shades.moveToNext() && shades.asBoolOrFalse(0) }
    }

    private fun extractShade(
        content: DataResult,
        target: Configuration,
        instance: PartInstance,
        surfaceToFill: Optional<BigDecimal>,
        data: Shade.ShadeTempData
    ): Shade {
        // Column order must match the CLASSIC search projection: 0 id, 1 name, 2 price, 3 catalog
        // id, 4 reference, 5 internal reference, 6 surface, 7 unit, 8 description, 9 categories,
        // 10 position, 11 family, 12 classifier, 13 config choice.
        data.id = content.asLongOrZero(0)
        data.name = content.asStringOrEmpty(1)
        // A zero price is read as absent rather than as a free shade; the surface in column 6 is
        // treated the same way.
        data.price = content.asOptBigDecimalNoZero(2)
        // Ecotax is never read from the row and is always absent here.
        data.ecotax = Optional.absent()
        data.catalogId = content.asIntOrZero(3).toLong()
        data.reference = content.asStringOrEmpty(4)
        data.internalReference = content.asStringOrEmpty(5)
        data.relationship = instance
        data.surface = content.asOptBigDecimalNoZero(6)
        data.unit = content.asOptString(7)
        data.description = content.asStringOrEmpty(8)
        data.categoriesAsString = content.asOptString(9)
        data.position = content.asLongOrZero(10)
        data.family = content.asOptString(11)
        data.classifier = content.asStringOrNull(12)
        data.configChoice = content.asStringOrNull(13)
        val shade = Shade(data)
        shade.setSurfaceToFill(surfaceToFill)
        shade.linkTo(target)
        return shade
    }

    override fun findCompatible(
        configuration: Configuration,
        output: ShadeSearchOutput,
        partInstance: PartInstance,
        categoryId: Optional<Long>,
        scope: FillScope
    ): List<BasePart<*>> =
        getShadesNow(configuration, output, partInstance, Optional.absent(), scope).filter { shade ->
            !categoryId.isPresent || shade.shadeCategoriesWithAllParents().any { it.id() == categoryId.get() }
        }

    override fun extractShade(
        configuration: Configuration,
        modelId: Long,
        partAsText: String?,
        partConfigurationChoiceAsText: String?,
        partInstance: PartInstance,
        surface: Optional<BigDecimal>
    ): Optional<Shade> =
        getShadeNow(configuration, modelId, partAsText, partConfigurationChoiceAsText, partInstance, surface)

    override fun getShadeForInstance(
        configuration: Configuration,
        partId: Long?,
        partAsText: String?,
        partConfigurationChoiceAsText: String?,
        partInstance: PartInstance,
        filledFromRestResults: Optional<BigDecimal>
    ): Optional<Shade> =
        getShadeNow(configuration, partId, partAsText, partConfigurationChoiceAsText, partInstance, filledFromRestResults)

    override fun fill(shades: Collection<Shade>, scope: FillScope, alreadyAdded: Boolean) =
        fillExtraData(shades, scope, alreadyAdded)

    override fun postProcess(shades: List<Shade>, scope: FillScope, alreadyAdded: Boolean) =
        fillExtraData(shades, scope, alreadyAdded)

    fun fillExtraData(
        shades: Collection<out Shade>,
        fillMode: FillScope,
        isAlreadyAdded: Boolean
    ) {
        // Images, tags, selections and attributes are filled only when the scope asks for other
        // data; options depend on a separate flag, so either can be filled without the other.
        if (fillMode.fillOther) {
            instance.documentData().fillPhotos(shades)
            (instance.dataFor(DataLayer.DataLayerType.SHADE_CATEGORIES) as ShadeCategoryData).fill(shades)
            (instance.dataFor(DataLayer.DataLayerType.PRICE_CONFIGURATIONS) as PriceConfigurationCache)
                .attachPriceConfigurations(shades, isAlreadyAdded)
            (instance.dataFor(DataLayer.DataLayerType.OPTION_ITEMS) as OptionItemData).fill(OptionItemData.OptionLinkType.SHADE, shades)
        }
        if (fillMode.fillOptions) {
            instance.optionData().updateOptions(shades)
        }
    }

    private fun getShadesCountInternal(
        target: Configuration,
        shadeSearch: ShadeSearchOutput,
        instance: PartInstance,
        subscriber: Optional<FlowableEmitter<in Long>>
    ): Long {
        shadeProvider.searchShades(
            target = target, instance = instance, search = shadeSearch,
            mode = FOR_COUNT, sorting = target.requireCatalog().sorting().shades
        ).use { shades ->
            return try {
                val batcher = Batcher.create<Long>(150)
                // The count search runs in FOR_COUNT mode, and each row is read only for its first
                // column as a long.
                batcher.extractor = ShadeIdReader
                batcher.setDataResult(shades)
                if (subscriber.isPresent) {
                    batcher.subscriber = subscriber.get()
                    batcher.batch()
                    if (!subscriber.get().isCancelled) subscriber.get().onComplete()
                    // In the streaming path the count travels through the emitter, so the returned
                    // value is a placeholder of zero.
                    return 0
                } else return (batcher.batch().first() as Number).toLong()
            } catch (e: Exception) {
                if (subscriber.isPresent) subscriber.get().onError(e)
                // A failure yields a count of zero in both paths, after notifying the subscriber
                // when one exists.
                0
            }
        }
    }

    /**
     * Returns the shades ids available for an [PartInstance] on a specific [Configuration].<br></br>
     *
     * @param target   The needed configuration.
     * @param instance The needed product instance.
     * @return All the shades ids available for the instance.
     */
    fun getShadesIdsNow(target: Configuration, instance: PartInstance): Set<Long> {
        // A linked set keeps the provider's sort order while dropping duplicate ids; a null id
        // column is read as zero and kept once.
        val result = LinkedHashSet<Long>()
        shadeProvider.searchShades(
            target = target, instance = instance, search = ShadeSearchOutput.empty(),
            mode = IDS_ONLY, sorting = target.requireCatalog().sorting().shades
        ).use { shades -> while (shades.moveToNext()) result.add(shades.asLongOrZero(0)) }
        return result
    }

    /* ---------------------- Mappers  */   private object ShadeIdReader : Function1<DataResult, Long> {
        override fun invoke(input: DataResult): Long {
            return input.asLongOrZero(0)
        }
    }
}
