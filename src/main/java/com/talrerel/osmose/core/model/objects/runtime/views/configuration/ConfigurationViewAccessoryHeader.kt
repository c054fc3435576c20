/*
 * Builds the header row for a configuration's accessories, which shows either an assembly theme or
 * the plain accessory list. The theme is read once from the configuration at construction. It
 * drives the title text, whose format depends on the Usage passed in. It also drives the total
 * price, which is either the theme's price or the sum of the accessory prices. Equality and
 * hashing depend only on the theme, and ordering treats all headers as equal.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import app.util.CommonUtils
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.utils.PriceUtils
import java.math.BigDecimal

class ConfigurationViewAccessoryHeader(
    usage: TopBannerMode,
    configuration: Configuration
) : ConfigurationViewItem(ConfigurationViewType.ACCESSORY_HEADER, usage, configuration) {

    /**
     * Read once when the item is built; the configuration's theme is not re-read later.
     */
    val theme: Optional<AssemblyTheme> = configuration.assemblyThemeInstance().theme()

    // A theme is only shown in place of the accessories when it carries its own price
    private fun isUsingTheme() = theme.isPresent && theme.get().useThemePrice()

    /**
     * Returns 0 for every pair, so headers add no ordering of their own.
     */
    override fun compareToInternal(item: ConfigurationViewItem): Int = 0

    /**
     * The cast throws ClassCastException for any other item type, and only the theme is compared.
     */
    override fun equalsInternal(item: ConfigurationViewItem): Boolean {
        val that = item as ConfigurationViewAccessoryHeader
        return CommonUtils.equalsNullSafe(theme, that.theme)
    }

    override fun hashCodeInternal(): Int = CommonUtils.hashCombine(0, theme)

    /**
     * Example: for EMAIL with a priced theme named Spring, the result is <h3>, the theme header
     * text, " : Spring", then </h3>; CART gives just Spring, and RECAP gives just the theme
     * header.
     */
    fun title(usage: Usage): String {
        val title: String
        val titleBuilder = StringBuilder(30)
        when (usage) {
            Usage.CART -> {
                title = if (isUsingTheme()) {
                    // A null or empty name falls back to the generic theme header text.
                    if (theme.get().name()?.isNotEmpty() == true) {
                        titleBuilder.append(theme.get().name()).toString()
                    } else {
                        Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER).toString()
                    }
                } else {
                    Model.instance().text(Strings.RECAP_ACCESSORY_HEADER).toString()
                }
            }
            Usage.RECAP -> {
                title = if (isUsingTheme()) {
                    Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER).toString()
                } else {
                    Model.instance().text(Strings.RECAP_ACCESSORY_HEADER).toString()
                }
            }
            Usage.EMAIL -> {
                titleBuilder.append("<h3>")
                if (isUsingTheme()) {
                    if (theme.get().name()?.isNotEmpty() == true) {
                        titleBuilder.append(Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER))
                            .append(" : ").append(theme.get().name())
                    } else {
                        titleBuilder.append(Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER))
                    }
                } else {
                    titleBuilder.append(Model.instance().text(Strings.RECAP_ACCESSORY_HEADER))
                }
                titleBuilder.append("</h3>")
                title = titleBuilder.toString()
            }
            else -> title = if (isUsingTheme()) {
                Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER).toString()
            } else {
                Model.instance().text(Strings.RECAP_ACCESSORY_HEADER).toString()
            }
        }
        return title
    }

    fun totalPrice(): String? {
        // Null means no price is shown: either price details are hidden globally or this item does
        // not display prices.
        if (ModelConfiguration.hidePriceDetails || !displayPriceInternal()) {
            return null
        }
        // Theme price when the theme has one, otherwise the sum of all accessory prices
        val price =
            if (theme.isPresent && configuration.assemblyThemeInstance().hasThemeWithPrice()) {
                configuration.prices().themes().price(theme.get())
            } else {
                // Starting at zero means an empty accessory map gives a zero total; for example,
                // prices 10.00 and 5.50 sum to 15.50 before formatting with the catalog.
                var accessoryPrice = BigDecimal.ZERO
                for (accessory: Accessory in configuration.accessories().values) {
                    accessoryPrice = accessoryPrice.add(accessory.price())
                }
                accessoryPrice
            }
        return PriceUtils.priceAsString(catalog(), price)
    }
}
