/*
 * Every lookup asks the accessory cache for a DataResult. readAll then walks its rows, building
 * each Accessory from columns 0 to 27 and its PartInstance from a function the caller passes in.
 * readAll also links each accessory to the configuration and closes the result even when reading
 * fails. Lookups that return lists then hand them to postProcess, which pulls the location, zone,
 * override, document, ecolix, option item and option components from the shared DataLayer and
 * fills the accessories in place. Old system rows carry three more relationship columns, 28 to 30,
 * which relationshipOf reads to place each accessory.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.cache.accessories.AccessoryCache
import app.configuration.FillScope
import app.datalayer.AccessoryParts
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * The accessories of the catalog cache, found for a configuration: through the assembly links of
 * its furniture's assembly (new system), or through the accessory relationships of its furniture
 * (old system), where each relationship row gives the accessory its place.
 */
class AccessoryData(instance: DataLayer) : DataLayerComponent(instance), AccessoryParts {

    /**
     * Fetched from the cache manager on every access rather than stored; the cast throws
     * ClassCastException if that id maps to another cache type.
     */
    private val provider: AccessoryCache
        get() = cacheManager().cacheFor(CacheManager.CacheId.ACCESSORIES) as AccessoryCache

    /**
     * Decides, for each query, whether accessories are looked up through the new or the old
     * system.
     */
    private fun useNewSystem(configuration: Configuration): Boolean =
        configuration.furniture().accessoryConfig().useNewSystem

    override fun findCompatible(
        configuration: Configuration,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility,
        scope: FillScope
    ): List<Accessory> {
        // Every accessory found gets the same place, built from the requested location and
        // compatibility with an absent instance id.
        val accessories = readAll(
            configuration,
            provider.databaseResultFor(
                null, null, null, configuration, location, compatibility, null, false,
                useNewSystem(configuration), configuration.requireCatalog().sorting().accessories
            )
        ) { PartInstance.from(Optional.absent(), location, compatibility) }
        // Fills the accessory objects in place, so the list returned already carries what the
        // scope asks for.
        postProcess(accessories, configuration.requireCatalog(), scope)
        return accessories
    }

    /**
     * The default accessories of the furniture (old system) placed under [parent], or at the root
     * of the furniture when null.
     */
    override fun defaultAccessories(configuration: Configuration, parent: Accessory?): List<Accessory> {
        // With no parent, only rows whose parent column is null or -1 match; the level is one
        // deeper than the parent's, so a parent at level 2 gives children at level 3 and root
        // accessories get level 1.
        val parentId = parent?.idAsParent() ?: ROOT_PARENT_ID
        val level = (parent?.level() ?: 0L) + 1
        // Rows of other parents are skipped by the keep filter before any accessory is built for
        // them.
        val accessories = readAll(
            configuration,
            provider.databaseResultFor(
                null, null, null, configuration, null, null, null, true, false,
                configuration.requireCatalog().sorting().accessories
            ),
            { row -> (row.asLongOrNull(PARENT_COLUMN) ?: ROOT_PARENT_ID) == parentId }
        ) { row -> relationshipOf(row, level, parent == null) }
        // Always fills with FillScope.ALL, whatever scope the other lookups are given.
        postProcess(accessories, configuration.requireCatalog(), FillScope.ALL)
        return accessories
    }

    /** The accessory [modelId] of the furniture's relationships, placed as its relationship says. */
    override fun extractAccessory(configuration: Configuration, modelId: Long): Optional<Accessory> {
        // Every matching row is built but only the first is returned, and postProcess is not
        // called, so no targets, photos or options are attached here.
        val accessory = readAll(
            configuration,
            provider.databaseResultFor(
                modelId, null, null, configuration, null, null, null, false, false,
                configuration.requireCatalog().sorting().accessories
            )
        ) { row ->
            val parentId = (row.asLongOrNull(PARENT_COLUMN) ?: ROOT_PARENT_ID)
            // The level is fixed at 1, and the accessory counts as root when its parent column is
            // null or -1.
            relationshipOf(row, 1L, parentId == ROOT_PARENT_ID)
        }.firstOrNull()
        return Optional.fromNullable(accessory)
    }

    /**
     * Like findCompatible, but the place carries the given instance id and only the first matching
     * row is returned, with nothing filled.
     */
    override fun extractAccessoryAt(
        configuration: Configuration,
        modelId: Long,
        instanceId: Long,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility
    ): Optional<Accessory> = Optional.fromNullable(
        readAll(
            configuration,
            provider.databaseResultFor(
                modelId, null, null, configuration, location, compatibility, null, false,
                useNewSystem(configuration), configuration.requireCatalog().sorting().accessories
            )
        ) { PartInstance.from(Optional.of(instanceId), location, compatibility) }.firstOrNull()
    )

    /**
     * Copies to a List because postProcess takes a List; the accessory objects themselves are
     * shared, not copied.
     */
    override fun saveConstructionData(accessories: Collection<Accessory>, catalog: Catalog, scope: FillScope) =
        postProcess(accessories.toList(), catalog, scope)

    /**
     * Looks an accessory up by part id or text, placed at the requested location with no instance
     * id; nothing is filled.
     */
    override fun getAccessoryForInstance(
        configuration: Configuration,
        partId: Long?,
        partAsText: String?,
        partConfigurationChoiceAsText: String?,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility
    ): Optional<Accessory> = Optional.fromNullable(
        readAll(
            configuration,
            provider.databaseResultFor(
                partId, partAsText, partConfigurationChoiceAsText, configuration, location, compatibility, null,
                false, useNewSystem(configuration), configuration.requireCatalog().sorting().accessories
            )
        ) { PartInstance.from(Optional.absent(), location, compatibility) }.firstOrNull()
    )

    /**
     * True when the query gives at least one row; use closes the result even when reading throws.
     */
    override fun isAccessoryAvailable(
        partId: Long?,
        partAsText: String?,
        partConfigurationChoiceAsText: String?,
        partInstance: PartInstance
    ): Boolean = provider.databaseResultFor(partId, partAsText, partConfigurationChoiceAsText, partInstance).use {
        it.moveToNext()
    }

    /**
     * Attaches to the accessories what the scope asks for: their targets (assembly locations,
     * zones, male locations) and target overrides (construction data), photos, ecolix options and
     * option items (other data), options.
     */
    override fun postProcess(accessories: List<Accessory>, catalog: Catalog, scope: FillScope) {
        // Returns before any component is fetched, so an empty list costs no lookups.
        if (accessories.isEmpty()) return
        // Assembly locations and male locations come from the same component, filled in that
        // order, before zones and target overrides.
        if (scope.fillConstructionData) {
            val locations = instance.dataFor(DataLayer.DataLayerType.ASSEMBLY_LOCATIONS) as AssemblyLocationData
            locations.fill(accessories, catalog)
            locations.fillMaleLocations(accessories)
            (instance.dataFor(DataLayer.DataLayerType.ZONES) as ZoneData).fill(accessories, catalog)
            (instance.dataFor(DataLayer.DataLayerType.TARGET_OVERRIDES) as TargetOverridesWriter).writeAccessories(accessories)
        }
        if (scope.fillOther) {
            // Photos are read one accessory at a time, since fillPhotos runs a document query per
            // part.
            instance.documentData().fillPhotos(accessories)
            (instance.dataFor(DataLayer.DataLayerType.ECOLIX_OPTIONS) as EcolixOptionLoader).attachEcolixOptions(accessories)
            (instance.dataFor(DataLayer.DataLayerType.OPTION_ITEMS) as OptionItemData)
                .fill(OptionItemData.OptionLinkType.ACCESSORY, accessories)
        }
        // Options are filled last, after the construction data and the other data.
        if (scope.fillOptions) {
            instance.optionData().updateOptions(accessories)
        }
    }

    /**
     * The place an old system relationship row gives its accessory: under the row's parent, at the
     * row's location.
     */
    private fun relationshipOf(row: DataResult, level: Long, isRootLevel: Boolean): PartInstance =
        PartInstance.from(
            Optional.of(row.asLongOrZero(RELATIONSHIP_COLUMN)),
            PartInstance.PartLocation(
                level,
                (row.asLongOrNull(PARENT_COLUMN) ?: ROOT_PARENT_ID),
                PartInstance.PartTarget.fromAsList(isRootLevel, row.asStringOrEmpty(LOCATION_COLUMN))
            ),
            PartInstance.PartCompatibility(ROOT_PARENT_ID, row.asLongOrZero(RELATIONSHIP_COLUMN))
        )

    /**
     * Caller-given functions decide which rows are kept and where each kept accessory is placed;
     * keep defaults to keeping every row.
     */
    private fun readAll(
        configuration: Configuration,
        result: DataResult,
        keep: (DataResult) -> Boolean = { true },
        relationship: (DataResult) -> PartInstance
    ): List<Accessory> = result.use { rows ->
        val accessories = ArrayList<Accessory>()
        while (rows.moveToNext()) {
            // keep runs before relationship, so no place is computed for a skipped row.
            if (keep(rows)) accessories.add(extractAccessory(rows, relationship(rows)).apply { linkTo(configuration) })
        }
        accessories
    }

    // Columns are read by position, in the order of the accessories table (AccessoryCache.create)
    private fun extractAccessory(row: DataResult, relationship: PartInstance): Accessory {
        val data = Accessory.AccessoryTempData()
        // Starts from empty values so that fields not read here keep their defaults.
        data.initAsEmpty()
        data.id = row.asLongOrZero(0)
        data.name = row.asStringOrEmpty(1)
        data.description = row.asStringOrEmpty(2)
        data.categoriesAsString = row.asOptString(3)
        // A price or ecotax of zero is read as absent rather than as zero.
        data.price = row.asOptBigDecimalNoZero(4)
        data.ecotax = row.asOptBigDecimalNoZero(5)
        data.catalogId = row.asLongOrZero(6)
        data.reference = row.asStringOrEmpty(7)
        data.internalReference = row.asStringOrEmpty(8)
        data.surface = row.asBigDecimalOrZero(9)
        // Null or unknown style values go through safeFromValue instead of a plain lookup.
        data.shadeOpacityStyle = ShadeOpacityStyle.safeFromValue(row.asStringOrNull(10))
        data.shadeRotationStyle = ShadeRotationStyle.safeFromValue(row.asStringOrNull(11))
        data.hasIncrementalAnchorId = row.asBoolOrFalse(12)
        data.x = row.asBigDecimalOrZero(13)
        data.y = row.asBigDecimalOrZero(14)
        data.z = row.asBigDecimalOrZero(15)
        // The volume checker sizes and offsets default to zero when their columns are null.
        data.volumeCheckerTempData.sizeX = row.asBigDecimalOrZero(16)
        data.volumeCheckerTempData.sizeY = row.asBigDecimalOrZero(17)
        data.volumeCheckerTempData.sizeZ = row.asBigDecimalOrZero(18)
        data.volumeCheckerTempData.offsetX = row.asBigDecimalOrZero(19)
        data.volumeCheckerTempData.offsetY = row.asBigDecimalOrZero(20)
        data.volumeCheckerTempData.offsetZ = row.asBigDecimalOrZero(21)
        data.position = row.asLongOrZero(22)
        data.isEcolixFurniture = row.asBoolOrFalse(23)
        data.family = row.asOptString(24)
        data.classifier = row.asStringOrNull(25)
        data.isModular = row.asBoolOrFalse(26)
        data.configChoice = row.asStringOrNull(27)
        // The place comes from the caller, not from the accessory columns.
        data.relationship = relationship
        return Accessory(data)
    }

    /**
     * The column numbers below continue right after the last accessory column, 27.
     */
    private companion object {
        /** The parent id of the relationships at the root of the furniture. */
        const val ROOT_PARENT_ID = -1L

        // The relationship columns after the accessories columns (old system)
        const val PARENT_COLUMN = 28
        const val RELATIONSHIP_COLUMN = 29
        const val LOCATION_COLUMN = 30
    }
}
