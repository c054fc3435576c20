/*
 * Builds the ordered list of view items that recap one configuration inside a project, and gives
 * that recap's totals, photo, equality and ordering. The private constructor fills items once: the
 * furniture row and choosers, then part rows for each configurable target, with parts merged into
 * an existing row where possible, then accessory and shade headers, and finally postProcess over
 * the whole list. The public constructor and classicUsage use TopBannerMode.NO_BANNER, while
 * forBannerRecap takes the mode from TopBannerRecap.bannerMode and passes chooser state through.
 * Pricing and ecotax scale the configuration's values by quantity, and quantity or position
 * changes made later do not rebuild items.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.project

import com.google.common.base.Optional
import com.talrerel.osmose.common.utils.compareNullSafe
import com.talrerel.osmose.common.utils.equalsNullSafe
import com.talrerel.osmose.common.utils.hashCombine
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.views.utils.postProcess
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Zone
import java.io.Serializable
import java.math.BigDecimal

class ProjectRecapView : Serializable, Comparable<ProjectRecapView> {
    /**
     * Defaults to -1 and is not read by anything in this class, including equals, hashCode and
     * compareTo.
     */
    var id: Long = -1L
    val configuration: Configuration
    private val project: Project
    /**
     * Starts as ALONE and only changes through setProjectPosition; it decides whether mainPhoto
     * consults the project first.
     */
    private var projectPosition: ProjectRecapItemPosition = ProjectRecapItemPosition.ALONE
    /**
     * Filled only by the constructor; equality and ordering ignore it, so two recaps with equal
     * keys compare equal whatever their items.
     */
    val items = mutableListOf<ConfigurationViewItem>()
    var quantity: Int = 1

    constructor(
        configuration: Configuration,
        project: Project
    ) : this(
        configuration,
        project,
        null,
        emptyList(),
        null,
        TopBannerMode.NO_BANNER,
        null
    )

    /**
     * Every item is appended in a fixed order before postProcess runs, so what the banner modes
     * switch on or off decides which rows exist. A configuration without furniture yields an empty
     * list that is still passed to postProcess.
     */
    private constructor(
        configuration: Configuration,
        project: Project,
        selectedAccessory: Accessory?,
        chooserCategories: List<ShadeCategory>,
        selectedShadeCategory: ShadeCategory?,
        topBannerMode: TopBannerMode,
        availableShadesFiller: ((category: ShadeCategory, shade: Shade) -> Unit)?
    ) : super() {
        this.configuration = configuration
        this.project = project
        val targets = ConfigurableTarget.extractConfigurableTargets(
            configuration,
            false
        )
        if (configuration.hasFurniture()) {
            if (!topBannerMode.onlyParts) {
                this.items.add(ConfigurationViewFurniture(topBannerMode, configuration))
            }
            if (topBannerMode.displayAccessoryChooser) {
                this.items.add(
                    ConfigurationViewAccessoryChooser(topBannerMode, configuration, selectedAccessory)
                )
            }
            if (topBannerMode.displayProductChooser && configuration.hasFurniture() && configuration.hasCollection()) {
                items.add(ConfigurationViewProductChooser(topBannerMode, configuration))
            }
            var hasAssemblyTarget = false
            var hasZoneTarget = false
            // Each target must be an AssemblyLocation or a Zone; assembly targets feed the
            // accessory header decision and zones feed the shade header decision.
            for (configurableTarget in targets) {
                val target = configurableTarget.baseTarget
                if (target is AssemblyLocation) {
                    // The non-short-circuit or makes sure addTarget runs for every target even
                    // after a flag is already true, so later targets still add their rows.
                    hasAssemblyTarget = hasAssemblyTarget or addTarget(
                        topBannerMode,
                        chooserCategories,
                        selectedShadeCategory,
                        availableShadesFiller,
                        configurableTarget
                    )
                } else if (target is Zone) {
                    hasZoneTarget = hasZoneTarget or addTarget(
                        topBannerMode,
                        chooserCategories,
                        selectedShadeCategory,
                        availableShadesFiller,
                        configurableTarget
                    )
                } else {
                    // Any other target kind aborts construction, leaving no recap built.
                    throw IllegalArgumentException("Unsupported target " + configurableTarget.baseTarget)
                }
            }
            // Headers come after all part rows, and only in modes that show more than parts.
            if (!topBannerMode.onlyParts) {
                val hasAccessoryThemeWithPrice = configuration.assemblyThemeInstance().hasThemeWithPrice()
                // An accessory header appears when some assembly target showed a part, or when the
                // assembly theme has a priced theme even if no part row was added.
                val hasAccessories = hasAssemblyTarget || hasAccessoryThemeWithPrice
                if (hasAccessories) {
                    this.items.add(ConfigurationViewAccessoryHeader(topBannerMode, configuration))
                }
                // Shades count when the furniture's shade theme is configurable or a priced theme
                // exists, so the shade header can appear with no zone rows.
                val hasShades = configuration.furniture().shadeConfig().isThemeConfigurable ||
                        configuration.themeInstance().hasThemeWithPrice()
                if (hasZoneTarget || hasShades) {
                    this.items.add(ConfigurationViewShadeHeader(topBannerMode, configuration))
                }
            }
        }
        postProcess(this.items)
    }

    /**
     * Collects the shade or accessory parts placed at one target, filters them, and turns each
     * into a row, either reusing a compatible row already in items or appending a new one. Returns
     * true when at least one part passed the filter, even if every one was merged into an older
     * row.
     */
    private fun addTarget(
        topBannerMode: TopBannerMode,
        chooserCategories: List<ShadeCategory>,
        selectedShadeCategory: ShadeCategory?,
        availableShadesFiller: ((category: ShadeCategory, shade: Shade) -> Unit)?,
        configurableTarget: ConfigurableTarget<*>
    ): Boolean {
        val isForShades = configurableTarget.isForShades
        // This is false only for a shade target when
        // ModelConfiguration.displayNonConfigurableShadesInRecap is set; accessory targets always
        // keep it true.
        val configurableOnly =
            !(configurableTarget.isForShades && ModelConfiguration.displayNonConfigurableShadesInRecap)
        // Instances with no entry in this map are skipped silently in the loop below.
        val partMap: Map<PartInstance, BasePart<*>> =
            if (isForShades) configuration.shades() else configuration.accessories()
        val partsAtLocation = ArrayList<BasePart<*>>()
        for (instance in configurableTarget.allInstances) {
            val part = partMap[instance]
            if (part != null) {
                partsAtLocation.add(part)
            }
        }
        // Hidden parts are always dropped. When configurableOnly holds and the base target is not
        // overridable, a part stays only if the target has a price. Otherwise shades always stay,
        // and accessories stay unless hideModularConfigurations is on and the accessory is
        // modular. The cast to Accessory is reached only in that last, non-shade case.
        val partsToDisplay = partsAtLocation.filter { part ->
            part.isUserVisible && (
                    if (configurableOnly && !configurableTarget.baseTarget.overridable())
                        configurableTarget.hasPrice()
                    else
                        isForShades ||
                                !topBannerMode.hideModularConfigurations ||
                                !(part as Accessory).isModular)
        }

        var targetView: ConfigurationViewPart? = null
        for (part in partsToDisplay) {
            val itemView = ConfigurationViewPart(
                topBannerMode,
                part,
                configuration
            )
            // Applied before any merge test, so canBeMergedWith sees the same naming as the rows
            // it is compared with.
            if (topBannerMode.partNamesWithCategories) {
                itemView.displayCategoriesInName()
            }
            // targetView holds the last view found or created for this target. It is reused for a
            // later part only if it agrees to merge; otherwise the views are searched again.
            if (targetView != null && !targetView.canBeMergedWith(itemView)) {
                targetView = null
            }
            if (targetView == null) {
                // try to find an existing view
                for (potentialTargetView in items) {
                    // The whole list is scanned, so a row created for an earlier target or by
                    // another target kind can absorb this part.
                    if (potentialTargetView.type != itemView.type) continue
                    if (potentialTargetView !is ConfigurationViewPart) continue
                    if (potentialTargetView.canBeMergedWith(itemView)) {
                        targetView = potentialTargetView
                        break
                    }
                }
            }
            if (targetView == null) {
                // add a new one instead
                items.add(itemView)
                // Extra shade views go right after the new shade row, and only when a row is
                // created; a part merged into an existing row adds none.
                if (isForShades) {
                    items.addAll(
                        itemView.createShadeExtraView(
                            chooserCategories,
                            selectedShadeCategory,
                            availableShadesFiller
                        )
                    )
                }
                targetView = itemView
            } else {
                // merge the 2 views
                targetView.addCount(itemView)
            }
        }
        return partsToDisplay.isNotEmpty()
    }

    /**
     * Compares quantity, project, position and configuration, and leaves out id and items;
     * hashCode combines the same four values so equal recaps hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ProjectRecapView) {
            return false
        }
        return quantity.equalsNullSafe(other.quantity) &&
                project equalsNullSafe other.project &&
                projectPosition == other.projectPosition &&
                configuration equalsNullSafe other.configuration
    }

    override fun hashCode(): Int {
        var result = 0
        result = result.hashCombine(quantity)
        result = result.hashCombine(project)
        result = result.hashCombine(projectPosition)
        result = result.hashCombine(configuration)
        return result
    }

    /**
     * Only an ALONE recap tries the project's photo first; BOTTOM and MIDDLE recaps, or an ALONE
     * one whose project has no photo, fall back to the configuration's photo, which may also be
     * absent.
     */
    fun mainPhoto(): Optional<String> {
        var mainPhoto: Optional<String> = Optional.absent()
        if (projectPosition == ProjectRecapItemPosition.ALONE) {
            mainPhoto = project.mainPhoto()
        }
        if (!mainPhoto.isPresent) {
            mainPhoto = configuration.mainPhoto()
        }
        return mainPhoto
    }

    fun project(): Project {
        return project
    }

    fun projectPosition(): ProjectRecapItemPosition {
        return projectPosition
    }

    fun setProjectPosition(projectPosition: ProjectRecapItemPosition) {
        this.projectPosition = projectPosition
    }

    /**
     * For example, an ecotax of 0.40 with quantity 3 gives 1.20.
     */
    fun totalEcotax(): BigDecimal {
        return configuration.ecotax().multiply(BigDecimal.valueOf(quantity.toLong()))
    }

    /**
     * With a price of 12.50 and quantity 3 this returns 37.50, or 12.50 when includeQuantity is
     * false.
     */
    fun totalPrice(includeQuantity: Boolean = true): BigDecimal {
        val price = configuration.price()
        if (includeQuantity) {
            return price.multiply(BigDecimal.valueOf(quantity.toLong()))
        }
        return price
    }

    /**
     * Orders by project, then configuration, then quantity, then position, and stops at the first
     * difference, using the same four values as equals.
     */
    override fun compareTo(other: ProjectRecapView): Int {
        var result = project compareNullSafe other.project
        if (result == 0) {
            result = configuration compareNullSafe other.configuration
        }
        if (result == 0) {
            result = quantity.compareTo(other.quantity)
        }
        if (result == 0) {
            result = projectPosition compareNullSafe other.projectPosition
        }
        return result
    }

    /**
     * Position of the recap inside the project; only ALONE is treated specially, by mainPhoto.
     */
    enum class ProjectRecapItemPosition {
        ALONE,
        BOTTOM,
        MIDDLE
    }

    companion object {
        @JvmStatic
        fun classicUsage(configuration: Configuration, project: Project): ProjectRecapView {
            return ProjectRecapView(configuration, project)
        }

        /**
         * Unlike classicUsage, this needs a non-null shade filler, which is handed to each newly
         * created shade row for its extra views.
         */
        @JvmStatic
        fun forBannerRecap(
            configuration: Configuration,
            project: Project,
            selectedAccessory: Accessory?,
            chooserCategories: List<ShadeCategory>,
            selectedShadeCategory: ShadeCategory?,
            availableShadesFiller: (category: ShadeCategory, shade: Shade) -> Unit
        ): ProjectRecapView {
            return ProjectRecapView(
                configuration,
                project,
                selectedAccessory,
                chooserCategories,
                selectedShadeCategory,
                TopBannerRecap.bannerMode(configuration),
                availableShadesFiller
            )
        }
    }
}
