/*
 * Adapts one furniture configuration into a cart, recap or email line item, rendering its name,
 * reference, parametric dimensions, short description and prices as plain or HTML text, depending
 * on the Usage passed to each renderer. The furniture is read from the configuration once, at
 * construction, and identity, ordering and hashing are all based on it alone. The has* predicates
 * report whether the matching renderer has content. selectVariant changes the current variant on
 * that held furniture, which name() and availableVariants() then reflect.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.configuration.ModelConfiguration.capitalizedWithColonAndFormat
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant
import app.util.CommonUtils
import app.util.Pair2
import java.math.BigDecimal
import java.math.RoundingMode

class ConfigurationViewFurniture(usage: TopBannerMode, configuration: Configuration) :
    ConfigurationViewItem(ConfigurationViewType.FURNITURE, usage, configuration) {
    /**
     * Captured once in init; later changes to what configuration.furniture() returns are not seen
     * here, but variant changes made via selectVariant are.
     */
    val furniture: Furniture

    init {
        furniture = configuration.furniture()
    }

    override fun equalsInternal(item: ConfigurationViewItem): Boolean {
        // The cast assumes the caller passes a ConfigurationViewFurniture; any other item type
        // throws ClassCastException.
        return CommonUtils.equalsNullSafe(furniture, (item as ConfigurationViewFurniture).furniture)
    }

    override fun compareToInternal(item: ConfigurationViewItem): Int {
        return furniture.compareTo((item as ConfigurationViewFurniture).furniture)
    }

    override fun hashCodeInternal(): Int {
        // Hashes only the furniture, matching equalsInternal, so items equal by furniture share a
        // hash.
        return CommonUtils.hashCombine(0, furniture)
    }

    fun availableVariants(): Pair2<FurnitureVariant?, List<FurnitureVariant>> {
        val availableVariants = furniture.availableVariants()
        var currentVariant = furniture.currentVariant().orNull()
        // With no current variant, falls back to the first element the iterator yields, or null
        // when there are none, so the first value is null only for an empty list.
        currentVariant = if (currentVariant == null) if (availableVariants.isEmpty()) null else availableVariants.iterator()
            .next() else currentVariant
        return Pair2(currentVariant, availableVariants)
    }

    fun shortDescription(usage: Usage): String {
        // Guarding here lets the get() below assume the description is present.
        if (!hasShortDescription()) {
            return ""
        }
        val shortDescription = furniture.shortDescription().get()
        val descriptionBuilder = StringBuilder(shortDescription.length)
        // Only EMAIL adds a trailing HTML line break; any usage other than EMAIL, CART and RECAP
        // yields an empty string.
        when (usage) {
            Usage.EMAIL -> {
                descriptionBuilder.append(shortDescription)
                descriptionBuilder.append("<br/>")
            }
            Usage.CART, Usage.RECAP -> descriptionBuilder.append(shortDescription)
            else -> {
            }
        }
        return descriptionBuilder.toString()
    }

    fun configurationForDatasheet(): Configuration {
        return configuration
    }

    fun description(usage: Usage): String {
        if (!hasDescription()) {
            return ""
        }
        val parametricInformation = configuration.parametricInformation()
        // Builds, e.g. for CART: bold title, a space, "Width : 60" plus units, ", ", the height,
        // an optional ", " and depth, then "<br/>", a bold "Door count : " label and the count.
        // EMAIL instead uses bullets and "<br/>" separators.
        val descriptionBuilder = StringBuilder(150)
        val cartSeparator = ", "
        val emailSeparator = "<br/>"
        when (usage) {
            Usage.EMAIL -> {
                descriptionBuilder.append("<br/>")
                descriptionBuilder.append(
                    capitalizedWithColonAndFormat(
                        Strings.CART_EMAIL_PARAMETRIC_TITLE,
                        FormatType.BOLD_EMAIL
                    )
                )
            }
            Usage.CART, Usage.RECAP -> descriptionBuilder.append(
                capitalizedWithColonAndFormat(
                    Strings.CART_EMAIL_PARAMETRIC_TITLE,
                    FormatType.BOLD
                )
            )
            else -> {
            }
        }
        descriptionBuilder.append(" ")
        // EMAIL puts every dimension on its own line; other usages keep them comma-separated on
        // one line.
        val separator = if (usage === Usage.EMAIL) emailSeparator else cartSeparator
        if (usage === Usage.EMAIL) {
            descriptionBuilder.append(separator)
        }
        val dimensionUnits = Optional.of(Model.instance().text(Strings.CART_EMAIL_PARAMETRIC_UNITS))
        addDimension(
            descriptionBuilder,
            parametricInformation.width,
            Strings.CART_EMAIL_PARAMETRIC_WIDTH,
            usage,
            dimensionUnits,
            true
        )
        descriptionBuilder.append(separator)
        addDimension(
            descriptionBuilder,
            parametricInformation.height,
            Strings.CART_EMAIL_PARAMETRIC_HEIGHT,
            usage,
            dimensionUnits,
            true
        )
        // Depth is omitted entirely, separator included, when it is zero or negative.
        if (parametricInformation.depth > 0) {
            descriptionBuilder.append(separator)
            addDimension(
                descriptionBuilder,
                parametricInformation.depth,
                Strings.CART_EMAIL_PARAMETRIC_DEPTH,
                usage,
                dimensionUnits,
                true
            )
        }
        // No separator precedes the door count because addDimension with addLabel false starts
        // with its own "<br/>"; it takes no units and is shown in bold.
        addDimension(
            descriptionBuilder,
            parametricInformation.doorPanelCount.toFloat(),
            Strings.CART_EMAIL_PARAMETRIC_DOOR_COUNT,
            usage,
            Optional.absent<String>(),
            false
        )
        // Closes the last email line so the next email fragment starts on a new line.
        if (usage === Usage.EMAIL) {
            descriptionBuilder.append(separator)
        }
        return descriptionBuilder.toString()
    }

    fun hasConfigurationPrice(): Boolean {
        // Both conditions must hold: prices are allowed to be shown and the configuration price is
        // not BigDecimal.ZERO by equals.
        return displayPriceInternal() && configurationPriceAsNumber() != BigDecimal.ZERO
    }

    fun configurationPrice(usage: Usage): String {
        // A null total ends the method with an empty string.
        var configurationPrice = configuration.prices().totalAsString() ?: return ""
        // Only EMAIL decorates the total, with a bold label, an optional ecotax suffix and a line
        // break; CART and RECAP return the bare total string.
        when (usage) {
            Usage.EMAIL -> {
                val configurationPriceBuilder = StringBuilder(
                    capitalizedWithColonAndFormat(
                        Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES,
                        FormatType.BOLD_EMAIL
                    )
                )
                configurationPriceBuilder.append(" ")
                configurationPriceBuilder.append(configurationPrice)
                val ecotaxAsString = configuration.prices().totalEcotaxAsString()
                if (ecotaxAsString != null) {
                    configurationPriceBuilder.append(" ")
                    configurationPriceBuilder.append(ecotaxAsString)
                }
                configurationPriceBuilder.append("<br/>")
                configurationPrice = configurationPriceBuilder.toString()
            }
            Usage.CART, Usage.RECAP -> {
            }
            else -> {
            }
        }
        return configurationPrice
    }

    fun configurationPriceAsNumber(): BigDecimal {
        return configuration.price()
    }

    fun hasReference(): Boolean {
        // An empty reference string counts as no reference.
        return configuration.reference().isNotEmpty()
    }

    fun hasDatasheet(): Boolean {
        return furniture.hasDatasheet()
    }

    fun hasDescription(): Boolean {
        return configuration.hasParametricInformation()
    }

    fun hasVariants(): Boolean {
        return furniture.hasMultipleVariants()
    }

    fun hasPhoto(): Boolean {
        return configuration.mainPhoto().isPresent
    }

    fun hasShortDescription(): Boolean {
        return furniture.shortDescription().isPresent
    }

    fun isDisplayable(): Boolean {
        return furniture.isDisplayable
    }

    fun name(): String {
        val currentVariant = furniture.currentVariant()
        // A present variant with a null or empty name is treated as having no name, so no empty
        // parentheses are produced.
        val variantName = if (currentVariant.isPresent)
            if (currentVariant.get().name() == null || currentVariant.get().name().isEmpty()
            ) Optional.absent<String>() else Optional.of(currentVariant.get().name())
        else
            Optional.absent<String>()
        // For example furniture "Wardrobe" with variant "Oak" gives "Wardrobe (Oak)"; without a
        // usable variant name it is just "Wardrobe".
        val builder = StringBuilder(furniture.name())
        if (variantName.isPresent) {
            builder.append(" (")
            builder.append(variantName.get())
            builder.append(")")
        }
        return builder.toString()
    }

    fun photo(): Optional<String> {
        return configuration.mainPhoto()
    }

    fun price(): String? {
        // Null rather than an empty string when the global hidePriceDetails flag is set.
        return if (ModelConfiguration.hidePriceDetails) null else furniture
            .priceAsString()
    }

    fun reference(usage: Usage): String {
        // RECAP uses the short reference label and CART the full one, both plain-bold; EMAIL wraps
        // the full label and reference in italics and ends with a line break; other usages give
        // "".
        when (usage) {
            Usage.RECAP -> return StringBuilder(
                capitalizedWithColonAndFormat(
                    Strings.RECAP_SHORT_REFERENCE,
                    FormatType.BOLD
                )
            ).append(" ").append(
                configuration.reference()
            ).toString()
            Usage.CART -> return StringBuilder(
                capitalizedWithColonAndFormat(
                    Strings.RECAP_REFERENCE,
                    FormatType.BOLD
                )
            ).append(" ").append(
                configuration.reference()
            ).toString()
            Usage.EMAIL -> return "<i>" + capitalizedWithColonAndFormat(
                Strings.RECAP_REFERENCE,
                FormatType.BOLD_EMAIL
            ) + " " + configuration.reference() + "</i><br/>"
                else -> return ""
        }
    }

    fun selectVariant(selectedVariant: FurnitureVariant) {
        // Mutates the shared furniture object, so name() and availableVariants() reflect the new
        // variant afterwards.
        furniture.setCurrentVariant(Optional.of(selectedVariant))
    }

    // Appends a labelled dimension value, followed by its units when present.
    private fun addDimension(
            descriptionBuilder: StringBuilder,
            dimensionValue: Float,
            labelString: Strings,
            usage: Usage,
            units: Optional<String>,
            addLabel: Boolean
    ) {
        val isEmailTarget = usage === Usage.EMAIL
        // Only labelled email lines get a bullet and non-breaking space; the unlabelled path
        // supplies its own line break instead.
        if (isEmailTarget && addLabel) {
            descriptionBuilder.append(Model.instance().text(Strings.BULLET_SYMBOL))
            descriptionBuilder.append("&nbsp;")
        }
        val line = Model.instance().text(labelString) + " : "
        // When addLabel is false, the label still appears, but it is bold-formatted and preceded
        // by "<br/>"; when true it is plain text.
        descriptionBuilder.append(
            if (addLabel) line else StringBuilder("<br/>").append(
                Model.instance().formatText(
                    if (isEmailTarget) FormatType.BOLD_EMAIL
                    else FormatType.BOLD, line
                )
            ).toString()
        )
        descriptionBuilder.append(formattedDimension(dimensionValue))
        if (units.isPresent) {
            descriptionBuilder.append(units.get())
        }
    }

    private fun formattedDimension(value: Float): String {
        // Rounds to two decimals, then drops trailing zeros: 12.5f gives "12.5", 60f gives "60"
        // (toPlainString avoids "6E+1"), and 0.1f, stored inexactly, gives "0.1".
        return BigDecimal(value.toDouble()).setScale(
            2,
            RoundingMode.HALF_EVEN
        ).stripTrailingZeros().toPlainString()
    }
}
