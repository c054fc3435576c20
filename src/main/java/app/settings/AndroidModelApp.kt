/*
 * Supplies the ModelApp settings and texts on Android from AppPreferences and app resources.
 * Currency, price coefficient and price display are looked up per catalog under preference keys
 * derived from the catalog. Currency and coefficient fall back to the catalog's own values, while
 * price display comes from the preference alone. The ecotax mode is chosen by which resource a
 * value alias resolves to. Formatting and fixed texts use HTML markup, and both throw
 * IllegalArgumentException for any type they do not handle.
 */
package app.settings

import android.content.Context
import android.util.TypedValue
import androidx.annotation.StringRes
import app.StringResources
import app.ValueResources
import app.preferences2.AppPreferences
import app.preferences2.DefaultSortings
import text.PreferenceHookHolder
import app.util.AppUtils
import com.talrerel.osmose.core.model.application.ModelApp
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.enums.references.ReferencesMode
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal

open class AndroidModelApp(val context: Context) : ModelApp {
    /**
     * When the catalog's default-currency flag is set, the app's default currency overrides the
     * catalog's own currency.
     */
    final override fun correctedCurrency(catalog: Catalog): String =
        if (preferences.getBooleanAppParameter(
                context,
                preferences.keyForCatalogDefaultCurrency(catalog),
            )
        ) {
            preferences.defaultCurrency
        } else {
            catalog.safeCurrency()
        }

    final override fun correctedPriceCoefficient(catalog: Catalog): BigDecimal {
        // A stored float overrides the catalog's coefficient and is widened through double, so
        // 1.1f becomes 1.10000002384185791015625.
        val coefficient = preferences.getOptFloatAppParameter(context, preferences.keyForCatalog(catalog, "CATALOG_PRICE_COEFFICIENT"))
        return if (coefficient != null) BigDecimal(coefficient.toDouble()) else catalog.priceCoefficient()
    }

    final override fun correctedPriceDisplay(catalog: Catalog): Boolean =
        preferences.getBooleanAppParameter(context, preferences.keyForCatalogPriceDisplay(catalog))

    final override fun ecotaxMode(): EcotaxMode {
        val value = TypedValue()
        // With reference resolution on, resourceId names the resource the alias finally points to,
        // which the when below compares against.
        context.resources.getValue(ValueResources.inn_ecotax_mode_value, value, true)
        return when (value.resourceId) {
            ValueResources.inn_ecotax_mode_to_include -> EcotaxMode.TO_INCLUDE
            ValueResources.inn_ecotax_mode_already_included -> EcotaxMode.ALREADY_INCLUDED
            else -> EcotaxMode.ALREADY_INCLUDED
        }
    }

    private val preferences: AppPreferences
        get() = AppPreferences

    // An installed string provider may supply the text before the bundled resource is used.
    fun localizedString(@StringRes stringId: Int): String {
        // The provider is consulted only when a hook is installed; a null answer falls through to
        // the bundled string.
        if (PreferenceHookHolder.getHook() != null) {
            val localized: String? = AppUtils.getString(context, stringId, *arrayOf<Any>())
            if (localized != null) {
                return localized
            }
        }
        return context.getString(stringId)
    }

    final override fun formatText(formatType: FormatType, toFormat: String): String {
        // The extra 8 chars of capacity cover the longest tag pair, "<b></b>", which is 7 chars.
        return buildString(toFormat.length + 8) {
            when (formatType) {
                // The email variants get exactly the same tags as the plain ones.
                FormatType.BOLD, FormatType.BOLD_EMAIL -> append("<b>").append(toFormat).append("</b>")
                FormatType.ITALIC, FormatType.ITALIC_EMAIL -> append("<i>").append(toFormat).append("</i>")
                else -> throw IllegalArgumentException("Format type not handled : $formatType")
            }
        }
    }

    final override fun projectSorting(): ProjectSorting {
        return preferences.getIntAppParameter(context, "PROJECT_SORTING").let {
            when {
                // A stored index past the end of the enum falls back to the default sorting: with
                // 3 sortings, a stored 3 gives the default.
                ProjectSorting.values().size <= it -> DefaultSortings.projectSortingDefault()
                else -> ProjectSorting.values()[it]
            }
        }
    }

    override fun referencesMode(): ReferencesMode = ReferencesMode.DEFAULT

    final override fun setPriceDisplay(catalog: Catalog, enabled: Boolean) {
        preferences.setBooleanAppParameter(context, preferences.keyForCatalogPriceDisplay(catalog), enabled)
    }

    override fun text(stringType: Strings): String = when (stringType) {
        Strings.BULLET_SYMBOL -> localizedString(StringResources.inn_bullet_symbol)
        // With no stored login, the result is an empty string.
        Strings.CREDENTIALS_CURRENT_MAIL -> preferences.login.orNull() ?: ""
        Strings.ELLIPSIZE_SYMBOL -> localizedString(StringResources.inn_ellipsize_symbol)
        Strings.FURNITURE_DIMENSION_UNIT_CM -> "cm"
        Strings.FURNITURE_DIMENSION_UNIT_INCH -> "in"
        Strings.FURNITURE_DIMENSION_UNIT_M -> "m"
        Strings.FURNITURE_VOLUME_UNIT -> "L"
        // A newline is an HTML break, matching the HTML tags used by formatText.
        Strings.NEWLINE -> "<br/>"
        Strings.SCREENSHOTATOR_EMPTY_G3DJ,
        Strings.SCREENSHOTATOR_EMPTY_I3DB,
        -> ""

        else -> throw IllegalArgumentException("$stringType not supported yet by the SDK")
    }
}
