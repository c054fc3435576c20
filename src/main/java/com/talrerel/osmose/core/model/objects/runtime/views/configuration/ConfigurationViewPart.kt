/*
 * Wraps one shade or accessory of a configuration as a line item for the cart, recap and email
 * views, and renders its name, price, quantity, reference, unit details and description in the
 * form each usage needs. The constructor sets the item type, reads opacity and rotation for
 * shades, and records the part's own target label. Matching parts can then be folded into one item
 * through canBeMergedWith and addCount, which raise the quantity and collect each distinct target
 * label. The parents set feeds description and hasDescription. The quantity takes part in equality
 * and hashing, so merging changes how the item compares. A lazy leftDistance walks the accessory
 * assembly to count how many accessories sit to the left of an accessory.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import app.util.CommonUtils
import app.util.StringUtils
import com.google.common.base.Joiner
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.utils.parts.PartsText

/**
 * Any part whose type is not shade is built as an ACCESSORY item, so SHADE and ACCESSORY are the
 * only types this constructor passes on.
 */
class ConfigurationViewPart(
    usage: TopBannerMode,
    val part: BasePart<*>,
    configuration: Configuration
) : ConfigurationViewItem(
    if (part.partType() == ModelType.shade) ConfigurationViewType.SHADE else ConfigurationViewType.ACCESSORY,
    usage,
    configuration
) {
    /**
     * True only for a shade whose parent instance state is opaque; accessories get false. It is
     * assigned once, in init.
     */
    val isDoubled: Boolean
    /**
     * Switched on by displayCategoriesInName; rawNameInternal then reads nameWithCategories
     * instead of name.
     */
    private var partNamesWithCategories = false
    /**
     * Distinct target labels of this item and of every item merged into it; being a set, repeated
     * labels collapse.
     */
    private val parents = HashSet<String>()
    /**
     * Starts at 1 for this part and grows by one on each addCount call.
     */
    private var quantity = 1
    /**
     * Rotation offset of a shade, taken from the configuration; accessories get 0. A value of 0
     * means description and hasDescription add no rotation text.
     */
    val rotatedBy: Float

    /**
     * Builds one "target" label for a part and adds it to the set. The label is "accessory name
     * (target name)", or either name alone when the other is missing. Because parents is a set,
     * merged parts placed on the same target show that label only once. Note that the accessory
     * prefix comes from the given part, which may be a merged part.
     */
    private fun addParent(configurationViewPart: ConfigurationViewPart) {
        val parent = StringBuilder(20)
        val parentAccessory: Accessory? = configurationViewPart.parentAccessory()
        if (parentAccessory != null && !parentAccessory.name().isNullOrBlank())
            parent.append(parentAccessory.name())

        val baseTarget: Optional<BaseTarget> = configurationViewPart.part.parentTarget()
        if (baseTarget.isPresent) {
            val name: String = baseTarget.get().name(configurationViewPart.configuration, parentAccessory)
            if (name.isNotEmpty()) {
                val hasPrefix = parent.isNotEmpty()
                if (hasPrefix)
                    parent.append(" (")

                parent.append(name)
                if (hasPrefix)
                    parent.append(')')
            }
        }

        // Nothing is added when both names are missing, so parents can stay empty, and description
        // then leaves out the target line.
        if (parent.isNotEmpty())
            parents.add(parent.toString())
    }

    // Number of accessories found to the left of this accessory in the assembly
    val leftDistance: Int by lazy {
        // Only ACCESSORY items have a place in the assembly; asking a shade item throws
        // IllegalStateException.
        if (this.type == ConfigurationViewType.ACCESSORY) {
            var distance = 0
            var left = true
            // The first accessory on parent -1 serves as the anchor of the assembly; with no such
            // accessory the distance stays 0.
            val firstAccessory = configuration.accessoriesOnParent(-1L).firstOrNull()
            if (firstAccessory != null) {
                var next: Accessory? = this.part as Accessory
                var nextCount = 0
                // Climbs from this accessory through its parent accessories toward the anchor,
                // counting hops in nextCount. The hop that reaches the anchor is attached at a
                // location, and that location decides the side. A missing location counts as left.
                // So does a chain that ends without meeting the anchor, or this accessory being
                // the anchor itself.
                while (next != firstAccessory && next != null) {
                    val parentOfNext = next.parentModifiable().orNull() as? Accessory
                    nextCount++
                    if (parentOfNext == firstAccessory) {
                        left = next.parentLocation().orNull()?.internalId()?.contains("left") ?: true
                        next = null
                    } else {
                        next = parentOfNext
                    }
                }
                // On the left side, counting starts from this accessory itself. On the right side,
                // the hops back to the anchor already count, and counting goes on leftward from
                // the anchor. Example: two hops on the right of an anchor that has one accessory
                // to its left gives 2 + 1 = 3.
                if (left)
                    next = this.part
                else
                    next = firstAccessory
                if (!left)
                    distance = nextCount

                // Each pass moves one accessory left through findLeftAccessoryOf and adds one,
                // until no left neighbour is found.
                while (next != null) {
                    next = findLeftAccessoryOf(this.configuration, next)
                    if (next != null)
                        distance++
                }
            }
            return@lazy distance
        } else {
            throw IllegalStateException("Should not call this for ${this.type}")
        }
    }

    /**
     * Finds the accessory whose instance id is the parentId of the part's location; null when
     * there is none.
     */
    private fun parentAccessory(): Accessory? =
        configuration.accessoryForInstanceId(this.part.relationship().location().parentId).orNull()

    private val rawNameInternal: String
        get() = if (partNamesWithCategories) this.part.nameWithCategories() else this.part.name()

    /**
     * Folds another item into this one. Only the quantity and the other item's target label are
     * kept; its opacity, rotation and part are not read here, so matching them is left to
     * canBeMergedWith.
     */
    fun addCount(child: ConfigurationViewPart) {
        quantity++
        addParent(child)
    }

    /**
     * Any mismatch returns false. Type, id, reference, price, opacity and rotation must all match,
     * and shades also need the same surface to fill. Accessories never merge when the furniture is
     * modular and either accessory is modular, so each such piece keeps its own line.
     */
    fun canBeMergedWith(another: ConfigurationViewPart): Boolean {
        if (another.type != this.type) {
            return false
        }
        if (!CommonUtils.equalsNullSafe(this.part.id(), another.part.id())) {
            return false
        }
        if (!CommonUtils.equalsNullSafe(this.part.reference(), another.part.reference())) {
            return false
        }
        if (this.part is Accessory && another.part is Accessory && configuration.furniture().isModular && (this.part.isModular || another.part.isModular)) {
            return false
        }
        if (!CommonUtils.equalsNullSafe(this.part.price(), another.part.price())) {
            return false
        }
        if (!CommonUtils.equalsNullSafe(this.isDoubled, another.isDoubled)) {
            return false
        }
        if (!CommonUtils.equalsNullSafe(this.rotatedBy, another.rotatedBy)) {
            return false
        }
        if (this.type == ConfigurationViewType.ACCESSORY) {
            return true
        }
        if (this.type == ConfigurationViewType.SHADE) {
            val thisSurface = (this.part as Shade).surfaceToFill()
            val otherSurface = (another.part as Shade).surfaceToFill()
            return CommonUtils.equalsNullSafe(thisSurface, otherSurface)
        }
        return false
    }

    override fun compareToInternal(other: ConfigurationViewItem): Int =
        ConfigurationViewItem.comparePartsAndCategories(this.usage, this, other)

    fun createShadeExtraView(
        chooserCategories: List<ShadeCategory>,
        selectedShadeCategory: ShadeCategory?,
        availableShadesFiller: ((ShadeCategory, Shade) -> Unit)?
    ): List<ConfigurationViewItem> {
        // Accessories get an empty list.
        if (this.type != ConfigurationViewType.SHADE) {
            return emptyList()
        }
        val result: MutableList<ConfigurationViewItem> = ArrayList()
        val shade = this.part as Shade

        if (this.usage.displayShadeCategoryChooser) {
            var shadeCategoryFurniture: ShadeCategory? = null
            var shadeCategoryTextile: ShadeCategory? = null
            // The first of the shade's categories, parents included, found in chooserCategories
            // triggers a chooser built from copies of chooserCategories[0] and [1], so that list
            // needs at least two entries. availableShadesFiller fills the copies, not the entries
            // of chooserCategories.
            for (shadeCategory in shade.shadeCategoriesWithAllParents()) {
                if (chooserCategories.contains(shadeCategory)) {
                    shadeCategoryFurniture = chooserCategories[0].copy()
                    shadeCategoryTextile = chooserCategories[1].copy()
                    if (availableShadesFiller != null) {
                        availableShadesFiller(shadeCategoryFurniture, shade)
                        availableShadesFiller(shadeCategoryTextile, shade)
                    }

                    break
                }
            }
            // Both stay null when none of the shade's categories is in chooserCategories, and then
            // no chooser is added.
            if (shadeCategoryFurniture != null && shadeCategoryTextile != null) {
                result.add(
                    ConfigurationViewCategoryChooser(
                        this.usage, this.configuration,
                        shade, shadeCategoryFurniture, shadeCategoryTextile, selectedShadeCategory ?: shadeCategoryFurniture
                    )
                )
            }
        }

        return result
    }

    /**
     * Joins up to four pieces in this order: opaque text, rotation text, target labels and part
     * description. Opaque and rotation share one line, split by ", ". Targets and description each
     * start a new line (NEWLINE text, or <br/> for EMAIL) only when something comes before them.
     */
    fun description(usage: ConfigurationViewItem.Usage): String {
        val text = StringBuilder(50)
        if (this.isDoubled) {
            text.append(Model.instance().text(Strings.RECAP_OPAQUE))
        }

        if (this.rotatedBy != 0f) {
            if (text.isNotEmpty())
                text.append(", ")

            text.append(PartsText.shadeRotationAsText(this.rotatedBy))
        }

        if (!ModelConfiguration.hidePartTargets && parents.isNotEmpty()) {
            if (text.isNotEmpty())
                if (usage == ConfigurationViewItem.Usage.EMAIL)
                    text.append("<br/>")
                else
                    text.append(Model.instance().text(Strings.NEWLINE))


            val target = when (usage) {
                // CART and RECAP put all labels on one comma-separated line, truncated at 80 with
                // the ellipsis symbol. EMAIL lists each label as its own indented dash line.
                ConfigurationViewItem.Usage.CART, ConfigurationViewItem.Usage.RECAP -> StringUtils.truncate(Joiner.on(", ").join(parents), Model.instance().text(Strings.ELLIPSIZE_SYMBOL), 80, false).toString()
                ConfigurationViewItem.Usage.EMAIL -> "<br/>&nbsp;&nbsp;- " + Joiner.on("<br/>&nbsp;&nbsp;- ").join(parents)
            }
            text.append(ModelConfiguration.capitalizedWithColon(Strings.RECAP_ON)).append(" ").append(target)
        }
        if (this.part.description() != null && this.part.description()!!.isNotEmpty()) {
            if (text.isNotEmpty()) {
                if (usage == ConfigurationViewItem.Usage.EMAIL)
                    text.append("<br/>")
                else
                    text.append(Model.instance().text(Strings.NEWLINE))
            }

            text.append(this.part.description())
        }

        // EMAIL output is always wrapped as a new italic line, even when text is empty.
        // hasDescription tells whether there is anything to show.
        return when (usage) {
            ConfigurationViewItem.Usage.CART, ConfigurationViewItem.Usage.RECAP -> text.toString()
            ConfigurationViewItem.Usage.EMAIL -> "<br/>" + Model.instance()
                .formatText(FormatType.ITALIC_EMAIL, "&nbsp;" + text.toString())
        }
    }

    fun displayCategoriesInName() {
        partNamesWithCategories = true
    }

    fun displayPartPrice(): Boolean {
        return this.displayPrice() && this.part.hasPrice()
    }

    /**
     * Prices are hidden when price details are hidden globally, or when the relevant theme
     * instance has a priced theme: the assembly theme for accessories, the theme for shades.
     * Otherwise displayPriceInternal decides.
     */
    fun displayPrice(): Boolean {
        if (ModelConfiguration.hidePriceDetails) {
            return false
        }

        val hasThemePrice: Boolean
        // hasThemePrice is true when the theme instance has no priced theme, and only then may the
        // part price show.
        hasThemePrice = when (this.type) {
            ConfigurationViewType.ACCESSORY -> !this.configuration.assemblyThemeInstance().hasThemeWithPrice()
            ConfigurationViewType.SHADE -> !this.configuration.themeInstance().hasThemeWithPrice()
            else -> true
        }

        return super.displayPriceInternal() && hasThemePrice
    }

    /**
     * Compares part, opacity, rotation and quantity; the target labels in parents are left out.
     * The cast throws if other is not a ConfigurationViewPart.
     */
    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        val configurationViewPart = other as ConfigurationViewPart
        return CommonUtils.equalsNullSafe(this.part, configurationViewPart.part) && CommonUtils.equalsNullSafe(
            this.isDoubled, configurationViewPart.isDoubled
        ) && CommonUtils.equalsNullSafe(
            this.rotatedBy, configurationViewPart.rotatedBy
        ) && CommonUtils.equalsNullSafe(this.quantity, configurationViewPart.quantity)
    }

    /**
     * Empty string when the part has no family.
     */
    fun family(): String = this.part.family().or("")

    /**
     * Checks the same conditions description uses, so it is true exactly when description has text
     * for CART or RECAP.
     */
    fun hasDescription(): Boolean {
        if (this.isDoubled) {
            return true
        }
        if (this.rotatedBy != 0f) {
            return true
        }
        return if (!ModelConfiguration.hidePartTargets && parents.isNotEmpty()) true else this.part.description() != null && this.part.description()!!.isNotEmpty()

    }

    fun hasPhoto(): Boolean = this.part.photo().isPresent

    /**
     * True only once at least one other item has been merged in.
     */
    fun hasQuantity(): Boolean = this.quantity > 1

    fun hasReference(): Boolean = this.part.reference() != null && this.part.reference()!!.isNotEmpty()

    /**
     * Accessories give false without asking the part.
     */
    fun hasUnitDetails(): Boolean =
        this.part.partType() == ModelType.shade && (this.part as Shade).hasUnitDetails(true)

    /**
     * Combines the same four fields equalsInternal compares, so equal items hash alike. Since
     * addCount changes quantity, it changes the hash too.
     */
    override fun hashCodeInternal(): Int {
        var result = CommonUtils.hashCombine(0, this.part)
        result =  CommonUtils.hashCombine(result, this.isDoubled)
        result =  CommonUtils.hashCombine(result, this.rotatedBy)
        result =  CommonUtils.hashCombine(result, this.quantity)
        return result
    }

    /**
     * EMAIL adds a trailing non-breaking space. The name includes categories only after
     * displayCategoriesInName.
     */
    fun name(usage: ConfigurationViewItem.Usage): String = when (usage) {
        ConfigurationViewItem.Usage.CART, ConfigurationViewItem.Usage.RECAP -> this.rawNameInternal
        ConfigurationViewItem.Usage.EMAIL -> this.rawNameInternal + "&nbsp;"
    }

    fun photo(): Optional<Photo> = this.part.photo()

    /**
     * Returns an empty string when the price engine gives no price text for the part. CART shows
     * the price in italic and RECAP shows it raw. EMAIL shows it in italic, followed by the ecotax
     * text when there is one.
     */
    fun price(usage: ConfigurationViewItem.Usage): String {
        val priceToDisplay = this.part.configuration().prices().parts().priceAsString(this.part)
            ?: return ""

        return when (usage) {
            ConfigurationViewItem.Usage.CART -> Model.instance().formatText(FormatType.ITALIC, priceToDisplay)
            ConfigurationViewItem.Usage.EMAIL -> {
                StringBuilder(Model.instance().formatText(FormatType.ITALIC_EMAIL, priceToDisplay)).also { sb ->
                    val ecotaxToDisplay = this.part.configuration().prices().parts().ecotaxAsString(this.part)
                    if (ecotaxToDisplay != null)
                        sb.append(" ").append(ecotaxToDisplay)
                }.toString()
            }
            ConfigurationViewItem.Usage.RECAP -> priceToDisplay
        }
    }

    /**
     * Example with quantity 3: CART gives bold " (x3)", EMAIL gives bold "x3" and RECAP gives
     * plain "x3".
     */
    fun quantity(usage: ConfigurationViewItem.Usage): String =
        StringBuilder(20).let { sb ->
            when (usage) {
                ConfigurationViewItem.Usage.CART -> Model.instance()
                    .formatText(FormatType.BOLD, sb.append(" (x").append(this.quantity).append(")").toString())
                ConfigurationViewItem.Usage.EMAIL -> Model.instance()
                    .formatText(FormatType.BOLD_EMAIL, sb.append("x").append(this.quantity).toString())
                ConfigurationViewItem.Usage.RECAP -> sb.append("x").append(this.quantity).toString()
            }
        }

    /**
     * CART and RECAP prefix the bold RECAP_SHORT_REFERENCE label. EMAIL uses the RECAP_REFERENCE
     * label and puts the whole line in italic on a new line. hasReference tells whether the part
     * has a reference to show.
     */
    fun reference(usage: ConfigurationViewItem.Usage): String = when (usage) {
        ConfigurationViewItem.Usage.CART, ConfigurationViewItem.Usage.RECAP ->
            StringBuilder(ModelConfiguration.capitalizedWithColonAndFormat(Strings.RECAP_SHORT_REFERENCE, FormatType.BOLD))
                .append(" ").append(this.part.reference()).toString()
        ConfigurationViewItem.Usage.EMAIL -> "<br/>"+ Model.instance()
            .formatText(
                FormatType.ITALIC_EMAIL,
                "&nbsp;" + ModelConfiguration.capitalizedWithColonAndFormat(Strings.RECAP_REFERENCE, FormatType.BOLD_EMAIL) + " " + this.part.reference()
            )
    }

    /**
     * The parent accessory is looked up through the part's own configuration, not through this
     * item's configuration field as in addParent. Returns an empty string when the part has no
     * target.
     */
    fun title(): String {
        val target = this.part.parentTarget<BaseTarget>()
        if (target.isPresent) {
            val parentAccessory = this.part.configuration().accessoryForInstanceId(this.part.relationship().location().parentId).orNull()
            return target.get().name(this.configuration, parentAccessory)
        }
        return ""
    }

    /**
     * Valid only for shades, since the part is cast to Shade. The engine receives displayPrice, so
     * unit details follow the same price-visibility rule. CART and RECAP may return null.
     */
    fun unitDetails(usage: ConfigurationViewItem.Usage): String? {
        val priceEngine = this.part.configuration().prices().parts()
        val unitsDetails = priceEngine.numberOfUnitsDetails(this.part as Shade, this.displayPrice()).orNull()

        return when (usage) {
            ConfigurationViewItem.Usage.CART, ConfigurationViewItem.Usage.RECAP -> unitsDetails
            ConfigurationViewItem.Usage.EMAIL -> "<br/>"+ Model.instance().formatText(
                FormatType.ITALIC_EMAIL,
                "&nbsp;$unitsDetails"
            )
        }
    }

    companion object {
        /**
         * First looks for an accessory hung at a location of this accessory whose internal id
         * contains "left". Failing that, an accessory attached at a "right" location of its parent
         * has that parent on its left. Otherwise it returns null, which ends the walk in
         * leftDistance.
         */
        private fun findLeftAccessoryOf(
            configuration: Configuration,
            accessory: Accessory
        ): Accessory? {
            val location = accessory
                .allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)
                .firstOrNull { it.internalId().contains("left") }

            val leftAccessory =  if (location != null) {
                configuration
                    .accessoryOnParentAndLocation(accessory.relationship().id(), location.id()).orNull()
            } else {
                null
            }

            if (leftAccessory != null)
                return leftAccessory
            else {
                if (accessory.parentLocation().orNull()?.internalId()?.contains("right") == true) {
                    return accessory.parentModifiable().orNull() as? Accessory
                }
            }

            return null
        }
    }

    /**
     * Kotlin runs initializers in the order written, so parents and quantity already exist here
     * even though this block comes last. addParent(this) seeds parents with this part's own target
     * label.
     */
    init {
        val parentId =  this.part.relationship().location().parentId
        if (this.part.partType() === ModelType.shade) {
            // For shades, opacity comes from the instance state of the part's parent, and rotation
            // from the configuration's offset for this shade.
            val parentModifier: InstanceState = configuration.instanceState(parentId)
            isDoubled = parentModifier.isOpaque()
            rotatedBy = configuration.rotationOffset(this.part as Shade)
        } else {
            this.isDoubled = false
            this.rotatedBy = 0f
        }
        addParent(this)
    }
}
