/*
 * Builds the section layouts and item lists of the part chooser for accessories, shades and
 * themes, reports which of their items are currently selected, and forwards loading, unloading,
 * reselection and shade rotation to the bound controller. A chooser first gets a
 * ChooserConfiguration from one of the configurationFor methods, with one ChooserSection per
 * location, per zone or for the whole configuration. The matching itemsAs method then pairs each
 * section with its categories in an ItemToConvert, and convertItems collapses each category tree,
 * wraps it in ChooserSectionData, picks a default root category and adds the search fields. The
 * controller set by bindWithController is shared with the preload delegate and cleared by reset.
 * Work that needs it runs inside controllerOp, and several callers fall back to an empty list,
 * zero or an error when that yields null.
 */
package app.catalog.categories

import app.analytics.Analytics
import app.analytics.ConfiguratorSettings
import app.analytics.ServiceLocator
import app.datalayer.AppSession
import app.datalayer.DataLayer
import app.selection.PickingProcessor
import app.configuration.FillScope
import app.database.DataManager
import app.datalayer.AccessoryParts
import app.datalayer.cached.ShadeData
import app.datalayer.contract.ShadeProvider
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.ServerTag
import com.google.common.base.Optional
import app.catalog.categories.ConfiguratorHelper.ChooserCategoryData
import app.catalog.categories.ConfiguratorHelper.ChooserConfiguration
import app.catalog.categories.ConfiguratorHelper.ChooserResults
import app.catalog.categories.ConfiguratorHelper.ChooserSection
import app.catalog.categories.ConfiguratorHelper.ChooserSectionData
import app.catalog.categories.ConfiguratorHelper.ConfigurationType
import app.catalog.categories.ConfiguratorHelper.PartLoadingInfo
import app.catalog.categories.ConfiguratorHelper.PartLoadingInfo.Target
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

/**
 * The preload members of ConfiguratorHelperPreload are delegated to preloadImplementation, so they
 * run on that object and read its own controller field, not this one.
 */
class ConfiguratorHelperImpl(
    private val preloadImplementation: ConfiguratorHelperPreloadImpl,
) : ConfiguratorControllerExtension(),
    ConfiguratorHelper,
    ConfiguratorHelperPreload by preloadImplementation {
    /**
     * Both references must be set because the delegated preload methods never see this helper's
     * controller field; binding only one side would leave the preload calls without a controller.
     */
    override fun bindWithController(controller: ConfiguratorControllerImpl) {
        this.controller = controller
        preloadImplementation.controller = controller
    }

    /**
     * Clears both sides together so the delegate does not keep a controller that this helper has
     * dropped.
     */
    override fun reset() {
        controller = null
        preloadImplementation.controller = null
    }

    /**
     * Inside controllerOp, this is the block's receiver rather than this helper, so the call
     * reaches the receiver's onItemReSelected instead of recursing into this method.
     */
    override fun onItemReSelected(item: PartChooserItem) {
        controllerOp {
            this.onItemReSelected(item)
        }
    }

    /**
     * The new accessory system yields one section per filtered assembly location of the target,
     * while the legacy system yields one section per entry of targetOldConfigData. Only ACCESSORY
     * and STRUCTURE targets are accepted in the new system, and any other target throws.
     */
    override fun configurationForAccessories(
        info: PartLoadingInfo,
        configuration: Configuration,
    ): Maybe<ChooserConfiguration> =
        if (configuration
                .furniture()
                .accessoryConfig()
                .useNewSystem
        ) {
            // The new system needs an assembly id: Optional.get fails when the furniture has none.
            val assemblyId = configuration.furniture().assemblyId().get()
            when (info.target) {
                Target.ACCESSORY, Target.STRUCTURE -> {
                    // For these two targets the target object must be a Modifiable, or the cast
                    // throws.
                    val parent = info.targetObject as Modifiable
                    val targets = mutableListOf<AssemblyLocation>()
                    // The compatibility-filtered locations are spread as varargs to narrow the
                    // locations whose accessories may be overridden.
                    targets.addAll(
                        parent.overridableTargets<AssemblyLocation>(
                            Modifiable.ModifiableType.ACCESSORIES,
                            *info.targetFilteredLocationsForCompatibility.toTypedArray(),
                        ),
                    )
                    // The result maps a location id to the target that goes into the instance's
                    // PartLocation; its keys are looked up in targets below.
                    val filteredTargets = AssemblyLocation.filterOverridableTargets(targets, info.targetFilteredLocations)
                    // The emitter runs synchronously on subscription, and toList gathers every
                    // section before the configuration is built, so the Maybe emits exactly one
                    // ChooserConfiguration.
                    Flowable
                        .create(
                            FlowableOnSubscribe<ChooserSection> { emitter ->
                                filteredTargets.entries.forEachIndexed { index, entry ->
                                    val location = targets.first { it.id() == entry.key }
                                    // The accessory instance sits one level below the parent, and
                                    // its compatibility pairs the furniture's assembly id with the
                                    // location id.
                                    val instance =
                                        PartInstance(
                                            Optional.absent(),
                                            PartInstance.PartLocation(parent.level() + 1, parent.idAsParent(), listOf(entry.value)),
                                            PartInstance.PartCompatibility(assemblyId, entry.key),
                                        )
                                    emitter.onNext(
                                        ChooserSection.createForLocation(index, configuration, info, instance, location),
                                    )
                                }
                                emitter.onComplete()
                            },
                            BackpressureStrategy.BUFFER,
                        ).toList()
                        .map { chooserSections ->
                            ChooserConfiguration.create(ConfigurationType.ACCESSORIES, info, chooserSections)
                        }.toMaybe()
                }

                else -> throw IllegalArgumentException("Unsuported target type : ${info.target}")
            }
        } else {
            // Legacy system
            val locationData =
                info
                    .targetOldConfigData
                    .mapIndexed { i, pair ->
                        ChooserSection(
                            i,
                            mutableListOf(
                                PartInstance.oldAccessorySystemPartial(
                                    PartInstance.PartLocation(
                                        info.targetLevel + 1,
                                        info.targetInstanceId,
                                        PartInstance.PartTarget.fromAsList(info.incrementalAnchorId, pair.first),
                                    ),
                                ),
                            ),
                            pair.second,
                            Optional.absent(),
                            false,
                            false,
                            false,
                        )
                    }.toMutableList()
            // The legacy branch needs no assembly id and wraps the sections directly in an already
            // completed Maybe.
            Maybe.just(
                ChooserConfiguration.create(
                    ConfigurationType.ACCESSORIES,
                    info,
                    locationData,
                ),
            )
        }

    /**
     * Records the choice for analytics, prepares the configuration according to the item kind,
     * then asks the controller to load the item into the configuration's instance together with
     * the associated target ids and instances.
     */
    override fun loadItem(
        item: PartChooserItem,
        locations: List<ChooserSection>,
        configuration: Configuration,
        applyEverywhere: Boolean?,
    ) {
        controllerOp {
            // Shade and theme items keep this empty pair, so only accessories pass targets and
            // instances to the controller.
            var associatedData: Pair<List<Long>, List<PartInstance>> = Pair(emptyList(), emptyList())
            val furniture = configuration.furniture()
            // The choice is recorded before the type checks, so an unsupported item is still
            // reported before the exception below.
            Analytics.itemChoosed(furniture, item)
            when (item.type()) {
                PartChooserItem.PartChooserItemType.PART_ITEM ->
                    when (item.part().partType()) {
                        // For accessories the pair holds the target ids to update and the
                        // instances to keep, as computed from the given sections.
                        ModelType.accessory -> associatedData = beforeNewAccessoryLoading(locations, item, configuration)
                        // A shade is applied to the configuration's theme instance before the
                        // controller loads it.
                        ModelType.shade -> beforeNewShadeLoading(item, configuration)
                        else -> throw IllegalArgumentException("Unsupported part type ${item.part().partType()}")
                    }
                // Theme items need no preparation before loading.
                PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                }
                else -> throw IllegalArgumentException("Unsupported item type ${item.type()}")
            }
            // Calls the receiver's five-argument loadItem, which takes the configuration's
            // instance id rather than the configuration itself.
            this.loadItem(configuration.instanceId(), item, associatedData.first, associatedData.second, applyEverywhere)
        }
    }

    /**
     * Loads the same item into each configuration in list order, each through its own
     * controllerOp; an empty list does nothing.
     */
    override fun loadItem(
        item: PartChooserItem,
        locations: List<ChooserSection>,
        configurations: List<Configuration>,
        applyEverywhere: Boolean?,
    ) {
        configurations.forEach { configuration ->
            loadItem(item, locations, configuration, applyEverywhere)
        }
    }

    /**
     * Delegates to the receiver's unloadItem, which takes no argument, so the given item is not
     * passed on.
     */
    override fun unloadItem(item: PartChooserItem) {
        controllerOp {
            unloadItem()
        }
    }

    /**
     * Themes apply to the whole configuration, so the chooser gets a single empty section instead
     * of one per location.
     */
    override fun configurationForThemes(partLoadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration> =
        Maybe.just(
            ChooserConfiguration.create(
                ConfigurationType.THEMES,
                partLoadingInfo,
                listOf(ChooserSection.createEmpty()),
            ),
        )

    private fun beforeNewShadeLoading(
        shadeItem: PartChooserItem,
        configuration: Configuration,
    ) {
        // Applies the shade to the theme instance directly, before the controller's own loading
        // step.
        configuration.themeInstance().applyPart(shadeItem.part())
    }

    /**
     * For every instance in every section that differs from the item part's relationship,
     * optionally clears the accessory target and collects its target id and the instance. For
     * example, two sections with one such instance each give updates [t1, t2] and keeps [p1, p2];
     * equal target ids are not merged.
     */
    private fun beforeNewAccessoryLoading(
        locations: List<ChooserSection>,
        accessoryItem: PartChooserItem,
        configuration: Configuration,
    ): Pair<List<Long>, List<PartInstance>> {
        // The boolean returned by applyPart decides whether each collected target is cleared of
        // accessories before the new one loads.
        val shouldClear = configuration.assemblyThemeInstance().applyPart(accessoryItem.part())
        val updates = mutableListOf<Long>()
        val keeps = mutableListOf<PartInstance>()
        locations.forEach { c: ChooserSection ->
            c.instances.forEach { p: PartInstance ->
                if (accessoryItem.part().relationship() != p) {
                    if (shouldClear) {
                        configuration
                            .assemblyThemeInstance()
                            .clearTarget(
                                Modifiable.ModifiableType.ACCESSORIES,
                                p,
                            )
                    }
                    // In the new system this target id is the location id that
                    // configurationForAccessories put into the instance's compatibility.
                    updates.add(p.compatibility().targetId)
                    keeps.add(p)
                }
            }
        }
        return Pair(updates, keeps)
    }

    /**
     * Yields one section per filtered zone of an ACCESSORY or STRUCTURE target, and no
     * configuration at all when the furniture has no dressing id. Any other target throws.
     */
    override fun configurationForShades(
        info: PartLoadingInfo,
        configuration: Configuration,
    ): Maybe<ChooserConfiguration> =
        if (configuration
                .furniture()
                .dressingId
                .isPresent
        ) {
            val dressingId = configuration.furniture().dressingId.get()
            when (info.target) {
                Target.ACCESSORY, Target.STRUCTURE -> {
                    // The compatibility filter only applies in SHADE picking mode; in any other
                    // mode an empty array is spread, so no locations are passed for filtering.
                    val targetsToUse =
                        if (info.mode == PickingProcessor.Action.SHADE) {
                            info.targetFilteredLocationsForCompatibility.toTypedArray()
                        } else {
                            arrayOf()
                        }
                    // As with accessories, the target object must be a Modifiable for these
                    // targets, or the cast throws.
                    val parent = info.targetObject as Modifiable
                    val targets = mutableListOf<Zone>()
                    targets.addAll(
                        parent.overridableTargets<Zone>(
                            Modifiable.ModifiableType.SHADES,
                            *targetsToUse,
                        ),
                    )
                    // Maps a zone id to the target placed in the instance; here entry.value is
                    // passed as the PartLocation target as it is, not wrapped in a list.
                    val filteredTargets = Zone.filterOverridableTargets(targets, info.targetFilteredLocations)
                    val parentLocation = parent.parentLocation()
                    // The guidance text comes from the parent's location, which is cast to
                    // AssemblyLocation; it stays null when the parent has no location or the
                    // location gives none.
                    val guidances =
                        if (parentLocation.isPresent) {
                            (parentLocation.get() as AssemblyLocation).zonesGuidance().orNull() as String?
                        } else {
                            null
                        }
                    Flowable
                        .create(
                            FlowableOnSubscribe<ChooserSection> { emitter ->
                                filteredTargets.entries.forEachIndexed { index, entry ->
                                    val zone = targets.first { it.id() == entry.key }
                                    val instance =
                                        PartInstance(
                                            Optional.absent(),
                                            PartInstance.PartLocation(parent.level(), parent.idAsParent(), entry.value),
                                            PartInstance.PartCompatibility(dressingId, entry.key),
                                        )
                                    emitter.onNext(
                                        ChooserSection.createForZone(index, configuration, info, instance, zone),
                                    )
                                }
                                emitter.onComplete()
                            },
                            BackpressureStrategy.BUFFER,
                        ).toList()
                        .map { chooserSections ->
                            ChooserConfiguration.create(ConfigurationType.SHADES, info, chooserSections, guidances)
                        }.toMaybe()
                }

                else -> throw IllegalArgumentException("Cannot load shades for the given target : ${info.target}")
            }
        } else {
            // Without a dressing there are no shades to offer, so the Maybe completes without
            // emitting a value.
            Maybe.empty()
        }

    /**
     * Pairs each section with the single accessory category built by categoriesOf and converts the
     * pairs. Accessories get no search fields, so the search provider returns an empty list.
     */
    override fun itemsAsAccessories(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
    ): Single<ChooserResults> {
        // Both inputs of the zip below are built from this one shared flowable of sections.
        val sectionObservable =
            Flowable
                .fromIterable(chooserConfiguration.sections)
                .share()
        // concatMap keeps the section order, so the zip pairs the i-th section with the categories
        // computed for that same section.
        val filteredItems =
            sectionObservable
                .zipWith(
                    sectionObservable.concatMap { section: ChooserSection ->
                        DataLayer
                            .accessories()
                            .categoriesOf(configuration, section)
                            .toFlowable()
                    },
                    BiFunction<ChooserSection, List<ChooserCategoryData>, ItemToConvert> { section, categories ->
                        ItemToConvert().apply {
                            this.section = section
                            this.categories.addAll(categories)
                        }
                    },
                ).toList()
                .flatMapPublisher { result: List<ItemToConvert> ->
                    Flowable.fromIterable(result)
                }
        // The accessory chooser has no search fields, whatever the instances are.
        return convertItems(chooserConfiguration, filteredItems) { mutableListOf() }
    }

    /**
     * Builds one category tree of shades per section the search matches and converts the result,
     * attaching the search output to it. Fails with an IllegalStateException when controllerOp
     * yields null.
     */
    override fun itemsAsShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        surfaceToFill: Optional<BigDecimal>,
        isSearchEnabled: Boolean,
    ): Single<ChooserResults> =
        controllerOp {
            // With search disabled an empty output is used, and it is also what gets attached to
            // the results.
            val shadeOutput =
                if (isSearchEnabled) {
                    stateManager.getShadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
                } else {
                    ShadeSearch.ShadeSearchOutput.empty()
                }
            // Only sections whose number the search output accepts are offered; the shared
            // flowable feeds both the category sets and the zip below.
            val locationDataObservable =
                Flowable
                    .fromIterable(chooserConfiguration.sections)
                    .filter { section: ChooserSection -> shadeOutput.matchesSection(section.sectionNumber.toLong()) }
                    .share()
            val sets =
                locationDataObservable.concatMap { section: ChooserSection ->
                    // Builds the category tree of the shades found for this section
                    val allCategories = LinkedHashMap<Long, ChooserCategoryData>()
                    val leafCategories = LinkedHashMap<Long, ChooserCategoryData>()
                    val topCategories = LinkedHashMap<Long, ChooserCategoryData>()
                    // Shades are fetched per instance of the section, and the same shade may
                    // appear more than once.
                    val shades = shadeOutput.shadesOf(configuration, section)
                    shadeCategoriesOf(shades).forEach { shadeCategory: ShadeCategory ->
                        processCategory(shadeCategory, false, allCategories, leafCategories, topCategories)
                    }
                    // Each leaf category lists the shades of the section filed under it
                    shades.forEach { shade ->
                        shade.shadeCategories().forEach { leafCategories[it.id()]?.addItem(PartChooserItem(section.sectionNumber, shade)) }
                    }
                    // Only the top categories are emitted, as a single list per section; their
                    // subtrees hold the rest of the categories.
                    Flowable.just(filterShades(topCategories).toList())
                }
            // Sections without categories are kept for room configurations or when
            // HIDE_THEME_WITHOUT_PRICE is off. For example, a non-room configuration with the flag
            // on drops every section that found no shade.
            val fullMode =
                configuration.isRoom ||
                    !ServiceLocator
                        .apiComponent()
                        .booleanPreference(
                            ConfiguratorSettings.FeatureFlag.HIDE_THEME_WITHOUT_PRICE,
                        )
            // Pairs each matching section with the category list built for it, in the same order.
            val chooserItemsSource =
                locationDataObservable
                    .zipWith(
                        sets,
                        BiFunction<ChooserSection, List<ChooserCategoryData>, ItemToConvert> { section, categories ->
                            ItemToConvert().apply {
                                this.section = section
                                this.categories.addAll(categories)
                            }
                        },
                    ).toList()
                    .flatMapPublisher { items: List<ItemToConvert> ->
                        Flowable.fromIterable(items.filter { fullMode || it.categories.isNotEmpty() })
                    }

            // The search fields are built from the compatibility target ids of the kept sections'
            // instances, which are passed in the shadeIds parameter.
            convertItems(chooserConfiguration, chooserItemsSource) { partInstances ->
                searchItemsForShades(
                    configuration,
                    chooserConfiguration.partLoadingInfo,
                    partInstances.map { it.compatibility().targetId }.toSet(),
                )
            }.map { results ->
                results.apply { shadeSearchOutput = shadeOutput }
            }
        } ?: Single.error(IllegalStateException("No controller available"))

    /**
     * Collapses a section's category list in place to a single head category and shortens
     * single-child chains below it. convertItems calls it on each item before reading the first
     * entry.
     */
    internal fun cleanCategoryTree(
        categories: MutableList<ChooserCategoryData>,
        isTreeHead: Boolean = true,
    ) {
        // At the head level the list is collapsed to a single head category. If the only entry is
        // already a top category it becomes the head, otherwise its content is copied into a new
        // node; any other list gets a fresh head wrapping all its entries.
        if (isTreeHead) {
            // This is evaluated in the elvis before categories.clear(), so it copies the entries
            // while they are still in the list. With an empty list it yields a head with no
            // subcategories, so the list is never left empty.
            fun newHeadCategory(): ChooserCategoryData = ChooserCategoryData().apply { subCategories.addAll(categories) }

            val headCategory =
                categories.singleOrNull()?.let {
                    if (it.topCategory) {
                        it
                    } else {
                        // A single category that is not a top category is not used itself; a fresh
                        // node copies its content and becomes the head.
                        ChooserCategoryData().apply { this.copyContentFrom(it) }
                    }
                } ?: newHeadCategory()
            // The list is replaced by the head alone, so the result always holds exactly one
            // category.
            categories.clear()
            categories.add(headCategory)
            // Only the levels below the head are shortened; the head itself is kept.
            if (headCategory.hasSubCategories()) {
                cleanCategoryTree(headCategory.subCategories, false)
            }
        } else {
            categories.forEach { category ->
                if (category.hasSubCategories()) {
                    // Skips the chain of single-child categories
                    var firstChild: ChooserCategoryData? = category.subCategories.singleOrNull()
                    // Walks down while the current child has exactly one child. For A → B → C →
                    // {D, E}, firstChild moves from B to C and stops there, since C has two
                    // children.
                    while (firstChild != null && firstChild.subCategories.size == 1) {
                        firstChild = firstChild.subCategories.first()
                    }
                    // firstChild is null when the category has several children, which are then
                    // kept as they are.
                    if (firstChild != null) {
                        // The category takes over the content of the last node in the chain, so
                        // the single-child levels in between disappear from the tree.
                        category.copyContentFrom(firstChild)
                    }
                    // Checked again after the copy, because the copied content decides whether
                    // there is a next level to shorten.
                    if (category.hasSubCategories()) {
                        cleanCategoryTree(category.subCategories, false)
                    }
                }
            }
        }
    }

    /**
     * Offers the themes of the first selected or single configuration in one section with one
     * category, hiding themes without a price unless in full mode. An empty selection gives empty
     * results, and a null from controllerOp gives an error.
     */
    override fun itemsAsTheme(chooserConfiguration: ChooserConfiguration): Single<ChooserResults> =
        controllerOp {
            val configurations = stateManager.displayedState.selectedsOrSingle()
            if (configurations.isEmpty()) {
                Single.just(ChooserResults(ArrayList<ChooserSectionData>(), ArrayList<SearchItem>()))
            } else {
                // Only the first configuration decides the themes and the full mode, even when
                // several are selected.
                val config = configurations[0]
                val fullMode =
                    config.isRoom ||
                        !ServiceLocator
                            .apiComponent()
                            .booleanPreference(
                                ConfiguratorSettings.FeatureFlag.HIDE_THEME_WITHOUT_PRICE,
                            )
                // The shade search output also filters the themes, and it is attached to the
                // results.
                val shadeOutput = stateManager.getShadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
                val chooserItemsSource =
                    DataLayer.instance
                        .dressingThemeData()
                        .getThemes(config, shadeOutput)
                        .map { theme: Theme -> PartChooserItem(0, theme) }
                        .filter { item: PartChooserItem -> fullMode || item.theme().price.isPresent }
                        .toList()
                        .toFlowable()
                        .map { items: List<PartChooserItem> ->
                            ItemToConvert().apply {
                                section = ChooserSection.createEmpty()
                                // All themes go into one unnamed category, so cleanCategoryTree
                                // turns it into the head of the section.
                                categories.add(ChooserCategoryData().apply { this.items.addAll(items) })
                            }
                        }
                // Theme search fields are built with an empty id set.
                convertItems(chooserConfiguration, chooserItemsSource) {
                    searchItemsForShades(config, chooserConfiguration.partLoadingInfo, emptySet())
                }.map { results ->
                    results.apply { shadeSearchOutput = shadeOutput }
                }
            }
        } ?: Single.error(IllegalStateException("Controller not available"))

    /**
     * Returns the chooser item of the theme shared by all selected configurations, or nothing when
     * they differ, when none is selected or when no theme is set.
     */
    override fun selectedThemes(chooserSections: List<ChooserSectionData>): List<PartChooserItem> =
        ArrayList<PartChooserItem>().also { selectedItems: MutableList<PartChooserItem> ->
            controllerOp {
                val configurations = stateManager.displayedState.selectedsOrSingle()
                val sectionsData = sectionsDataByNumber(chooserSections)
                // Theme shared by all configurations, absent if they differ
                var selectedTheme: Optional<Theme> = Optional.absent()
                if (configurations.isNotEmpty()) {
                    for (index in configurations.indices) {
                        val configuration = configurations[index]
                        if (index == 0) {
                            // The first configuration's theme becomes the reference; each later
                            // one must match it through Optional equality.
                            selectedTheme = configuration.themeInstance().theme()
                        } else if (selectedTheme != configuration.themeInstance().theme()) {
                            // A single differing theme clears the selection and ends the scan.
                            selectedTheme = Optional.absent()
                            break
                        }
                    }
                }
                if (selectedTheme.isPresent) {
                    // Theme section data is filed under key 0, either because it has no section or
                    // because its section number is 0.
                    val sectionData = sectionsData[0]
                    if (sectionData == null) {
                        // Without matching section data a fresh item in section 0 is returned, so
                        // the caller still gets the theme.
                        selectedItems.add(PartChooserItem(0, selectedTheme.get()))
                    } else {
                        // Otherwise the item is taken from the displayed list, so the caller gets
                        // the same instance that the list shows.
                        selectedItems.addAll(findSelectedItem(sectionData, selectedTheme.get().id()))
                    }
                }
            }
        }

    /**
     * Turns each section's categories into one ChooserSectionData whose content is the cleaned
     * head category, collects the instances of every section for the search provider, then sets
     * each section's default root category.
     */
    private fun convertItems(
        chooserConfiguration: ChooserConfiguration,
        filteredItems: Flowable<ItemToConvert>,
        searchProvider: (List<PartInstance>) -> MutableList<SearchItem>,
    ): Single<ChooserResults> =
        filteredItems.toList().map { items: List<ItemToConvert> ->
            val sections = ArrayList<ChooserSectionData>()
            val partInstances = ArrayList<PartInstance>()
            items.forEach { item ->
                cleanCategoryTree(item.categories)
                // first() is safe because cleanCategoryTree always leaves exactly one category in
                // the list.
                sections.add(ChooserSectionData(chooserConfiguration, item.section, item.categories.first()))
                // Sections left null contribute no instances to the search provider.
                item.section?.let { partInstances.addAll(it.instances) }
            }
            // Runs after every section is built, since it sets rootCategory on the finished list.
            updateDefaultShadeCategoryOfSections(chooserConfiguration, sections)
            ChooserResults(sections, searchProvider(partInstances))
        }

    /**
     * For every instance of every section, looks up the shade placed at that location and returns
     * its item from the displayed section data, or a fresh item when that section is not
     * displayed. Several instances can each add an item.
     */
    override fun selectedShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>,
    ): MutableList<PartChooserItem> =
        ArrayList<PartChooserItem>().also { selectedItems: MutableList<PartChooserItem> ->
            controllerOp {
                val sectionsData = sectionsDataByNumber(chooserSections)
                for (c in chooserConfiguration.sections) {
                    for (p in c.instances) {
                        val part = stateManager.findPartAtLocation(configuration.instanceId(), p, ModelType.shade, true)
                        if (part.isPresent) {
                            val sectionData = sectionsData[c.sectionNumber]
                            if (sectionData == null) {
                                selectedItems.add(PartChooserItem(c.sectionNumber, part.get()))
                                // Skips the lookup in the displayed list, since this section has
                                // no displayed data to match against.
                                continue
                            }
                            selectedItems.addAll(findSelectedItem(sectionData, part.get().id()))
                        }
                    }
                }
            }
        }

    /**
     * Returns the items of the first accessory found at any instance of the sections; later
     * instances and sections are not checked.
     */
    override fun selectedAccessories(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>,
    ): List<PartChooserItem> =
        ArrayList<PartChooserItem>().also { selectedItems: MutableList<PartChooserItem> ->
            controllerOp {
                val sectionsData = sectionsDataByNumber(chooserSections)
                var accessory: Optional<BasePart<*>> = Optional.absent()
                // Stops at the first accessory found
                for (c in chooserConfiguration.sections) {
                    for (p in c.instances) {
                        accessory = stateManager.findPartAtLocation(configuration.instanceId(), p, ModelType.accessory, true)
                        if (!accessory.isPresent) {
                            continue
                        }
                        val sectionData = sectionsData[c.sectionNumber]
                        if (sectionData == null) {
                            selectedItems.add(PartChooserItem(c.sectionNumber, accessory.get()))
                        } else {
                            selectedItems.addAll(findSelectedItem(sectionData, accessory.get().id()))
                        }
                        // Leaves the instance loop once an accessory is found; the check below
                        // then leaves the section loop as well.
                        break
                    }
                    if (accessory.isPresent) {
                        break
                    }
                }
            }
        }

    /**
     * Delegates to the extension searchItems of the state manager's shade search; the list stays
     * empty when the block does not run.
     */
    fun searchItemsForShades(
        configuration: Configuration,
        partLoadingInfo: PartLoadingInfo,
        shadeIds: Set<Long>,
    ): MutableList<SearchItem> {
        val searchItems = ArrayList<SearchItem>()
        controllerOp {
            searchItems.addAll(
                stateManager
                    .getShadeSearch(partLoadingInfo)
                    .searchItems(configuration, shadeIds),
            )
        }
        return searchItems
    }

    /**
     * Counts the distinct shades the current search finds across the matching sections, and gives
     * 0 when controllerOp yields null.
     */
    override fun itemCountAsShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
    ): Single<Long> =
        controllerOp {
            DataLayer
                .shades()
                .count(configuration, chooserConfiguration.sections, stateManager.getShadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput())
        } ?: Single.just(0L)

    /**
     * Counts the themes of the first selected or single configuration with the current shade
     * search. The count is taken directly from getThemes, and an empty selection gives 0.
     */
    override fun itemCountAsThemes(chooserConfiguration: ChooserConfiguration): Single<Long> =
        controllerOp {
            val configuration = stateManager.displayedState.selectedsOrSingle().firstOrNull()
            if (configuration == null) {
                Single.just(0L)
            } else {
                DataLayer.instance
                    .dressingThemeData()
                    .getThemes(configuration, stateManager.getShadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput())
                    .count()
            }
        } ?: Single.error(IllegalStateException("Controller not available"))

    /**
     * Returns the node for a category, creating it and, recursively, its missing ancestors, and
     * links each new node under its parent. For leaf C under root P, a first call stores C and P
     * in allCategories, C in leafCategories and P in topCategories, with C as P's subcategory.
     */
    private fun processCategory(
        shadeCategory: ShadeCategory,
        isParent: Boolean,
        allCategories: MutableMap<Long, ChooserCategoryData>,
        leafCategories: MutableMap<Long, ChooserCategoryData>,
        topCategories: MutableMap<Long, ChooserCategoryData>,
    ): ChooserCategoryData {
        // An existing node is returned without being linked again, so each node is added to its
        // parent only once. A category first met as a parent still becomes a leaf when it is later
        // reached directly.
        allCategories[shadeCategory.id()]?.let {
            if (!isParent) {
                leafCategories[shadeCategory.id()] = it
            }
            return it
        }
        val category = ChooserCategoryData(shadeCategory)
        allCategories[shadeCategory.id()] = category
        if (!isParent) {
            leafCategories[shadeCategory.id()] = category
        }
        if (shadeCategory.parent().isPresent) {
            processCategory(shadeCategory.parent().get(), true, allCategories, leafCategories, topCategories)
                .addSubCategory(category)
        } else {
            // A category without a parent is a root of the tree and is listed among the top
            // categories.
            topCategories[shadeCategory.id()] = category
        }
        return category
    }

    /**
     * Returns the top categories in insertion order, or an empty list when controllerOp yields
     * null; in non-full mode that empty list drops the section.
     */
    private fun filterShades(input: MutableMap<Long, ChooserCategoryData>): Collection<ChooserCategoryData> =
        controllerOp {
            input.values.toList()
        } ?: emptyList()

    /**
     * Returns the nodes of the section's content that hold the selected shades of this section,
     * including their ancestor categories. An absent section, a missing configuration instance id
     * or no configuration gives an empty list.
     */
    override fun selectedShadeCategories(
        precomputedSelectedShades: Optional<List<PartChooserItem>>,
        section: ChooserSectionData,
    ): List<ChooserCategoryData> {
        if (!section.section.isPresent) {
            return emptyList()
        }
        val chooserSection = section.section.get()
        val categoriesResults = mutableListOf<ChooserCategoryData>()
        val selectedShades: List<PartChooserItem> =
            if (precomputedSelectedShades.isPresent) {
                precomputedSelectedShades.get()
            } else {
                val configInstanceId = section.chooserConfiguration.partLoadingInfo.configurationInstanceId
                if (configInstanceId.isEmpty()) {
                    return emptyList()
                }
                val configuration =
                    controllerOp {
                        // Uses only the first configuration instance id of the loading info.
                        stateManager.displayedState.configurationWithInstanceId(configInstanceId.first()).orNull()
                    } ?: return emptyList()
                selectedShades(
                    section.chooserConfiguration,
                    configuration,
                    listOf(section),
                )
            }
        val shadesFromSection =
            selectedShades.filterTo(mutableListOf()) {
                // Only shades of this section are used, since the precomputed list may cover other
                // sections.
                it.sectionNumber() == chooserSection.sectionNumber.toLong()
            }
        // With parents included, a shade in C under P gives the ids C and P, so both nodes are
        // looked up.
        val categoryIdsPerSelectedShades = allCategoriesOf(shadesFromSection, true)
        val selectedShadeCategories = categoryIdsPerSelectedShades[chooserSection.sectionNumber]
        // Ids with no node in the section's content are skipped.
        selectedShadeCategories?.forEach { subCategoryId: Long ->
            section.content
                .findById(subCategoryId)
                ?.let(categoriesResults::add)
        }
        return categoriesResults
    }

    /**
     * Only shade sections are forwarded to the controller; for other chooser types the call does
     * nothing.
     */
    override fun rotateShade(
        sectionData: ChooserSectionData,
        configInstanceId: Long,
        decrement: Boolean,
        applyEverywhere: Boolean?,
    ) {
        // Not supported for non-shade items
        if (sectionData.chooserConfiguration.configurationType != ConfigurationType.SHADES) {
            return
        }
        controllerOp {
            this.rotateShade(sectionData, configInstanceId, decrement, applyEverywhere)
        }
    }

    override fun updateDefaultShadeCategoryOf(section: ChooserSectionData) {
        // Recomputes the default root category of one section using the shared routine.
        updateDefaultShadeCategoryOfSections(section.chooserConfiguration, listOf(section))
    }

    /**
     * The controller's targets are subscribed on the computation scheduler, and so is the error
     * returned when controllerOp yields null.
     */
    override fun configurableTargets(configurationInstanceId: Long): Single<List<ConfigurableTarget<*>>> {
        val rawSingle =
            controllerOp {
                this.configurableTargets(configurationInstanceId)
            } ?: Single.error(IllegalStateException("No controller available"))
        return rawSingle.subscribeOn(Schedulers.computation())
    }

    /**
     * Sets each section header's photo to the photo of the selected part in the same section
     * number, or clears it when no part is selected there.
     */
    override fun fillSectionsWithSelectedPartPhoto(
        configuration: Configuration,
        selectedParts: Collection<PartChooserItem>,
        sections: List<ChooserSectionData>,
    ) {
        val sectionsTopItemsMap = mutableMapOf<Long, FurniturePart>()
        selectedParts.forEach {
            // When two selected items share a section number, the later one wins.
            sectionsTopItemsMap[it.sectionNumber()] = it.part()
        }
        sections.forEach {
            if (it.header.isPresent) {
                val header = it.header.get()
                val photoParent: PhotoableSingle? = sectionsTopItemsMap[header.sectionNumber()]
                // A header with no selected part gets an absent photo, clearing any earlier one.
                header.setPhoto(photoParent?.photo() ?: Optional.absent<Photo>())
            }
        }
    }

    /**
     * Maps each section number to the ordered category ids of its selected shades; non-shade items
     * are ignored, so accessory and theme selections give an empty map. A shade without categories
     * contributes -2.
     */
    private fun allCategoriesOf(
        items: List<PartChooserItem>,
        includeParents: Boolean,
    ): Map<Int, Set<Long>> {
        val categoryIdsPerSelectedShades = mutableMapOf<Int, MutableSet<Long>>()
        items.forEach {
            if (it.type() == PartChooserItem.PartChooserItemType.PART_ITEM &&
                it.part().partType() == ModelType.shade
            ) {
                // Section numbers are Longs on items but Int keys here, matching sectionNumber on
                // ChooserSection.
                val ids =
                    categoryIdsPerSelectedShades.getOrPut(
                        it.sectionNumber().toInt(),
                    ) { linkedSetOf() }
                val shade = it.part() as Shade
                // If the item has no categories
                if (shade.shadeCategories().isEmpty()) {
                    // ID for not set categories
                    ids.add(-2L)
                } else {
                    shade.shadeCategories().forEach { shadeCategory ->
                        ids.add(shadeCategory.id())
                        if (includeParents) {
                            // Walks up to the root, so C under P under R adds C, P and R in that
                            // order.
                            var parent = shadeCategory.parent()
                            while (parent.isPresent) {
                                ids.add(parent.get().id())
                                parent = parent.get().parent()
                            }
                        }
                    }
                }
            }
        }
        return categoryIdsPerSelectedShades
    }

    /**
     * Returns every displayed item whose part or theme id matches, so more than one item can be
     * returned; items with a null type are skipped.
     */
    private fun findSelectedItem(
        sectionData: ChooserSectionData,
        itemId: Long,
    ): MutableList<PartChooserItem> =
        mutableListOf<PartChooserItem>().apply {
            sectionData.items.forEach {
                when (it.type() ?: return@forEach) {
                    PartChooserItem.PartChooserItemType.PART_ITEM -> {
                        if (it.part().id() == itemId) {
                            this.add(it)
                        }
                    }
                    PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                        if (it.theme().id() == itemId) {
                            this.add(it)
                        }
                    }
                    else -> {}
                }
            }
        }

    /**
     * Keys each section data by section number, and data without a section by 0. When keys repeat,
     * the later entry replaces the earlier one.
     */
    private fun sectionsDataByNumber(sections: List<ChooserSectionData>): Map<Int, ChooserSectionData> =
        mutableMapOf<Int, ChooserSectionData>().apply {
            sections.forEach {
                if (it.section.isPresent) {
                    this[it.section.get().sectionNumber] = it
                } else {
                    this[0] = it
                }
            }
        }

    /**
     * When the feature flag is on, sets each section's rootCategory to the first category of its
     * selected items found in the section content. It falls back to the furniture's default shade
     * category when the section has no selection, and uses null when neither is found.
     */
    private fun updateDefaultShadeCategoryOfSections(
        chooserConfiguration: ChooserConfiguration,
        sections: List<ChooserSectionData>,
    ) {
        if (AppSession
                .settings()
                .featureFlags()
                .enableDefaultShadeCategory
        ) {
            var configuration: Optional<Configuration> = Optional.absent()
            val loadingInfo = chooserConfiguration.partLoadingInfo
            // The configuration is fetched from the controller registered in ServiceLocator, not
            // from controllerOp, and is stored through also while the condition is evaluated.
            val sectionToShadeIds =
                if (loadingInfo.configurationInstanceId.isNotEmpty() &&
                    ServiceLocator.get<ConfiguratorControllerImpl>()
                        .stateManager
                        .displayedState
                        .configurationWithInstanceId(loadingInfo.configurationInstanceId[0])
                        .also { configuration = it }
                        .isPresent
                ) {
                    val items =
                        when (chooserConfiguration.configurationType) {
                            // Accessory and theme items are not shades, so allCategoriesOf gives
                            // an empty map for them and those sections fall back to the furniture
                            // default.
                            ConfigurationType.ACCESSORIES ->
                                selectedAccessories(
                                    chooserConfiguration,
                                    configuration.get(),
                                    emptyList(),
                                )
                            // Passing the sections lets the selected shades resolve to the
                            // displayed items.
                            ConfigurationType.SHADES ->
                                selectedShades(
                                    chooserConfiguration,
                                    configuration.get(),
                                    sections,
                                )
                            ConfigurationType.THEMES ->
                                selectedThemes(emptyList())
                            else ->
                                throw IllegalArgumentException(
                                    "Unsupported configuration type : ${chooserConfiguration.configurationType}",
                                )
                        }
                    // Parents are left out, so only the shades' own categories can become the
                    // default.
                    allCategoriesOf(items, false)
                } else {
                    null
                }
            sections.forEach { c: ChooserSectionData ->
                var defaultCategory: ChooserCategoryData? = null
                if (c.section.isPresent) {
                    var categoryIds: Set<Long>? =
                        sectionToShadeIds?.get(c.section.get().sectionNumber)
                    // A section with no selected shade falls back to the furniture's default shade
                    // category id when one is set.
                    if (categoryIds == null && configuration.isPresent) {
                        val optional =
                            configuration
                                .get()
                                .furniture()
                                .defaultShadeCategoryId()
                        if (optional.isPresent) {
                            categoryIds = setOf(configuration.get().furniture().defaultShadeCategoryId().get())
                        }
                    }
                    if (categoryIds != null) {
                        // The ids are tried in insertion order; the first one present in the
                        // content wins.
                        for (id in categoryIds) {
                            defaultCategory = c.content.findById(id)
                            if (defaultCategory != null) {
                                break
                            }
                        }
                    }
                }
                // Assigned even when null, so an earlier root category is cleared.
                c.rootCategory = defaultCategory
            }
        }
    }

    /**
     * The accessories offered by a section, in one category: for each instance of the section, the
     * accessories compatible with its location, each accessory once, in the order found.
     */
    private fun AccessoryParts.categoriesOf(
        configuration: Configuration,
        section: ChooserSection,
    ): Single<List<ChooserCategoryData>> =
        Single.fromCallable {
            // Keyed by id so an accessory found for several instances is listed once, keeping
            // first-seen order. For example, instances finding [a, b] and [b, c] give a, b, c.
            val accessories = LinkedHashMap<Long, Accessory>()
            section.instances.forEach { instance ->
                findCompatible(configuration, instance.location(), instance.compatibility(), FillScope.ALL)
                    .forEach { accessory -> accessories.getOrPut(accessory.id()) { accessory } }
            }
            listOf(
                ChooserCategoryData().apply {
                    accessories.values.forEach { addItem(PartChooserItem(section.sectionNumber, it)) }
                },
            )
        }

    /** The shade categories of the shades, each category once. */
    private fun shadeCategoriesOf(shades: List<Shade>): Collection<ShadeCategory> {
        // Keeps the first occurrence of each category id, in the order the shades list them.
        val categories = LinkedHashMap<Long, ShadeCategory>()
        shades.forEach { shade -> shade.shadeCategories().forEach { categories.getOrPut(it.id()) { it } } }
        return categories.values
    }

    /** The shades this search finds for the instances of the section, with their categories. */
    private fun ShadeSearch.ShadeSearchOutput.shadesOf(
        configuration: Configuration,
        section: ChooserSection,
    ): List<Shade> {
        // Results of all instances are concatenated, and duplicates across instances are kept.
        val shades = ArrayList<Shade>()
        section.instances.forEach { instance ->
            shades.addAll(DataLayer.shades().getShadesNow(configuration, this, instance, Optional.absent(), FillScope.ALL))
        }
        return shades
    }

    /**
     * The number of distinct shades the search finds for the instances of the sections it matches.
     */
    private fun ShadeData.count(
        configuration: Configuration,
        sections: List<ChooserSection>,
        search: ShadeSearch.ShadeSearchOutput,
    ): Single<Long> =
        Single
            .fromCallable {
                // The set merges ids found by several instances and sections. For example, {1, 2}
                // and {2, 3} count as 3.
                val shadeIds = HashSet<Long>()
                sections.filter { search.matchesSection(it.sectionNumber.toLong()) }.forEach { section ->
                    section.instances.forEach { instance ->
                        shadeProvider
                            .searchShades(
                                target = configuration,
                                instance = instance,
                                search = search,
                                mode = ShadeProvider.ShadeRequestType.IDS_ONLY,
                                sorting = configuration.requireCatalog().sorting().shades,
                            ).use { ids -> while (ids.moveToNext()) shadeIds.add(ids.asLongOrZero(0)) }
                    }
                }
                // The use block above closes each result once its ids have been read.
                shadeIds.size.toLong()
            }.subscribeOn(Schedulers.computation())

    /**
     * The search fields of the shade chooser: the text field first, then one field per tag group
     * of the catalog's tags linked to the given shades (all its tags when none is given): a
     * choice list for the tags named "group/value", a switch for each other tag. Each field's
     * position is the tag group the adapter files its selection under, and the field shows the
     * selection this search holds.
     */
    private fun ShadeSearch.searchItems(
        configuration: Configuration,
        shadeIds: Set<Long>,
    ): List<SearchItem> {
        // The catalog also builds the choice lists.
        val catalog = configuration.requireCatalog()
        val items = ArrayList<SearchItem>()
        // Counts the positions handed out. For example, a text field, two plain tags and groups of
        // three and two choices give positions 0, 1 and 2, then 3 and 8, with the next free
        // position at 12.
        var position = 0
        items.add(
            SearchItemString(Model.instance().text(Strings.SEARCH_STRING_LABEL), position++).apply {
                setValue(currentSearchString())
            },
        )
        val groups = LinkedHashMap<String, MutableList<ServerTag>>()
        // Tags repeated in the cache result appear once.
        val tags = DataManager.getTagCache().getTagsOfCatalog(catalog, shadeIds).distinctBy { it.id() }
        tags.forEach { tag ->
            if (tag.isCategorized) {
                groups.getOrPut(tag.categoryOrName()) { ArrayList() }.add(tag)
            } else {
                // Each plain tag takes one position and restores the selection stored under that
                // position.
                items.add(SearchItemBasic(tag, position).apply { loadSelection(selectedTagIdsForGroup(position.toLong())) })
                position++
            }
        }
        groups.forEach { (label, choices) ->
            val item = SearchItemMultiple(catalog, Model.instance().text(Strings.SEARCH_ITEM_ALL), label, position)
            item.addChoices(choices)
            item.loadSelection(selectedTagIdsForGroup(position.toLong()))
            items.add(item)
            // The item's default choice and its choices take the positions that follow it.
            position += choices.size + 2
        }
        return items
    }

    /**
     * Pairs a section with the category list built for it until convertItems collapses the list to
     * one head and wraps it in ChooserSectionData; the section stays null unless set.
     */
    class ItemToConvert {
        var section: ChooserSection? = null
        val categories: MutableList<ChooserCategoryData> = ArrayList()
    }
}
