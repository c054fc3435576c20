/*
 * Builds, loads, saves and expands furniture configurations on top of the data layer's storages.
 * Default configurations come from one private builder, which either returns a furniture's stored
 * default configuration or assembles structure, themes and default parts. Loading from the local
 * database fills a configuration column by column, then attaches accessories and shades only where
 * their parent and target still exist. The inner scripts class expands one base configuration into
 * many, first across accessory levels and locations according to a mode, then round-robin across
 * shade zones, and streams the results through a Flowable. Every built or expanded set passes
 * through updateConfiguration, which fills the model data of all its parts against a single
 * catalog.
 */
package app.configuration2

import app.cache.tables.PredefinedProjectCache
import com.talrerel.osmose.core.datalayer.utils.ConfigurationReader
import app.configuration.FillScope
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.storage.ConfigurationStorage
import app.exception.WrappedException
import app.function.BiFunction
import app.geometry.Color2
import app.geometry.Placement
import app.geometry.Vector32
import app.configuration.DateFormats
import app.util.Pair2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.schedulers.Schedulers
import java.sql.SQLDataException
import java.text.ParseException
import kotlin.math.abs

/**
 * Implements the data layer's configuration factory; every storage it reads is reached through the
 * DataLayer instance handed to the parent component.
 */
class ConfigurationData(instance: DataLayer) : DataLayerComponent(instance), app.datalayer.ConfigurationFactory {
    /**
     * Get the configuration provider, used to save, load, retrieve and delete configurations.
     *
     * @return the `ConfigurationStorage`.
     */
    private val configurationProvider: ConfigurationStorage
        get() = storage.databaseProvider().configuration()

    /**
     * Get a furniture configuration by its reference.
     * Throws an exception if no furniture is found.
     *
     * @param reference        reference of the Furniture
     * @param loadFurniture true to load related furniture
     * @return result
     */
    override fun create(productReference: String, includeDefaultConfigId: Boolean): Configuration =
        getFurnitureConfigurationByRef(productReference, includeDefaultConfigId)

    /**
     * Builds the configuration without default parts (loadDefault is false). An unknown reference
     * yields a null furniture, which the shared builder turns into a WrappedException. When
     * loadFurniture is true and the furniture has a structure and a default configuration id, that
     * stored configuration is returned instead.
     */
    fun getFurnitureConfigurationByRef(reference: String, loadFurniture: Boolean): Configuration {
        return defaultConfigurationInternal(
            instance.furnitureStorage().findByRef(reference),
            Optional.absent(),
            false,
            loadFurniture
        )
    }

    /**
     * Runs on the calling thread and asks for default parts and for the stored default
     * configuration. A furniture with a structure and a default configuration id therefore returns
     * that stored configuration rather than a freshly built one.
     */
    fun fromFurnitureSynchrone(
        furnitureId: Long,
        information: Optional<ParametricInformation>
    ): Configuration = defaultConfigurationInternal(
        instance.furnitureStorage().getById(furnitureId), information, true, true
    )

    /**
     * Create or load a default configuration for a furniture.
     *
     * @param furnitureId furniture id
     * @return Rx configuration provider
     */
    fun fromFurniture(furnitureId: Long, information: Optional<ParametricInformation>): Flowable<Configuration> = Flowable
        .create({ emitter: FlowableEmitter<Configuration> ->
            try {
                // A subscriber that cancelled before the work started does not trigger the build
                // at all.
                if (!emitter.isCancelled) {
                    // Emits exactly one item and then completes. With cache() below, the build
                    // runs once on the computation scheduler and later subscribers get the same
                    // Configuration replayed.
                    emitter.onNext(fromFurnitureSynchrone(furnitureId, information))
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                // Any failure of the build, including the WrappedException for an unknown
                // furniture id, reaches subscribers as onError instead of escaping the emitter.
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
        .subscribeOn(Schedulers.computation())
        .cache()

    // A new scripts instance is created on every access.
    val scripts: ConfigurationScripts
        get() = ConfigurationScripts()

    /**
     * One expansion job: callers set the fields, directly or through initialize, then
     * generateAccessoryConfigurations streams the configurations derived from furnitureId. All
     * settings live in the instance, so settings made on one scripts instance are not seen by
     * another.
     */
    inner class ConfigurationScripts {
        // Guards the parameter block so it runs at most once per instance, whether it arrives
        // through initialize or through generateAccessoryConfigurations.
        private var isInitialized = false

        // Id of the furniture to expand; the default 0 is passed to furniture storage as is.
        var furnitureId: Long = 0

        // NONE skips accessory expansion entirely. When accessoriesIncludeDefaults is also true,
        // NONE selects the defaults-filled base configuration.
        var accessoriesMode = AccessoriesMode.NONE
        // Read in two places: it picks the base configuration when accessories are not expanded,
        // and at the last explored level it adds the missing mandatory accessories to each copy.
        var accessoriesIncludeDefaults = true
        // Last accessory level to explore. A negative value never lies in 0..level, so -1 lets the
        // recursion go as deep as accessories have targets. With 1, level 0 adds accessories at
        // level 1, and the call for level 1 stops there.
        var accessoriesMaxLevel: Long = -1
        // Internal references allowed through filterAccessories; an empty list lets all pass. Both
        // lists are filled in place by the caller, and exclusion wins over inclusion.
        internal val accessoriesToInclude: MutableList<String> = ArrayList()
        internal val accessoriesToExclude: MutableList<String> = ArrayList()
        // Returns the same list instance, so later additions through the internal field show up
        // here.
        fun getAccessoriesToInclude(): List<String> {
            return accessoriesToInclude
        }

        // Only SIMPLEST runs fillShades; with NONE each possibility keeps its own shades plus the
        // missing mandatory ones.
        var shadesMode = ShadesMode.NONE
        // Same rule as the accessory lists, applied to shade internal references in fillShades: an
        // empty include list lets all pass, and exclusion wins.
        val shadesToInclude: MutableList<String> = ArrayList()
        val shadesToExclude: MutableList<String> = ArrayList()

        // Hands this instance to the block so the caller can set fields, but only on the first
        // call. Once the block has run, later calls and the block given to
        // generateAccessoryConfigurations are ignored.
        fun initialize(parameters: (ConfigurationScripts) -> Unit) {
            if (isInitialized.not()) {
                parameters(this)
                isInitialized = true
            }
        }

        fun generateAccessoryConfigurations(parameters: (ConfigurationScripts) -> Unit): Flowable<Configuration> {
            // If initialize already ran, this block is skipped, so all settings must be made in
            // one place.
            if (isInitialized.not()) {
                parameters(this)
                isInitialized = true
            }
            // The Flowable does its work on subscription, on the computation scheduler. It has no
            // cache(), so each subscriber rebuilds and re-expands the configuration.
            return Flowable.create<Configuration>({ emitter ->
                val config = try {
                    // When accessories are not expanded but defaults are wanted, the base is built
                    // with default parts. Otherwise it is built without default parts, and the
                    // expansion and the mandatory-part fill add parts afterwards.
                    if (!accessoriesMode.includeAccessories && accessoriesIncludeDefaults) {
                        fromFurnitureSynchrone(furnitureId, Optional.absent())
                    } else {
                        getFurnitureConfiguration(
                            furnitureId, true
                        )
                    }
                } catch (e: Exception) {
                    // A build failure ends the stream here; the return keeps the expansion from
                    // running without a configuration.
                    emitter.onError(e)
                    return@create
                }
                try {
                    // Three gates in turn: the stream is not cancelled, the configuration has a
                    // structure, and either accessories are not expanded or the furniture is not
                    // modular. When any gate fails, the stream completes with no items.
                    var generateCombinatorics = emitter.isCancelled.not()
                    generateCombinatorics =
                        if (generateCombinatorics) config.structure() != null else false
                    generateCombinatorics =
                        if (generateCombinatorics) !accessoriesMode.includeAccessories || !config.furniture().isModular else false
                    if (generateCombinatorics) {
                        val possibilities = ArrayList<Configuration>()
                        // Top-level call: fresh caches, automatic false so the shade pass runs
                        // once after the whole accessory tree, and level 0 meaning accessories
                        // placed on the structure itself.
                        fillShadePossibilities(
                            possibilities,
                            config,
                            LinkedHashMap(),
                            LinkedHashSet(),
                            LinkedHashMap(),
                            false,
                            0
                        )
                        // All possibilities get their model data filled in one batch before any is
                        // emitted, which also picks one catalog for the whole set.
                        updateConfiguration(possibilities)
                        for (possibility in possibilities) {
                            // Cancellation stops emission, but the possibilities were already
                            // built, and onComplete still follows.
                            if (emitter.isCancelled) {
                                break
                            }
                            emitter.onNext(possibility)
                        }
                    }
                    emitter.onComplete()
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.computation())
        }

        // Recursive expansion by accessory level. The same config object is mutated as accessories
        // are stored, and only copies are added to possibilities, at the leaves of the recursion.
        // The cache maps a location's PartInstance to its filtered accessory list, so repeated
        // visits skip the store query. idsUsedForAccessories serves SIMPLEST and
        // autoApplyEverywhereCache serves COMBINATORICS. Only the top call (automatic false) runs
        // the shade pass, and that pass covers every possibility collected so far.
        private fun fillShadePossibilities(
            possibilities: MutableList<Configuration>,
            config: Configuration,
            cache: MutableMap<PartInstance, Pair2<AssemblyLocation, MutableList<Accessory>>>,
            idsUsedForAccessories: MutableSet<Long>,
            autoApplyEverywhereCache: MutableMap<AssemblyLocation, Accessory>,
            automatic: Boolean,
            accessoryLevel: Long
        ) {
            // Depth limit reached: for example, accessoriesMaxLevel 2 stops at accessoryLevel 2 or
            // beyond, while -1 never stops here.
            if (accessoriesMaxLevel in 0..accessoryLevel) {
                // The copy snapshots config as mutated so far, so later branches that store other
                // accessories on config do not change this possibility.
                val possibility = config.copy()
                if (accessoriesIncludeDefaults) {
                    for (part in PartsUtils.missingAccessories(
                        config,
                        ConfigurationReader.defaultReader
                    )) {
                        possibility.storeDisplayedPart(part)
                    }
                }
                possibilities.add(possibility)
            } else {
                // Below the limit: gather, for every location reachable at this level, the
                // accessories allowed there, then combine them and recurse one level deeper.
                if (accessoriesMode.includeAccessories) {
                    val accessoryConfigurations: MutableList<Pair2<AssemblyLocation, MutableList<Accessory>>> =
                        ArrayList()
                    // A furniture without an assembly id yields no locations, so the config is
                    // added as it stands.
                    val assemblyIdOpt = config.furniture().assemblyId()
                    if (assemblyIdOpt.isPresent) {
                        // userInputId is the parent of the accessories placed on these locations:
                        // -1 for the structure, or an accessory's relationship id at deeper
                        // levels.
                        fun exploreLocations(locations: Iterable<AssemblyLocation>, userInputId: Long) {
                            for (location in locations) {
                                // The PartInstance describes a slot one level below the current
                                // one. It also keys the cache, so equal slots share one fetched
                                // list.
                                val partInstance = PartInstance.from(
                                    Optional.absent(),
                                    PartInstance.PartLocation(
                                        accessoryLevel + 1,
                                        userInputId,
                                        PartInstance.PartTarget.fromAsList(
                                            location.internalId(), Optional.absent<String>()
                                        )
                                    ),
                                    PartInstance.PartCompatibility(
                                        assemblyIdOpt.get(),
                                        location.id()
                                    )
                                )
                                var accessoriesWithLocation = cache[partInstance]
                                if (accessoriesWithLocation == null) {
                                    // Compatible accessories are looked up with construction-only
                                    // scope and then passed through the include and exclude lists.
                                    val fetchedAccessories = filterAccessories(
                                        instance.accessories().findCompatible(
                                            config,
                                            partInstance.location(),
                                            partInstance.compatibility(),
                                            FillScope.CONSTRUCTION_ONLY
                                        )
                                    ).toMutableList()
                                    accessoriesWithLocation = Pair2(location, fetchedAccessories)
                                    cache[partInstance] = accessoriesWithLocation
                                }

                                // In SIMPLEST each accessory id is used at one location only. Ids
                                // seen at earlier locations are removed from this list, and the
                                // removal edits the cached list itself. For example, locations
                                // offering [a, b] and [a, c] end as [a, b] and [c].
                                if (accessoriesMode == AccessoriesMode.SIMPLEST) {
                                    accessoriesWithLocation.second.removeIf { accessory ->
                                        idsUsedForAccessories.contains(accessory.id())
                                    }
                                    idsUsedForAccessories.addAll(accessoriesWithLocation.second.map { it.id() })
                                }

                                // Locations left with no accessory take no part in the
                                // combination.
                                if (accessoriesWithLocation.second.isNotEmpty()) {
                                    accessoryConfigurations.add(accessoriesWithLocation)
                                }
                            }
                        }
                        // Level 0 explores the structure's accessory targets; deeper levels
                        // explore the targets of accessories whose own level equals the current
                        // one.
                        if (accessoryLevel == 0L) {
                            exploreLocations(
                                config.structure().allTargets(Modifiable.ModifiableType.ACCESSORIES), -1
                            )
                        } else {
                            for (accessory in config.accessories().values) {
                                if (accessory.relationship().location().level == accessoryLevel) {
                                    exploreLocations(
                                        accessory.allTargets(Modifiable.ModifiableType.ACCESSORIES),
                                        accessory.relationship().id()
                                    )
                                }
                            }
                        }
                    }
                    // No location offers an accessory, so the branch ends with a snapshot of
                    // config.
                    if (accessoryConfigurations.isEmpty()) {
                        possibilities.add(config.copy())
                    } else {
                        // The lambda is the continuation: after each combination of this level is
                        // stored on config, it recurses with automatic true and the level given by
                        // the combiner. All three caches are reused.
                        possibilitiesCombinateAndNextLevel(
                            config, accessoryLevel, accessoryConfigurations, autoApplyEverywhereCache, 0
                        ) {
                            fillShadePossibilities(
                                possibilities,
                                config,
                                cache,
                                idsUsedForAccessories,
                                autoApplyEverywhereCache,
                                true,
                                it
                            )
                        }
                    }
                } else {
                    // Mode NONE: the base configuration is kept as a single possibility.
                    possibilities.add(config.copy())
                }
            }
            // Only the outermost call completes shades, so each possibility is visited once.
            // Nested calls share the same list and would otherwise repeat the work.
            if (!automatic) {
                for (configuration in possibilities) {
                    // Mandatory shades missing from each possibility are added before any shade
                    // expansion.
                    for (part in PartsUtils.missingShades(
                        configuration, ConfigurationReader.defaultReader
                    )) {
                        configuration.storeDisplayedPart(part)
                    }
                }
                // fillShades replaces the list contents, so the number of possibilities may grow
                // here.
                if (shadesMode.includeShades) {
                    fillShades(possibilities, false)
                }
            }
        }

        // Stores one combination of this level's accessories on config and calls nextLevel for it;
        // how combinations are formed depends on the mode.
        @Suppress("UnstableApiUsage")
        private fun possibilitiesCombinateAndNextLevel(
            config: Configuration,
            accessoryLevel: Long,
            locs: List<Pair2<AssemblyLocation, MutableList<Accessory>>>,
            autoApplyEverywhereCache: MutableMap<AssemblyLocation, Accessory>,
            locationIdx: Int,
            nextLevel: (Long) -> Unit
        ) {
            when (accessoriesMode) {
                // Round-robin over a shared index: round idx stores the idx-th accessory of every
                // location that has one, then recurses. For example, with locations [a, b] and
                // [c], round 0 stores a and c, round 1 stores b, and round 2 finds nothing and
                // ends the loop, so nextLevel runs twice.
                AccessoriesMode.SIMPLEST, AccessoriesMode.ALL_LOCATIONS -> {
                    var foundAccessory = true
                    var idx = 0
                    while (foundAccessory) {
                        foundAccessory = false
                        for (locWithAccessories in locs) {
                            val accessories = locWithAccessories.second
                            if (accessories.size > idx) {
                                val accessory = accessories[idx]
                                config.storeDisplayedPart(accessory)
                                foundAccessory = true
                            }
                        }
                        if (foundAccessory) {
                            nextLevel(accessoryLevel + 1)
                        }
                        idx++
                    }
                }
                // Depth-first over locations, starting at locationIdx: each accessory of the
                // current location is stored in turn, and followUp moves on to the next location.
                // After the last location the next level runs, so locations with 2 and 3
                // accessories give 6 nextLevel calls.
                AccessoriesMode.COMBINATORICS -> {
                    val currentLoc = locs[locationIdx]
                    val currentModifiable = currentLoc.first
                    val potentialAccessories = currentLoc.second
                    if (potentialAccessories.isNotEmpty()) {
                        var selectedAccessory: Accessory? = null
                        // For auto-apply locations, an earlier location in this branch with
                        // compatible tags fixes the choice: the same accessory id is reused if it
                        // is on offer here.
                        if (currentModifiable.autoApplyEverywhere()) {
                            val pseudoModel = autoApplyEverywhereCache.keys.firstOrNull { key ->
                                key.tags().isCompatibleWith(currentModifiable.tags())
                            }
                            if (pseudoModel != null) {
                                val cachedAccessory = autoApplyEverywhereCache[pseudoModel]
                                if (cachedAccessory != null) {
                                    selectedAccessory =
                                        potentialAccessories.firstOrNull { it.id() == cachedAccessory.id() }
                                }
                            }
                        }
                        // Continues with the next location of this level or, when this was the
                        // last one, with the next level.
                        fun followUp() {
                            val idx = locationIdx + 1
                            if (locs.size > idx) {
                                possibilitiesCombinateAndNextLevel(
                                    config, accessoryLevel, locs, autoApplyEverywhereCache, idx, nextLevel
                                )
                            } else {
                                nextLevel(accessoryLevel + 1)
                            }
                        }
                        // A reused auto-apply choice yields a single branch instead of one per
                        // accessory.
                        if (selectedAccessory != null) {
                            config.storeDisplayedPart(selectedAccessory)
                            followUp()
                        } else {
                            // If the cached accessory is not among this location's accessories,
                            // all of them are tried.
                            for (accessory in potentialAccessories) {
                                config.storeDisplayedPart(accessory)
                                if (currentModifiable.autoApplyEverywhere()) {
                                    // The entry lasts only for this branch. It is removed after
                                    // followUp so that sibling branches choose freely.
                                    autoApplyEverywhereCache[currentModifiable] = accessory
                                }
                                followUp()
                                autoApplyEverywhereCache.remove(currentModifiable)
                            }
                        }
                    }
                }
                // Not reached from fillShadePossibilities, which calls this only when
                // includeAccessories is true, and that flag is false only for NONE.
                AccessoriesMode.NONE -> {
                    throw IllegalStateException("Trying to include accessories in a mode that does not support it.")
                }
            }
        }

        // Replaces each possibility that has a dressing id with a series of copies that cycle
        // through the shades of every shade zone. Possibilities without a dressing id are kept as
        // they are. automatic picks the fill scope of the shade search.
        private fun fillShades(possibilities: MutableList<Configuration>, automatic: Boolean) {
            val newPossibilities: MutableList<Configuration> = ArrayList()
            for (possibility in possibilities) {
                if (possibility.furniture().dressingId.isPresent) {
                    val shadeLocations: MutableMap<Pair2<Zone, List<Modifiable>>, MutableList<Shade>> =
                        LinkedHashMap()
                    // Build list of locations and suiting shades:
                    val dressingId = possibility.furniture().dressingId.get()
                    // Groups, by zone, every modifiable that targets that zone (the structure and
                    // all its accessories), so one chosen shade is stored on all of them.
                    val locationsAndModifiables = HashMap<Zone, MutableList<Modifiable>>()
                    for (modifiable in mutableListOf<Modifiable>(possibility.structure()).apply {
                        addAll(possibility.accessories().values)
                    }) {
                        for (location in modifiable.allTargets<Zone>(Modifiable.ModifiableType.SHADES)) {
                            locationsAndModifiables.getOrPut(location) { ArrayList() }.add(modifiable)
                        }
                    }
                    for ((location, modifiables) in locationsAndModifiables) {
                        // The search slot uses level 0 and parent -1 with the zone's material ids;
                        // the real level and parent are set per modifiable when the shade is
                        // stored.
                        val partInstance = PartInstance.from(
                            Optional.absent(), PartInstance.PartLocation(
                                0, -1, PartInstance.PartTarget.from(location.materialIds())
                            ), PartInstance.PartCompatibility(
                                dressingId, location.id()
                            )
                        )
                        val availableShades = instance.shades().findCompatible(
                            possibility, ShadeSearch.ShadeSearchOutput.empty(), partInstance, Optional.absent<Long>(),
                            if (automatic) FillScope.NO_OPTIONS else FillScope.NOTHING
                        ).map { it as Shade }
                        val shadesCopy = ArrayList<Shade>()
                        for (shade in availableShades) {
                            val internalReference = shade.internalReference()
                            // A shade passes when the include list is empty or names its
                            // reference; a reference on the exclude list is dropped either way.
                            val shouldCopy = (shadesToInclude.isNotEmpty() && !shadesToInclude.contains(
                                internalReference
                            )).not()
                            if (shouldCopy.not() || shadesToExclude.contains(internalReference)) {
                                continue
                            }
                            shadesCopy.add(shade)
                        }
                        // Zones with no allowed shade are left out, so they never lengthen the
                        // cycle.
                        if (shadesCopy.isNotEmpty()) {
                            shadeLocations[Pair2(location, modifiables)] = shadesCopy.toMutableList()
                        }
                    }
                    if (shadeLocations.isEmpty()) {
                        newPossibilities.add(possibility)
                    } else {
                        // Each pass builds one copy that takes the next shade of every zone still
                        // holding some, and exhausted zones are removed. Zone A with 3 shades and
                        // zone B with 1 give 3 copies: A1+B1, A2, A3. The number of copies equals
                        // the length of the longest list.
                        while (shadeLocations.isNotEmpty()) {
                            val newPossibility = possibility.copy()
                            val iter = shadeLocations.iterator()
                            while (iter.hasNext()) {
                                val entry = iter.next()
                                val location = entry.key.first
                                val modifiables = entry.key.second
                                val locationShades = entry.value
                                if (locationShades.isNotEmpty()) {
                                    val shade = locationShades.removeAt(0)
                                    // The shade is copied once per modifiable, so each stored part
                                    // carries its own level and parent id.
                                    modifiables.forEach { modifiable ->
                                        newPossibility.storeDisplayedPart(
                                            shade.copy(
                                                PartInstance.from(
                                                    Optional.absent(),
                                                    PartInstance.PartLocation(
                                                        modifiable.level(),
                                                        modifiable.idAsParent(),
                                                        PartInstance.PartTarget.from(location.materialIds())
                                                    ),
                                                    PartInstance.PartCompatibility(
                                                        dressingId,
                                                        location.id()
                                                    )
                                                )
                                            )
                                        )
                                    }
                                }
                                if (locationShades.isEmpty()) {
                                    iter.remove()
                                }
                            }
                            newPossibilities.add(newPossibility)
                        }
                    }
                } else {
                    newPossibilities.add(possibility)
                }
            }
            // The list is cleared and refilled in place because the caller holds the same list.
            possibilities.clear()
            possibilities.addAll(newPossibilities)
        }

        /** The configuration data these scripts generate from. */
        val configurationData: ConfigurationData
            get() = this@ConfigurationData

        /** The accessories of the collection that the include and exclude lists let through. */
        internal fun filterAccessoriesOf(collection: Collection<Accessory>): List<Accessory> = filterAccessories(collection)

        /** Expands the possibilities with their shades, the SIMPLEST way. */
        internal fun fillShadesOf(possibilities: MutableList<Configuration>, automatic: Boolean) = fillShades(possibilities, automatic)

        // Returns a new list in the collection's order, using the same include and exclude rule as
        // the shade lists.
        private fun filterAccessories(collection: Collection<Accessory>): List<Accessory> {
            val accessories: MutableList<Accessory> = ArrayList()
            for (accessory in collection) {
                val internalReference = accessory.internalReference()
                val shouldCopy = (accessoriesToInclude.isNotEmpty() && !accessoriesToInclude.contains(
                    internalReference
                )).not()
                if (shouldCopy.not() || accessoriesToExclude.contains(internalReference)) {
                    continue
                }
                accessories.add(accessory)
            }
            return accessories
        }
    }

    /**
     * includeAccessories is true for every mode except NONE.
     */
    enum class AccessoriesMode(val includeAccessories: Boolean = true) {
        // Generates all possibilities for accessories on all locations
        ALL_LOCATIONS,

        // Generates combinatorics of all configurations
        COMBINATORICS,

        // Attempts to generate the configuration with the SIMPLEST way possible, always trying to fill all locations
        SIMPLEST,

        // No accessories generation
        NONE(false)
    }

    /**
     * includeShades is true for SIMPLEST and false for NONE.
     */
    enum class ShadesMode(val includeShades: Boolean = true) {
        SIMPLEST,

        // No shades generation
        NONE(false)
    }

    /**
     * Same as the reference lookup, but by id and without default parts. With loadFurniture true,
     * a furniture with a structure and a default configuration id returns that stored
     * configuration.
     */
    fun getFurnitureConfiguration(furnitureId: Long, loadFurniture: Boolean = true): Configuration {
        return defaultConfigurationInternal(
            instance.furnitureStorage().getById(furnitureId),
            Optional.absent(),
            false,
            loadFurniture
        )
    }

    /**
     * Shared builder. A furniture with a predefined project gets only that project. One with a
     * structure gets structure, construction data, themes and optional default parts, unless
     * loadFurniture and a default configuration id let it return the stored configuration
     * directly. One with neither gets only its furniture. Every result except the stored
     * configuration passes through updateConfiguration.
     */
    private fun defaultConfigurationInternal(
        furniture: Furniture?,
        information: Optional<ParametricInformation>,
        loadDefault: Boolean,
        loadFurniture: Boolean
    ): Configuration {
        if (furniture != null) {
            val configuration = Configuration()
            configuration.setParametricInformation(information)
            configuration.setFurniture(furniture)
            var structureId: Long? = configuration.furniture().predefinedProjectId

            // The predefined project id is checked first, so a furniture with both ids is not
            // built on its structure.
            if (structureId != null) {
                val projectsCache = instance.predefinedProjects()
                val predefinedProjectCache: PredefinedProjectCache =
                    projectsCache.predefinedProjectCache()
                // Column 0 is the project id and column 1 its reference; with no row the
                // configuration gets a null project. The use block closes the result.
                predefinedProjectCache.resultsFor(structureId).use { projectResult ->
                    var project: PredefinedProject? = null
                    if (projectResult.moveToNext()) {
                        val data = PredefinedProject.PredefinedProjectTempData()
                        data.id = projectResult.getLong(0)
                        data.reference = projectResult.getString(1)
                        project = PredefinedProject(data)
                    }
                    configuration.setPredefinedProject(project)
                }
            } else {
                structureId = configuration.furniture().structureId
                if (structureId != null) {
                    // This early return skips the theme setup, the default parts and
                    // updateConfiguration below.
                    if (loadFurniture && furniture.defaultConfigId != null) {
                        return ConfigurationConverter.readConfigurationId(
                            furniture.defaultConfigId!!,
                            ConfigurationReader.defaultReader,
                            true
                        )
                    }
                    // Construction data are saved against the configuration's catalog before the
                    // structure's shade styles are read.
                    configuration.setStructure(instance.structures().findStructure(structureId))
                    instance.structures().saveConstructionData(listOf(configuration.structure()),
                        configuration.requireCatalog())
                    val structure = configuration.structure()
                    // Parent id -1 is the one this class uses for parts placed on the structure;
                    // its instance state takes the structure's shade opacity and rotation styles.
                    PartsUtils.applyInstanceState(
                        configuration.instanceState(-1),
                        structure.shadeOpacityStyle(),
                        structure.shadeRotationStyle()
                    )
                    // Themes load only for configurable accessory or shade settings, and only when
                    // the data layer has a default theme.
                    val accessoryConfig = configuration.furniture().accessoryConfig()
                    val shadeConfig = configuration.furniture().shadeConfig()
                    if (accessoryConfig.isConfigurable) {
                        val assemblyTheme = instance.assemblyThemes().defaultTheme(configuration)
                        if (assemblyTheme.isPresent) {
                            configuration.assemblyThemeInstance().loadAtInitialization(assemblyTheme.get())
                        }
                    }
                    if (shadeConfig.isConfigurable) {
                        val theme = instance.themes().defaultTheme(configuration)
                        if (theme.isPresent) {
                            configuration.themeInstance().loadAtInitialization(theme.get())
                        }
                    }
                    // Order matters: old-system default accessories first, then the default shades
                    // of those accessories, then whatever default parts are still missing from the
                    // result.
                    if (loadDefault) {
                        if (accessoryConfig.isConfigurableWithOldSystem) {
                            val defaultAccessories = instance.accessories().defaultAccessories(configuration, null).apply {
                                forEach {
                                    configuration.storeDisplayedPart(it)
                                }
                            }
                            PartsUtils
                                .defaultShadesOfAccessories(
                                    configuration,
                                    ConfigurationReader.defaultReader,
                                    defaultAccessories
                                ).forEach {
                                    configuration.storeDisplayedPart(it)
                                }
                        }
                        PartsUtils.defaultPartsOfEmptyConfiguration(configuration, ConfigurationReader.defaultReader)
                            .forEach {
                                configuration.storeDisplayedPart(it)
                            }
                    }
                }
            }
            // Fills model data for the parts just stored, using the configuration's own catalog
            // since it has furniture.
            updateConfiguration(listOf(configuration))
            return configuration
        } else {
            // Also reached for an unknown reference or id from the public builders.
            throw WrappedException("Cannot find furniture")
        }
    }

    /* SAVING AND LOADING */

    /**
     * Store a configuration in the local DB.
     *
     * @param configuration Configuration
     * @return the configuration row id.
     */
    fun saveConfiguration(configuration: Configuration): Long {
        // Returns the row id produced by the storage insert.
        return configurationProvider.insert(configuration)
    }

    /**
     * Load a configuration from the local DB, with its furniture, structure, accessories and shades.
     * A broken configuration is removed from the DB.
     *
     * @param configurationId     configuration id
     * @return the configuration, or absent if it is broken
     */
    fun getConfiguration(configurationId: Long): Optional<Configuration> {
        // The use block closes the cursor whatever the outcome.
        return configurationProvider.findById(configurationId).use { data ->
            try {
                if (data.moveToNext()) {
                    // Fixed column layout: 1 furniture id, 2 predefined project id, 3 creation
                    // date, 4 to 6 position, 7 to 10 rotation, 11 to 13 theme, assembly theme and
                    // dressing ids, 14 parametric type, 15 to 19 its levels and splits.
                    val furnitureId = data.getLong(1)
                    val predefinedProjectId = data.getLongOrNull(2)
                    // A date that fails to parse surfaces as the ParseException caught below,
                    // rethrown as SQLDataException.
                    val configuration = Configuration(configurationId, DateFormats.parseDbDate(data.getString(3)))
                    configuration.setTransformations(
                        Placement(
                            Vector32(data.getFloat(4), data.getFloat(5), data.getFloat(6)),
                            Color2(data.getFloat(7), data.getFloat(8), data.getFloat(9), data.getFloat(10))
                        )
                    )
                    val themeId = data.getOptionalLong(11)
                    val assemblyId = data.getOptionalLong(12)
                    val dressingId = data.getOptionalLong(13)
                    val parametricOriginTypeValue = data.getStringOrNull(14)
                    // No type value means no parametric information. A classic type needs columns
                    // 15, 17, 18 and 19 non-null, and an optissime type also needs column 16; a
                    // null there throws NullPointerException. Any other type throws
                    // IllegalArgumentException. None of these is caught here.
                    configuration.setParametricInformation(
                        if (parametricOriginTypeValue != null) {
                            val optissimeType = ParametricType.safeFromValue(parametricOriginTypeValue)
                            val levelInitial = data.getRow()[15] as Int?
                            val levelOptimum = data.getRow()[16] as Int?
                            val firstSplitHorizontal = data.getFloatOrNull(17)
                            val firstSplitVertical = data.getFloatOrNull(18)
                            val lastSplitVertical = data.getFloatOrNull(19)
                            when (optissimeType) {
                                ParametricType.OPTIMUM_CLASSIC -> Optional.of(
                                    ParametricInformation.optimumClassic(
                                        firstSplitHorizontal!!, firstSplitVertical!!, lastSplitVertical!!, levelInitial!!
                                    )
                                )
                                ParametricType.OPTIMUM_OPTISSIME -> Optional.of(
                                    ParametricInformation.optimumOptissime(
                                        firstSplitHorizontal!!, firstSplitVertical!!, lastSplitVertical!!, levelInitial!!, levelOptimum!!
                                    )
                                )
                                else -> throw IllegalArgumentException("Unsupported parametric information type $optissimeType")
                            }
                        } else {
                            Optional.absent<ParametricInformation>()
                        }
                    )
                    // A broken configuration is deleted from the database and reported as absent,
                    // not as an error.
                    try {
                        fillConfigurationFromLocalStorage(
                            configuration,
                            furnitureId,
                            predefinedProjectId,
                            themeId,
                            assemblyId,
                            dressingId
                        )
                        Optional.of(configuration)
                    } catch (e: BrokenConfigurationException) {
                        e.printStackTrace()
                        configurationProvider.removeById(configuration.getId())
                        Optional.absent<Configuration>()
                    }
                } else {
                    // An unknown id is an error, unlike a broken configuration.
                    throw SQLDataException("No configuration matching the id : $configurationId")
                }
            } catch (e: ParseException) {
                throw SQLDataException("Cannot retrieve the creation date for configuration $configurationId")
            }
        }
    }

    /**
     * Attaches furniture, structure, accessories and shades from their tables. Parts whose parent
     * or target no longer exists are dropped, and mandatory parts still missing are added. Without
     * a structure id only the furniture is loaded.
     */
    @Throws(BrokenConfigurationException::class)
    private fun fillConfigurationFromLocalStorage(
        configuration: Configuration,
        furnitureId: Long,
        predefinedProjectId: Long?,
        themeId: Optional<Long>,
        assemblyThemeId: Optional<Long>,
        variantId: Optional<Long>
    ) {
        // load furniture
        configuration.setFurniture(instance.furnitureStorage().getById(furnitureId))
        // The predefined project origin is itself read from furniture storage.
        if (predefinedProjectId != null) {
            configuration.predefinedProjectOrigin = instance.furnitureStorage().getById(predefinedProjectId)
        }
        // The only broken case detected here; the caller removes the row when it is thrown.
        if (configuration.furniture() == null) {
            throw BrokenConfigurationException("Cannot find furniture of configuration : ${configuration.getId()}")
        }
        // The stored dressing id is handed to the furniture as its pending variant.
        configuration.furniture().setPendingVariantId(variantId)
        // load structure
        val structureId = configuration.furniture().structureId
        if (structureId != null) {
            configuration.setStructure(instance.structures().findStructure(structureId))
            instance.structures().saveConstructionData(listOf(configuration.structure()),
                configuration.requireCatalog())
            // load accessories
            val finalAssemblyThemeId =
                if (assemblyThemeId.isPresent && (configuration.furniture().accessoryConfig().isConfigurable.not() || configuration.furniture()
                        .accessoryConfig().useNewSystem.not())
                ) Optional.absent() else assemblyThemeId
            // A stored assembly theme counts only when accessories are configurable with the new
            // system. Otherwise, or if it no longer extracts, the default theme is used, and if
            // that is absent no theme loads.
            var assemblyTheme: AssemblyTheme? =
                if (finalAssemblyThemeId.isPresent) {
                    instance.assemblyThemes().extractTheme(
                        finalAssemblyThemeId.get(), configuration
                    ).orNull()
                } else {
                    null
                }
            if (assemblyTheme == null) {
                assemblyTheme =
                    instance.assemblyThemes().defaultTheme(configuration).orNull()
            }
            if (assemblyTheme != null) {
                configuration.assemblyThemeInstance().loadAtInitialization(assemblyTheme)
            }
            // Row layout: 0 instance id, 1 model id, 2 parent id, then target id, anchor, target
            // location and level, then seven placement floats.
            configurationProvider.loadById(configuration.getId()).use { result ->
                val accessories: MutableList<Accessory> = ArrayList()
                while (result.moveToNext()) {
                    var column = 0
                    var instanceId = result.getLong(column++)
                    val modelId = result.getLong(column++)
                    val parentId = result.getLong(column++)
                    val accessory: Accessory?
                    if (parentId == -2L) {
                        column += 4
                        accessory = instance.accessories().extractAccessory(configuration, modelId).orNull()
                    } else {
                        val targetId = result.getLong(column++)
                        val anchor = result.getOptionalString(column++)
                        val targetLocation = result.getOptionalString(column++)
                        val level = result.getLong(column++)
                        val assemblyId = configuration.furniture().assemblyId().or(-1L)
                        // Rows stored without an instance id get the legacy hash of their location
                        // instead, which is deterministic, so the id is the same on every load.
                        if (instanceId == 0L) {
                            instanceId = computeOldHashcode(parentId, anchor, level, assemblyId, targetId)
                        }
                        accessory = instance.accessories().extractAccessoryAt(
                            configuration,
                            modelId,
                            instanceId = instanceId,
                            location = PartInstance.PartLocation(
                                level, parentId, PartInstance.PartTarget.fromAsList(anchor, targetLocation)
                            ),
                            compatibility = PartInstance.PartCompatibility(assemblyId, targetId)
                        ).orNull()
                    }
                    // Placement columns are read only for accessories that were found.
                    if (accessory != null) {
                        // Load placement
                        val x = result.getFloat(column++)
                        val y = result.getFloat(column++)
                        val z = result.getFloat(column++)
                        val position = Vector32(x, y, z)
                        val rotation = Color2(
                            result.getFloat(column++),
                            result.getFloat(column++),
                            result.getFloat(column++),
                            result.getFloat(column)
                        )
                        val transformations = Optional.of(Placement(position, rotation))
                        if (transformations.isPresent) {
                            accessory.setTransformations(transformations.get())
                        }
                        accessories.add(accessory)
                    }
                }
                // Construction data are filled for all accessories at once, before they are sorted
                // and attached.
                instance.accessories().saveConstructionData(accessories, configuration.requireCatalog())
                PartsUtils.sortAccessories(accessories)
                // An accessory is attached only when its parent modifiable is found; others are
                // dropped silently.
                for (accessory in accessories) {
                    val modifiable = configuration.modifiableForInstanceId(
                        accessory.relationship().location().parentId, false
                    )
                    if (modifiable != null) {
                        // Skip accessories whose target no longer exists on their parent.
                        if (accessory.relationship().compatibility().containerId >= 0L &&
                            !modifiable.targets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)
                                .containsKey(accessory.relationship().compatibility().targetId)
                        ) {
                            continue
                        }
                        // Each attached accessory is also applied to the assembly theme instance.
                        configuration.storeDisplayedPart(accessory)
                        configuration.assemblyThemeInstance().applyPart(accessory)
                    }
                }
                // Mandatory accessories that the stored rows did not cover are added last, after
                // all stored ones are in place.
                for (mandatory in PartsUtils.missingAccessories(
                    configuration,
                    ConfigurationReader.defaultReader
                )) {
                    configuration.storeDisplayedPart(
                        mandatory
                    )
                }
            }

            // load shades
            if (configuration.furniture().shadeConfig().isConfigurable) {
                // Same fallback as for assembly themes: the stored theme if it extracts, else the
                // default theme, else none.
                var theme: Theme? =
                    if (themeId.isPresent) {
                        instance.themes().extractTheme(themeId.get(), configuration).orNull()
                    } else {
                        null
                    }
                if (theme == null) {
                    theme = instance.themes().defaultTheme(configuration).orNull()
                }
                if (theme != null) {
                    configuration.themeInstance().loadAtInitialization(theme)
                }
                // Row layout: 0 shade instance id, 1 model id, 2 compatibility (zone) id, 3
                // material ids string, 4 parent modifiable id, 5 opaque, 6 rotated, 7 rotation
                // offset.
                configurationProvider.getShadesNow(configuration.getId()).use { shadesResult ->
                    while (shadesResult.moveToNext()) {
                        val modelId = shadesResult.getLong(1)
                        var shade: Shade? = null
                        // Rows with model id 0 produce no shade.
                        if (modelId != 0L) {
                            val lastModifiableId = shadesResult.getLong(4)
                            // We want a modifiable that is already existent;
                            val lastModifiable =
                                configuration.modifiableForInstanceId(
                                    lastModifiableId, false
                                )
                            // A shade loads only on a modifiable already in the configuration and
                            // only on a zone that modifiable still targets, which is why
                            // accessories are loaded first.
                            if (lastModifiable != null) {
                                val compatibilityId = shadesResult.getLong(2)
                                if (lastModifiable.targets<Zone>(Modifiable.ModifiableType.SHADES)
                                        .containsKey(compatibilityId)
                                ) {
                                    var shadeId = shadesResult.getLong(0)
                                    val configurationDressingId =
                                        configuration.furniture().dressingId.or(-1L)
                                    val level = lastModifiable.level()
                                    // Same legacy hash as for accessories, with no anchor and the
                                    // dressing id as container.
                                    if (shadeId == 0L) {
                                        shadeId = computeOldHashcode(
                                            lastModifiableId, Optional.absent(), level,
                                            configurationDressingId, compatibilityId
                                        )
                                    }
                                    shade = instance.shades().extractShade(
                                        configuration,
                                        modelId,
                                        null, null, PartInstance.from(
                                            Optional.of(shadeId),
                                            PartInstance.PartLocation(
                                                level, lastModifiableId,
                                                Zone.materialIdsFromString(shadesResult.getString(3))
                                                        .let { elements ->
                                                            PartInstance.PartTarget.from(elements)
                                                        }),
                                            PartInstance.PartCompatibility(
                                                configurationDressingId, compatibilityId
                                            )
                                        ), lastModifiable.surface()
                                    ).orNull()
                                }
                            }
                        }
                        if (shade != null) {
                            configuration.storeDisplayedPart(shade)
                            // Opacity and rotation are stored per parent in its instance state,
                            // not on the shade; the rotation offset may be null.
                            val instanceState = configuration.instanceState(shade.relationship().location().parentId)
                            instanceState.setOpaque(shadesResult.getBoolean(5))
                            instanceState.setRotated(shadesResult.getBoolean(6))
                            shade.rotationOffset = shadesResult.getFloatOrNull(7)
                            configuration.themeInstance().applyPart(shade)
                        }
                    }
                }
                // Mandatory shades still missing after the stored ones are added.
                for (mandatoryShade in PartsUtils.missingShades(
                    configuration,
                    ConfigurationReader.defaultReader
                )) {
                    configuration.storeDisplayedPart(
                        mandatoryShade
                    )
                }
            }
        }
    }

    /**
     * Update the user model of any configurations.
     *
     * @param configurations the collection of configuration to use
     */
    fun updateConfiguration(configurations: Collection<Configuration>) {
        // Gathers the parts of all configurations so each storage is filled in one batch.
        val accessories: MutableList<Accessory> = ArrayList()
        val shades: MutableList<Shade> = ArrayList()
        val furniture: MutableList<Furniture> = ArrayList()
        val structures: MutableList<Structure> = ArrayList()
        val predefinedProjects: MutableList<PredefinedProject> = ArrayList()
        // Remembers which configurations hold each predefined project id, so projects reported by
        // the fill can be cleared on those configurations.
        val predefinedProjectIds = mutableMapOf<Long, MutableList<Configuration>>()
        // One catalog serves the whole batch. If the configurations with furniture share a catalog
        // id, that catalog is used: 5 and 5 give 5. Catalogs 5 and 7, or no configuration with
        // furniture, fall back to the default catalog.
        var catalog: Catalog? = null
        var catalogCorrupt = false
        for (configuration in configurations) {
            accessories.addAll(configuration.accessories().values)
            shades.addAll(configuration.shades().values)
            configuration.furniture()?.also { furniture.add(it) }
            // The predefined project origin is itself a furniture and is filled along with them.
            configuration.predefinedProjectOrigin?.also { furniture.add(it) }
            configuration.predefinedProject()?.also {
                predefinedProjects.add(it)
                predefinedProjectIds.getOrPut(it.id()) { mutableListOf() }.add(configuration)
            }
            configuration.structure()?.also { structures.add(it) }
            if (catalogCorrupt.not() && configuration.hasFurniture()) {
                if (catalog == null) {
                    catalog = configuration.requireCatalog()
                } else {
                    catalogCorrupt = catalog.getId() != configuration.requireCatalog().getId()
                }
            }
        }
        if (catalogCorrupt || catalog == null) {
            catalog = instance.catalogs().defaultCatalog(false)
        }

        instance.furnitureStorage().fill(furniture, FillScope.ALL)
        // Each id returned by the fill clears the predefined project of every configuration that
        // held it.
        instance.predefinedProjects().fill(predefinedProjects).forEach { id ->
            predefinedProjectIds[id]?.forEach {
                it.setPredefinedProject(null)
            }
        }
        // Structures, accessories and shades are filled with full scope against the single catalog
        // chosen above.
        instance.structures().saveConstructionData(structures, catalog!!, FillScope.ALL)
        instance.accessories().saveConstructionData(accessories, catalog, FillScope.ALL)
        instance.shades().fill(shades, FillScope.ALL, true)
    }

    /**
     * Compute the legacy hashcode used as instance id for parts stored without one.
     *
     * @return the hashcode
     */
    private fun computeOldHashcode(
        configurationId: Long,
        themeId: Optional<String>?,
        assemblyId: Long?,
        furnitureId: Long,
        catalogId: Long
    ): Long {
        // Arguments are positional: both callers pass parent id, anchor, level, container id and
        // target id in that order. Int arithmetic wraps on overflow until result * 31L widens to
        // Long, and abs keeps the id non-negative. Long.hashCode of a small non-negative value is
        // the value itself, and catalogId.toInt() keeps the low 32 bits. So furnitureId 3 and
        // catalogId 4 give a last term of 3 * 31 + 4 = 97.
        var result = (java.lang.Long.valueOf(configurationId).hashCode() * 31
                + (themeId?.hashCode() ?: 0))
        result = result * 31 + (assemblyId?.hashCode() ?: 0)
        return abs(
            result * 31L + (java.lang.Long.valueOf(furnitureId).hashCode() * 31 + catalogId.toInt()).hashCode()
        )
    }

    /**
     * Compute the default parts to load along with a modified part.
     *
     * @return the parts to load.
     */
    fun defaultPartsOf(
        originalConfig: Configuration,
        workingCopy: Configuration,
        modifiedPart: FurniturePart,
        exploreAccessories: Boolean?,
        exceptions: List<Long>
    ): List<BasePart<*>> {
        // Shades gathered for old-system accessories are filled with this scope.
        val scope: FillScope = FillScope.NO_OPTIONS
        return when (modifiedPart) {
            is Accessory -> {
                // Old-system accessories get their defaults here. New-system ones delegate to
                // PartsUtils, passing the exception ids and the approximate matching setting.
                when (originalConfig.furniture().accessoryConfig()
                    .isConfigurableWithOldSystem) {
                    true -> {
                        val modifiedAccessory: Accessory = modifiedPart
                        // Result order: the modified accessory, its default children, then the
                        // default shades of all of them.
                        val parts: MutableList<BasePart<*>> = mutableListOf(modifiedAccessory)
                        // Default accessories of the modified accessory.
                        val childrenAccessories = instance.accessories().defaultAccessories(
                            workingCopy, modifiedAccessory
                        )
                        parts.addAll(childrenAccessories)
                        val accessoriesForAllParts =
                            mutableListOf(modifiedAccessory).apply {
                                addAll(childrenAccessories)
                            }
                        PartsUtils
                            .defaultShadesOfAccessories(
                                originalConfig, ConfigurationReader.defaultReader, accessoriesForAllParts
                            ).also { shades ->
                                instance.shades().fill(shades, scope, false)
                            }.also(parts::addAll)
                        parts
                    }
                    false -> PartsUtils.defaultPartsOnAccessoryLoad(
                        originalConfig, ConfigurationReader.defaultReader,
                        modifiedPart, exceptions, ModelConfiguration.enableApproximativeAccessoryMatching
                    )
                }
            }
            is Shade -> {
                // Shades delegate to PartsUtils; exploreAccessories is used only on this path.
                PartsUtils.defaultPartsOnShadeLoad(
                    originalConfig, ConfigurationReader.defaultReader, modifiedPart, exploreAccessories
                )
            }
            else -> {
                // Any part other than an accessory or a shade is rejected.
                throw IllegalArgumentException(
                    "Unsupported part type for default item loading : "
                            + modifiedPart.partType()
                )
            }
        }
    }

    /**
     * @param config  the configuration to check.
     * @param checker helps check if an accessory part is already existent.
     * @return accessories that should be removed from configuration.
     */
    fun partsToRemoveFor(
        config: Configuration, modifiedPart: FurniturePart, exceptions: List<Long>,
        checker: BiFunction<Configuration, PartInstance, Accessory>
    ): List<BasePart<*>> {
        // Only accessories can cause removals; other part types are rejected.
        return when (modifiedPart) {
            is Accessory -> {
                PartsUtils.accessoriesToRemoveOnAccessoryLoad(
                    config, modifiedPart, exceptions, checker
                )
            }
            else -> {
                throw IllegalArgumentException(
                    "Unsupported part type for item unloading : "
                            + modifiedPart.partType()
                )
            }
        }
    }

    /**
     * Thrown when a stored configuration's furniture is gone; getConfiguration catches it and
     * deletes the row.
     */
    class BrokenConfigurationException(detailMessage: String) : Exception(detailMessage)
}
