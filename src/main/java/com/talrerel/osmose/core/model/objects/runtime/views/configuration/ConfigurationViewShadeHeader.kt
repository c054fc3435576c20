/*
 * Builds the header line and the total price shown above a configuration's shades, switching
 * between a theme label and a generic shade label. The theme is read once at construction and
 * drives both the label and the price source through isUsingTheme. Title and price text vary by
 * usage: plain text for cart and recap, HTML fragments for email. Equality and hashing depend only
 * on the theme.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.utils.PriceUtils
import app.util.CommonUtils
import java.math.BigDecimal

class ConfigurationViewShadeHeader(usage: TopBannerMode, configuration: Configuration) : ConfigurationViewItem(
    ConfigurationViewType.SHADE_HEADER,
    usage,
    configuration
) {
    /**
     * Captured once at construction, so a theme changed on the configuration afterwards is not
     * reflected by this header.
     */
    private val theme: Optional<Theme> = configuration.themeInstance().theme()

    /**
     * True only when a theme exists and either it prices itself or the furniture's shade config
     * allows theme configuration.
     */
    private val isUsingTheme: Boolean
        get() = theme.isPresent && (theme.get().useThemePrice() || configuration.furniture()
            .shadeConfig().isThemeConfigurable)

    /**
     * Priority: hidden price details give zero, then a priced theme's own price, else the sum of
     * the individual shades.
     */
    private fun totalPrice(): BigDecimal = if (ModelConfiguration.hidePriceDetails) {
        BigDecimal.ZERO
    } else if (theme.isPresent && configuration.themeInstance().hasThemeWithPrice()) {
        configuration.prices().themes().price(theme.get())
    } else {
        // Starts at zero, so no shades yields zero; e.g. shades priced 10 and 15 give 25.
        var totalPrice = BigDecimal.ZERO
        for (shade in configuration.shades().values) {
            totalPrice = totalPrice.add(shade.price())
        }
        totalPrice
    }

    override fun compareToInternal(other: ConfigurationViewItem): Int {
        return 0
    }

    /**
     * Expects other to be a ConfigurationViewShadeHeader and compares only the theme Optionals.
     */
    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        val header = other as ConfigurationViewShadeHeader
        return CommonUtils.equalsNullSafe(theme, header.theme)
    }

    override fun hashCodeInternal(): Int {
        // Hash uses only the theme, consistent with equalsInternal.
        return CommonUtils.hashCombine(0, theme)
    }

    fun title(usage: Usage): String {
        val result = StringBuilder(30)
        when (usage) {
            // A non-empty theme name replaces the theme header text; a null or empty name falls
            // back to the localized theme header.
            Usage.CART, Usage.RECAP -> {
                if (isUsingTheme) {
                    if (theme.get().name() == null || theme.get().name().isEmpty()) {
                        result.append(Model.instance().text(Strings.RECAP_THEME_HEADER))
                    } else {
                        result.append(theme.get().name())
                    }
                } else {
                    result.append(Model.instance().text(Strings.RECAP_SHADE_HEADER))
                }
            }
            // Email wraps the title in an h3 and, unlike recap, keeps the theme header text before
            // a non-empty theme name, joined by " : ".
            Usage.EMAIL -> {
                result.append("<h3>")
                if (isUsingTheme) {
                    if (theme.get().name() == null || theme.get().name().isEmpty()) {
                        result.append(Model.instance().text(Strings.RECAP_THEME_HEADER))
                    } else {
                        result.append(Model.instance().text(Strings.RECAP_THEME_HEADER)).append(" : ")
                            .append(theme.get().name())
                    }
                } else {
                    result.append(Model.instance().text(Strings.RECAP_SHADE_HEADER))
                }
                result.append("</h3>")
            }
            else -> {
                // Same outcome as the cart/recap branch, with the name check written in the
                // opposite order.
                if (isUsingTheme) {
                    if (theme.get().name() != null && !theme.get().name().isEmpty()) {
                        result.append(theme.get().name())
                    } else {
                        result.append(Model.instance().text(Strings.RECAP_THEME_HEADER))
                    }
                } else {
                    result.append(Model.instance().text(Strings.RECAP_SHADE_HEADER))
                }
            }
        }
        return result.toString()
    }

    /**
     * Returns null when the price should not be shown; otherwise the formatted total for the given
     * usage.
     */
    fun totalPrice(usage: Usage): String? {
        when (usage) {
            Usage.CART, Usage.RECAP -> if (!super.displayPriceInternal()) {
                return null
            }
            // For email, the price is suppressed only when price display is off and a theme is in
            // use; without a theme, it is still shown.
            Usage.EMAIL -> if (!super.displayPriceInternal() && isUsingTheme) {
                return null
            }
        }
        // Computed only after the visibility checks pass.
        val total = totalPrice()
        return when (usage) {
            Usage.CART, Usage.RECAP -> PriceUtils.priceAsString(catalog(), total)
            Usage.EMAIL -> {
                // If formatting yields null, the email result is null too; otherwise the bold
                // base-price label, a space, the price and two line breaks.
                PriceUtils.priceAsString(catalog(), total)?.let {
                    StringBuilder(
                        ModelConfiguration
                            .capitalizedWithColonAndFormat(
                                Strings.RECAP_BASE_PRICE,
                                FormatType.BOLD_EMAIL
                            )
                    )
                        .append(" ")
                        .append(it)
                        .append("<br/><br/>")
                        .toString()
                }
            }
        }
    }
}
