package app.catalog.categories

import app.selection.PickingProcessor
import app.util.CommonUtils
import app.util.Pair2
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.Serializable
import java.math.BigDecimal

interface ConfiguratorHelper : ConfiguratorHelperPreload {

    /** An already selected item was picked again. */
    fun onItemReSelected(item: PartChooserItem)

    /** Applies [item] at [locations] of [configuration] (everywhere it fits when [applyEverywhere]). */
    fun loadItem(item: PartChooserItem, locations: List<ChooserSection>, configuration: Configuration, applyEverywhere: Boolean?)

    fun loadItem(item: PartChooserItem, locations: List<ChooserSection>, configurations: List<Configuration>, applyEverywhere: Boolean?)

    fun unloadItem(item: PartChooserItem)

    /** The chooser's name for [loadItem]: applies a newly chosen [item] at [locations] of [configurations]. */
    fun selectItem(item: PartChooserItem, locations: List<ChooserSection>, configurations: List<Configuration>, applyEverywhere: Boolean?) =
        loadItem(item, locations, configurations, applyEverywhere)

    /** The chooser's name for [onItemReSelected]. */
    fun reselectItem(item: PartChooserItem) = onItemReSelected(item)

    /** The chooser's name for [unloadItem]: takes an accessory off. */
    fun removeItem(item: PartChooserItem) = unloadItem(item)

    /** The accessory chooser for [info] on [configuration]; empty when there is none. */
    fun configurationForAccessories(info: PartLoadingInfo, configuration: Configuration): Maybe<ChooserConfiguration>

    fun configurationForShades(info: PartLoadingInfo, configuration: Configuration): Maybe<ChooserConfiguration>

    fun configurationForThemes(partLoadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration>

    /** The parts offered by a chooser. */
    fun itemsAsAccessories(chooserConfiguration: ChooserConfiguration, configuration: Configuration): Single<ChooserResults>

    fun itemsAsShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        surfaceToFill: Optional<BigDecimal>,
        isSearchEnabled: Boolean
    ): Single<ChooserResults>

    fun itemsAsTheme(chooserConfiguration: ChooserConfiguration): Single<ChooserResults>

    /** The parts of the sections that are selected now. */
    fun selectedThemes(chooserSections: List<ChooserSectionData>): List<PartChooserItem>

    fun selectedShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>
    ): MutableList<PartChooserItem>

    fun selectedAccessories(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>
    ): List<PartChooserItem>

    /** How many parts a chooser offers. */
    fun itemCountAsShades(chooserConfiguration: ChooserConfiguration, configuration: Configuration): Single<Long>

    fun itemCountAsThemes(chooserConfiguration: ChooserConfiguration): Single<Long>

    fun selectedShadeCategories(
        precomputedSelectedShades: Optional<List<PartChooserItem>>,
        section: ChooserSectionData
    ): List<ChooserCategoryData>

    fun rotateShade(sectionData: ChooserSectionData, configInstanceId: Long, decrement: Boolean, applyEverywhere: Boolean?)

    fun updateDefaultShadeCategoryOf(section: ChooserSectionData)

    /** The targets of the configuration instance that can be configured. */
    fun configurableTargets(configurationInstanceId: Long): Single<List<ConfigurableTarget<*>>>

    fun fillSectionsWithSelectedPartPhoto(
        configuration: Configuration,
        selectedParts: Collection<PartChooserItem>,
        sections: List<ChooserSectionData>
    )

    class ChooserConfiguration private constructor(
        val configurationType: ConfigurationType,
        val sections: List<ChooserSection>,
        val guidance: Optional<String>,
        val partLoadingInfo: PartLoadingInfo
    ) : Serializable {
        /** The sections a chosen part goes to. */
        val target: List<ChooserSection>
            get() = sections

        /**
         * Configuration factory.
         */
        companion object {
            fun create(
                configurationType: ConfigurationType,
                partLoadingInfo: PartLoadingInfo,
                sections: List<ChooserSection>,
                guidance: String? = null
            ): ChooserConfiguration {
                val finalGuidance =
                    when {
                        // With several sections, only the passed guidance applies. It is absent
                        // when the argument is null.
                        sections.size > 1 -> Optional.fromNullable<String>(guidance)
                        // With exactly one section, that section's own guidance is used and the
                        // guidance argument is ignored.
                        sections.size == 1 -> sections[0].guidance
                        else -> Optional.absent()
                    }
                return ChooserConfiguration(configurationType, sections, finalGuidance, partLoadingInfo)
            }

            /**
             * Resolves config/section title from the location name of the first
             * section, if any and not blank. Otherwise, ACCESSORIES uses the
             * accessory title, while SHADES and THEMES use the theme title.
             *
             * @param sections the configuration sections
             * @param configurationType the configuration type
             * @return resolved title
             */
            fun resolveTitle(
                sections: List<ChooserSection>,
                configurationType: ConfigurationType
            ): String {
                // The first section's location name wins when it is non-blank. Otherwise the title
                // falls back by configuration type, so an empty section list always gets the type
                // title.
                return sections
                    .firstOrNull()
                    ?.locationName
                    ?.takeIf { it.isNotBlank() }
                    ?: when (configurationType) {
                        ConfigurationType.ACCESSORIES ->
                            Model.instance().text(Strings.PART_CHOOSER_ACCESSORY_TITLE)
                        ConfigurationType.SHADES, ConfigurationType.THEMES ->
                            Model.instance().text(Strings.PART_CHOOSER_THEME_TITLE)
                    }
            }
        }

        /**
         * Name is resolved from part chooser sections.
         */
        val name: String = resolveTitle(sections, configurationType)
    }

    class ChooserSection : Comparable<ChooserSection>, Serializable {
        /**
         * Position of section in configuration.
         */
        val sectionNumber: Int

        /**
         * List of instances shown in this section.
         */
        val instances: List<PartInstance>

        private val targetRotationEnabled: Boolean

        /**
         * Name of location displayed as section header.
         */
        val locationName: String?

        /**
         * Guidance Text for this section.
         */
        val guidance: Optional<String>

        /**
         * Determine if this section supports search or not.
         */
        val searchEnabled: Boolean

        /**
         * Determine if this section supports apply to all sections or not.
         */
        val autoApplyEverywhereEnabled: Boolean

        /**
         * Constructor.
         *
         * @param sectionNumber   position in accessory configuration
         * @param instances       all part instance in section
         * @param locationName    the displayed name
         * @param searchEnabled   define if search is enabled for this section
         * @param autoApplyEverywhereEnabled define if automatic application of selections for
         * all sections is available for this section
         */
        constructor(
            sectionNumber: Int,
            instances: List<PartInstance>,
            locationName: String?,
            guidance: Optional<String>,
            searchEnabled: Boolean,
            autoApplyEverywhereEnabled: Boolean,
            targetRotationEnabled: Boolean
        ) {
            this.sectionNumber = sectionNumber
            this.instances = instances
            this.locationName = locationName
            this.guidance = guidance
            this.searchEnabled = searchEnabled
            this.autoApplyEverywhereEnabled = autoApplyEverywhereEnabled
            this.targetRotationEnabled = targetRotationEnabled
        }

        /**
         * Constructor.
         *
         * @param sectionNumber   number used in header
         * @param configuration   current model configuration
         * @param orgConfigData   part loading info
         * @param partInstance    part instance in current configuration
         * @param baseTarget      target object for this config
         * @param searchEnabled   define if search is enabled for this section
         * @param autoApplyEverywhereEnabled define if automatic application of selections for
         * all sections is available for this section
         */
        private constructor(
            sectionNumber: Int,
            configuration: Configuration,
            orgConfigData: PartLoadingInfo,
            partInstance: PartInstance,
            baseTarget: BaseTarget,
            searchEnabled: Boolean,
            autoApplyEverywhereEnabled: Boolean,
            targetRotationEnabled: Boolean
        ) : this(sectionNumber,
            mutableListOf(partInstance),
            baseTarget.name(configuration, orgConfigData.targetAsAccessory),
            baseTarget.guidance(configuration, orgConfigData.targetAsAccessory),
            searchEnabled,
            autoApplyEverywhereEnabled,
            targetRotationEnabled)

        override fun compareTo(other: ChooserSection): Int {
            // Sections sort by section number first. Ties fall through to location name, then
            // guidance, then the search flag, in that order.
            var result = sectionNumber.compareTo(other.sectionNumber)
            if (result == 0) {
                result = AppUtils.compareNullsFirst(locationName, other.locationName)
            }
            if (result == 0) {
                result = AppUtils.compareNullsFirst(guidance.orNull(), other.guidance.orNull())
            }
            if (result == 0) {
                result = AppUtils.compareNullsFirst(searchEnabled, other.searchEnabled)
            }
            return result
        }

        /**
         * Equality uses only the section number and instances, so sections differing only in name,
         * guidance or flags compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            if (other !is ChooserSection) {
                return false
            }
            val otherSection = other as ChooserSection?
            return if (sectionNumber != otherSection!!.sectionNumber) {
                false
            } else instances == otherSection.instances
        }

        /**
         * The hash combines the same two fields as equals. Keep both in step when adding fields.
         */
        override fun hashCode(): Int {
            var hash = 0
            hash = CommonUtils.hashCombine(hash, sectionNumber)
            hash = CommonUtils.hashCombine(hash, instances)
            return hash
        }

        /**
         * Determine if rotation can be applied from this section chooser directly.
         *
         * @return true when target rotation is enabled for this section.
         */
        fun isTargetRotationEnabled(): Boolean {
            return targetRotationEnabled
        }

        /**
         * Chooser section factory.
         */
        companion object {
            /**
             * Creates an empty default section.
             *
             * @return an empty section
             */
            fun createEmpty(): ChooserSection {
                // The empty section uses number 0, a blank name and no guidance. Its search flag
                // follows the global theme search setting.
                return ChooserSection(
                    0, emptyList(), "",
                    Optional.absent(), ModelConfiguration.enableThemeSearch, false,
                    false
                )
            }

            fun createForLocation(
                sectionNumber: Int,
                configuration: Configuration,
                partLoadingInfo: PartLoadingInfo,
                partInstance: PartInstance,
                assemblyLocation: AssemblyLocation
            ): ChooserSection {
                // Location sections never allow search, apply-everywhere or target rotation.
                return ChooserSection(
                    sectionNumber, configuration, partLoadingInfo, partInstance,
                    assemblyLocation, false, false, false
                )
            }

            fun createForZone(
                sectionNumber: Int,
                configuration: Configuration,
                partLoadingInfo: PartLoadingInfo,
                partInstance: PartInstance,
                zone: Zone
            ): ChooserSection {
                // Search follows the zone's filterable flag. Apply-everywhere needs both the
                // global toggle and the zone flag. Rotation depends on the zone's increment for
                // the current target.
                return ChooserSection(
                    sectionNumber, configuration, partLoadingInfo, partInstance,
                    zone, zone.filterable(),
                    ModelConfiguration.enableApplyEverywhereShadeToggle && zone
                    .autoApplyEverywhere(),
                    zone.hasRotationIncrement(configuration, partLoadingInfo.targetAsAccessory)
                )
            }
        }
    }

    class ChooserSectionData(
        val chooserConfiguration: ChooserConfiguration,
        section: ChooserSection?,
        val content: ChooserCategoryData
    ) : Comparable<ChooserSectionData>, Serializable {
        /**
         * A null section becomes an absent Optional, and comparisons and equality rely on that.
         */
        val section: Optional<ChooserSection> = Optional.fromNullable(section)

        /**
         * The category the section opens on, found from the selected shades; null when none.
         */
        var rootCategory: ChooserCategoryData? = null

        /**
         * Items displayed by the chooser.
         */
        val items: MutableSet<PartChooserItem> = LinkedHashSet()

        /**
         * The flattened and sorted categories of the content.
         */
        val categories: MutableList<ChooserCategoryData>

        /**
         * This records categories whose shade header is already set, so each equal category is
         * headed once.
         */
        private val visitedShadeCategories: MutableList<ChooserCategoryData> = ArrayList()

        /**
         * Header used with parts list when there is more than one section.
         */
        var header: Optional<PartChooserItem>

        /**
         * Constructor.
         *
         * @param chooserConfiguration the chooser configuration
         * @param section              the current section
         * @param content              the content
         */
        init {
            // Flattening must run before sorting. It keeps only leaf categories and sets the
            // results back-reference on every visited node, parents included.
            categories = ArrayList(flattenCategories(content))
            categories.sort()

            // Header only shown when there are several sections
            header = if ((chooserConfiguration.sections.size > 1
                        && this.section.isPresent)
            ) {
                if ((chooserConfiguration.configurationType
                            == ConfigurationType.ACCESSORIES)
                    && ModelConfiguration.hideAccessorySections
                ) {
                    Optional.absent()
                } else {
                    Optional.of(
                        PartChooserItem(
                            this.section.get().sectionNumber,
                            this.section.get().locationName
                        )
                    )
                }
            } else {
                Optional.absent()
            }


            // The index advances for every category in sorted order, not only shade ones. The
            // third category's header is therefore numbered 2.
            var shadeCategoryIndex = 0
            for (category in categories) {
                // Shade categories get their own header
                if ((ModelConfiguration.enableShadeSpringboard
                            && chooserConfiguration.configurationType
                            == ConfigurationType.SHADES)
                ) {
                    // Equal categories (same type, name and shade category) get their header set
                    // only once. Items of a later equal category are still added below but keep
                    // whatever header they had.
                    if (!visitedShadeCategories.contains(category)) {
                        visitedShadeCategories.add(category)

                        val shadeCategory = category.shadeCategory
                        category.categoryHeader =
                            shadeCategory?.let { PartChooserItem(shadeCategoryIndex, it.name()) }
                        val categoryHeader = Optional.fromNullable(category.categoryHeader)
                        // Items get an absent header when the category has no shade category.
                        for (item in category.items) item.setSectionHeader(categoryHeader)
                    }
                } else {
                    for (item in category.items) {
                        item.setSectionHeader(header)
                    }
                }


                // `items` is a LinkedHashSet, so a repeated item keeps its first position and
                // later copies are dropped.
                items.addAll(category.items)
                shadeCategoryIndex++
            }

        }

        /**
         * This recurses to any depth. A category with sub-categories contributes only its leaves,
         * never itself.
         */
        fun flattenCategories(category: ChooserCategoryData): Set<ChooserCategoryData> {
            category.results = this
            val result: MutableSet<ChooserCategoryData> = LinkedHashSet()

            if (category.hasSubCategories()) {
                for (subCategory in category.subCategories) {
                    result.addAll(flattenCategories(subCategory))
                }
            } else {
                result.add(category)
            }

            return result
        }

        override fun compareTo(other: ChooserSectionData): Int {
            // Results order by section, then header, then content.
            var result = CommonUtils.compareOptionals(section, other.section)
            if (result == 0) {
                result = CommonUtils.compareOptionals(header, other.header)
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(content, other.content)
            }
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChooserSectionData) return false

            if (!CommonUtils.equalsNullSafe(section, other.section)) return false
            if (!CommonUtils.equalsNullSafe(header, other.header)) return false
            if (!CommonUtils.equalsNullSafe(content, other.content)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = CommonUtils.hashCombine(0, section)
            result = CommonUtils.hashCombine(result, header)
            result = CommonUtils.hashCombine(result, content)
            return result
        }

        override fun toString(): String {
            return content.nameWithParents
        }
    }

    class ChooserResults(
        val sectionData: List<ChooserSectionData>,
        val searchItems: List<SearchItem>,
    ) : Serializable {
        /**
         * Section selected instance ids.
         */
        var selectedInstanceIds: List<Long> = emptyList()

        /**
         * The shade search the results were filtered with, when search is enabled.
         */
        var shadeSearchOutput: ShadeSearch.ShadeSearchOutput? = null
    }

    class ChooserCategoryData : Serializable, Comparable<ChooserCategoryData> {
        /**
         * Id given at creation.
         */
        private val baseId: Long

        /**
         * Id.
         */
        var id: Long

        /**
         * Whether this is a top category.
         */
        val topCategory: Boolean

        /**
         * Category name.
         */
        val name: String

        /**
         * Category name with parents.
         */
        val nameWithParents: String

        /**
         * Photo path or URL (optional)
         */
        var photoUrl: Optional<String?>

        /**
         * Type
         */
        val type: ChooserCategoryType

        /**
         * The sub categories.
         */
        @JvmField
        var subCategories: MutableList<ChooserCategoryData>

        /**
         * The items.
         */
        @JvmField
        var items: MutableList<PartChooserItem>

        /**
         * An optional header for this category's items.
         */
        var categoryHeader: PartChooserItem? = null

        var results: ChooserSectionData? = null

        var shadeCategory: ShadeCategory? = null

        /**
         * Constructor.
         */
        constructor() : this(ChooserCategoryType.DEFAULT, -1L, true, "", "", Optional.absent())

        /**
         * Constructor.
         *
         * @param type the category type
         * @param id   the Id
         * @param name   the name
         */
        private constructor(
            type: ChooserCategoryType,
            id: Long,
            topCategory: Boolean,
            name: String,
            nameWithParents: String,
            photo: Optional<Photo>
        ) {
            this.type = type
            this.baseId = id
            this.id = id
            this.topCategory = topCategory
            this.name = name
            this.nameWithParents = nameWithParents
            // `photoUrl` is absent when there is no photo. Otherwise it holds the file path or URL
            // resolved through the model's files.
            this.photoUrl = com.google.common.base.Optional.fromNullable(
                when (photo.isPresent) {
                    true -> Model.files().filePathOrUrl(photo.get().asDocument())
                    false -> null
                }
            )
            this.subCategories = ArrayList()
            this.items = ArrayList()
        }

        /**
         * Constructor.
         *
         * @param shadeCategory the shade category
         */
        constructor(shadeCategory: ShadeCategory) : this(
            ChooserCategoryType.SHADE,
            shadeCategory.id(),
            false,
            shadeCategory.name(),
            shadeCategory.nameWithParents(),
            shadeCategory.photo()
        ) {
            this.shadeCategory = shadeCategory
        }

        /**
         * Indicates whether this category has subCategories or not.
         *
         * @return true if category has subcategories
         */
        fun hasSubCategories(): Boolean {
            return !subCategories.isEmpty()
        }

        /**
         * Adds a sub category.
         *
         * @param category the sub category
         */
        fun addSubCategory(category: ChooserCategoryData) {
            // This only logs, and the sub-category is still added. Mixing items and sub-categories
            // is not prevented.
            if (!items.isEmpty()) {
                System.err.println("Cannot add sub-category to part chooser category : this category already contains child items")
            }

            subCategories.add(category)
        }

        /**
         * Adds an item part.
         *
         * @param item the part chooser item
         */
        fun addItem(item: PartChooserItem) {
            // This only logs, and the item is still added even when sub-categories exist.
            if (!subCategories.isEmpty()) {
                System.err.println("Cannot add child item to part chooser category : this category already contains sub-categories")
            }

            items.add(item)
        }

        /**
         * Find sub categories by Id.
         *
         * @return the category designed by id or null
         */
        fun findById(id: Long): ChooserCategoryData? {
            // The search is depth-first and checks this category before its children. The first
            // match wins, so duplicate ids below are never reached.
            if (this.id == id) {
                return this
            }

            for (category in subCategories) {
                val child = category.findById(id)

                if (child != null) {
                    return child
                }
            }

            return null
        }

        /**
         * Copies less constant parts content from another category.
         *
         * @param data the source category
         */
        fun copyContentFrom(data: ChooserCategoryData) {
            // These assignments share the source's lists rather than copying them, so later
            // changes to either category show in both. `baseId`, name, type and shade category are
            // kept.
            subCategories = data.subCategories
            items = data.items
            id = data.id
        }

        override fun compareTo(other: ChooserCategoryData): Int {
            // DEFAULT sorts before SHADE by enum ordinal, so reordering the enum changes category
            // order.
            var result = CommonUtils.compareNullSafe<Int>(type.ordinal, other.type.ordinal)

            if (result == 0) {
                result = when (type) {
                    ChooserCategoryType.DEFAULT -> CommonUtils.compareStrings<Any>(name, other.name)
                    // Shade categories of equal type order by their shade category. Default ones
                    // order by name.
                    ChooserCategoryType.SHADE -> CommonUtils.compareNullSafe<ShadeCategory>(shadeCategory, other.shadeCategory)
                    else -> throw IllegalArgumentException("Unsupported category type : $type")
                }
            }

            return result
        }

        override fun equals(other: Any?): Boolean {
            // The exact class must match, so subclasses never compare equal.
            if (other == null || other.javaClass != ChooserCategoryData::class.java) {
                return false
            }

            val category = other as ChooserCategoryData
            if (!CommonUtils.equalsNullSafe(type, category.type)) {
                return false
            }

            if (!CommonUtils.equalsNullSafe(name, category.name)) {
                return false
            }

            return CommonUtils.equalsNullSafe(shadeCategory, category.shadeCategory)
        }

        /**
         * The hash uses the same three fields as equals.
         */
        override fun hashCode(): Int {
            var hash = 0
            hash = CommonUtils.hashCombine(hash, type)
            hash = CommonUtils.hashCombine(hash, name)
            hash = CommonUtils.hashCombine(hash, shadeCategory)
            return hash
        }

        override fun toString(): String {
            return nameWithParents
        }

        enum class ChooserCategoryType {
            DEFAULT, SHADE
        }
    }

    /**
     * The preload: part loading info and chooser mode.
     */
    class ChooserPreload
    /**
     * Constructor.
     */
    constructor(
        val partLoadingInfo: PartLoadingInfo,
        val chooserMode: PartChooserMode
    ) : Serializable {

        /**
         * Chooser mode enumeration.
         */
        enum class PartChooserMode {
            ACCESSORIES, ACCESSORY_SHADES, STRUCTURE_SHADES, THEMES, BOTH
        }

    }

    class PartLoadingInfo : Serializable {
        /**
         * Picking action.
         */
        val mode: PickingProcessor.Action

        /**
         * Type of object the config refers to.
         */
        val target: Target

        /**
         * Configuration instance IDs.
         */
        val configurationInstanceId: MutableList<Long>

        /**
         * Instance-specific object, matching {@link #target}.
         */
        var targetObject: Modifiable? = null

        /**
         * Target instance ID.
         */
        var targetInstanceId: Long = 0

        /**
         * Current target level.
         */
        var targetLevel: Long = 0

        /**
         * Filtered target locations.
         */
        val targetFilteredLocations: MutableList<PartInstance.PartTarget>

        /**
         * Old configuration values.
         */
        val targetOldConfigData: MutableList<Pair2<String, String>>

        /**
         * Indicates whether targetInstanceId specifies an anchor part or not.
         */
        var incrementalAnchorId: Boolean = false

        constructor(mode: PickingProcessor.Action, target: Target) {
            configurationInstanceId = ArrayList()
            targetFilteredLocations = ArrayList()
            targetOldConfigData = ArrayList()
            this.mode = mode
            this.target = target
        }

        val targetAsAccessory: Accessory?
            /**
             * @return if stored target is an Accessory, returns this Accessory; else, null.
             */
        get() {
            // When the target is ACCESSORY, `targetObject` must be an Accessory or null, or this
            // cast throws. Any other target always yields null.
            return if (target == Target.ACCESSORY) targetObject as Accessory? else null
        }

        /**
         * This yields one entry per filtered location, in the same order.
         */
        val targetFilteredLocationsForCompatibility: List<String?>
            get() = targetFilteredLocations.map { it.targetForCompatibility() }

        /**
         * Mode, old config data and the anchor flag are left out of equality and hashing.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            other as PartLoadingInfo

            if (!CommonUtils.equalsNullSafe(configurationInstanceId, other.configurationInstanceId)) return false
            if (!CommonUtils.equalsNullSafe(target, other.target)) return false
            if (!CommonUtils.equalsNullSafe(targetObject, other.targetObject)) return false
            if (!CommonUtils.equalsNullSafe(targetInstanceId, other.targetInstanceId)) return false
            if (!CommonUtils.equalsNullSafe(targetLevel, other.targetLevel)) return false
            if (!CommonUtils.equalsNullSafe(targetFilteredLocations, other.targetFilteredLocations)) return false

            return true
        }

        /**
         * The hash covers exactly the fields compared in equals.
         */
        override fun hashCode(): Int {
            var result = CommonUtils.hashCombine(0, configurationInstanceId)
            result = CommonUtils.hashCombine(result, target)
            result = CommonUtils.hashCombine(result, targetObject)
            result = CommonUtils.hashCombine(result, targetInstanceId)
            result = CommonUtils.hashCombine(result, targetLevel)
            result = CommonUtils.hashCombine(result, targetFilteredLocations)
            return result
        }

        enum class Target {
            ACCESSORY, CONFIGURATION, STRUCTURE
        }

    }

    enum class ConfigurationType {
        ACCESSORIES, SHADES, THEMES
    }
}
