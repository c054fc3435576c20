/*
 * Converts one catalog's API content into a single row for the catalogs table. It first resolves a
 * translation choice from the catalog's default language, its available languages and the device
 * locale. Translatable fields are then read through that choice, and plain fields straight from
 * the content. Enum-like values are normalized through safeFromValue and serverValue. Absent
 * values get defaults such as metric measurement, the app's default currency or a price
 * coefficient of 1. The language cache and the LANGUAGES data layer are queried during mapping
 * through DataLayer.instance, so both must be reachable at that point.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import app.util.PhotoStyle
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.server.TranslationAvailableLanguage
import com.talrerel.osmose.core.model.objects.server.TranslationPossibilities
import com.google.common.base.Joiner
import io.reactivex.functions.Function
import app.datalayer.cached.LanguageData
import java.math.BigDecimal
import java.util.Locale

/**
 * A stateless object used as an RxJava mapping function. CatalogCache.add applies it to each
 * content item, so it runs once per catalog.
 */
internal object CatalogValuesMapper : Function<APIContent, DBInsertList> {
    override fun apply(catalog: APIContent): DBInsertList {
        val catalogCacheValues = TypedValues()
        val rows = ArrayList<TypedValues>()
        // The catalog id is required: content without "id" throws NullPointerException here, and
        // nothing is inserted for that item.
        val catalogId = catalog.getLongOrNull("id")!!
        val defaultLanguageId = catalog.getLongOrNull("default_lang_id")
        // Default language of the catalog, looked up in the language cache
        val defaultLanguage: String? = if (defaultLanguageId != null) {
            val cacheManager = DataLayer.instance.cacheManager()
            // Looks up only the default language id and takes the string in column 1 of the first
            // row. use closes the result, and an id with no row leaves the default language null.
            cacheManager.languageCache().languagesWithIds(setOf(defaultLanguageId)).use { result ->
                if (result.moveToNext()) result.asStringOrNull(1) else null
            }
        } else {
            null
        }
        // The cast throws ClassCastException if the LANGUAGES data layer is not a LanguageData.
        val availableLanguages: List<TranslationAvailableLanguage> =
            (DataLayer.instance.dataFor(DataLayer.DataLayerType.LANGUAGES) as LanguageData).findAvailableLanguages(catalogId)
        // Picks translations by the device locale's language code, for example "fr" for a French
        // locale, against the catalog's default and available languages. The same choice feeds
        // every translated field and the two language columns at the end.
        val choice: TranslationChoice = TranslationPossibilities(defaultLanguage, availableLanguages)
            .chooseTranslation(Locale.getDefault().language)
        val catalogTr = _BaseCache.translations(catalog, choice)
        // Any exception while reading or converting measurement_system falls back to METRIC, which
        // keeps the NOT NULL column filled.
        val measurementSystem = try {
            MeasurementSystem.safeFromValue(catalogTr.findString("measurement_system"))
        } catch (e: Exception) {
            MeasurementSystem.METRIC
        }
        catalogCacheValues.putLong("_id", catalogId)
        catalogCacheValues.putString("name", catalogTr.findStringOrNull("name"))
        catalogCacheValues.putString("short_name", catalogTr.findStringOrNull("short_name"))
        catalogCacheValues.putString("description", catalogTr.findStringOrNull("description"))
        // Unknown tab keys are dropped, and the rest keep their server order. For example, three
        // keys of which one matches no tab give two server values joined by a comma. An empty list
        // stores an empty string.
        val tabsKeys: MutableList<String> = ArrayList()
        for (tabsKey in catalog.getStringList("furniture_description_tabs")) {
            try {
                tabsKeys.add(FurnitureDescTabs.ServerTabs.safeFromValue(tabsKey).serverValue())
            } catch (e: IllegalArgumentException) {
                // Keys that does not correspond to any tab are ignored
            }
        }
        catalogCacheValues.putString("furniture_description_tabs", Joiner.on(",").join(tabsKeys))
        // A missing visualization_mode is stored as USE_COMPANY_VALUE.
        catalogCacheValues.putString("visualization_mode", Mode3d.safeFromValue(catalog.getStringOr("visualization_mode", Mode3d.USE_COMPANY_VALUE.serverValue())).serverValue())
        catalogCacheValues.putLong("company_id", catalog.getLongOrNull("company_id"))
        // Each policy carries a section prefix that is stripped before conversion, so
        // "catalog_<style>" becomes "<style>". replace removes every occurrence of the prefix, not
        // just the leading one, and photo_scale_policy has no prefix to strip. These reads use
        // getString with no default.
        catalogCacheValues.putString("catalog_photo_style", PhotoStyle.safeFromValue(catalog.getString("catalog_photo_scale_policy").replace("catalog_", "")).serverValue())
        catalogCacheValues.putString("photo_style", PhotoStyle.safeFromValue(catalog.getString("photo_scale_policy")).serverValue())
        catalogCacheValues.putString("shades_photo_style", PhotoStyle.safeFromValue(catalog.getString("shades_photo_scale_policy").replace("shades_", "")).serverValue())
        catalogCacheValues.putString("accessories_photo_style", PhotoStyle.safeFromValue(catalog.getString("accessories_photo_scale_policy").replace("accessories_", "")).serverValue())
        catalogCacheValues.putString("shade_categories_photo_style", PhotoStyle.safeFromValue(catalog.getString("shade_categories_photo_scale_policy").replace("shade_category_", "")).serverValue())
        catalogCacheValues.putString("x", catalogTr.findStringOrNull("x"))
        catalogCacheValues.putString("y", catalogTr.findStringOrNull("y"))
        catalogCacheValues.putString("z", catalogTr.findStringOrNull("z"))

        // Currency starts as the app's default text. It is replaced only when a translation is
        // found and yields a non-null value for the key.
        var catalogCurrency = Model.instance().text(Strings.CURRENCY_DEFAULT)
        // keyToSearch is state on catalogTr that findTranslation reads, so it must be set right
        // before each lookup. It is set again for price_coefficient below.
        catalogTr.keyToSearch = "currency"
        val currencyContent = catalogTr.findTranslation()
        if (currencyContent != null) {
            // Passing the current currency as the default means a translation that lacks the key
            // keeps the default currency.
            val translatedCurrency = currencyContent.getStringOr(catalogTr.keyToSearch, catalogCurrency)
            if (translatedCurrency != null) {
                catalogCurrency = translatedCurrency
            }
        }
        catalogCacheValues.putString("currency", catalogCurrency)

        catalogCacheValues.putLong("primary_category", catalog.getLongOrNull("primary_category_id"))
        catalogCacheValues.putLong("secondary_category", catalog.getLongOrNull("secondary_category_id"))
        catalogCacheValues.putBoolean("datasheet", catalog.getBooleanOr("datasheet", false))
        catalogCacheValues.putBoolean("extended_cells", catalog.getBooleanOr("extended_cells", false))

        // The coefficient defaults to 1. A missing translation gives 1.0, and a translation
        // without the key falls back to the same BigDecimal.ONE through getDoubleOr.
        val defaultCoefficient = BigDecimal.ONE
        catalogTr.keyToSearch = "price_coefficient"
        val coefficientContent = catalogTr.findTranslation()
        val priceCoefficient = if (coefficientContent != null) {
            coefficientContent.getDoubleOr(catalogTr.keyToSearch, defaultCoefficient)
        } else {
            defaultCoefficient.toDouble()
        }
        catalogCacheValues.putDouble("price_coefficient", priceCoefficient)

        // All ten option columns go through getNonBlankString, and the number options are stored
        // as text like the string ones.
        catalogCacheValues.putString("option_string_1", catalog.getNonBlankString("option_string_1"))
        catalogCacheValues.putString("option_string_2", catalog.getNonBlankString("option_string_2"))
        catalogCacheValues.putString("option_string_3", catalog.getNonBlankString("option_string_3"))
        catalogCacheValues.putString("option_string_4", catalog.getNonBlankString("option_string_4"))
        catalogCacheValues.putString("option_string_5", catalog.getNonBlankString("option_string_5"))
        catalogCacheValues.putString("option_number_1", catalog.getNonBlankString("option_number_1"))
        catalogCacheValues.putString("option_number_2", catalog.getNonBlankString("option_number_2"))
        catalogCacheValues.putString("option_number_3", catalog.getNonBlankString("option_number_3"))
        catalogCacheValues.putString("option_number_4", catalog.getNonBlankString("option_number_4"))
        catalogCacheValues.putString("option_number_5", catalog.getNonBlankString("option_number_5"))
        // Parametric bounds are stored as given, and null when absent. No check that min, default
        // and max are ordered is made here.
        catalogCacheValues.putDouble("parametric_depth_default", catalog.getDoubleOrNull("parametric_depth_default"))
        catalogCacheValues.putDouble("parametric_depth_max", catalog.getDoubleOrNull("parametric_depth_max"))
        catalogCacheValues.putDouble("parametric_depth_min", catalog.getDoubleOrNull("parametric_depth_min"))
        catalogCacheValues.putDouble("parametric_height_default", catalog.getDoubleOrNull("parametric_height_default"))
        catalogCacheValues.putDouble("parametric_height_max", catalog.getDoubleOrNull("parametric_height_max"))
        catalogCacheValues.putDouble("parametric_height_min", catalog.getDoubleOrNull("parametric_height_min"))
        catalogCacheValues.putDouble("parametric_width_default", catalog.getDoubleOrNull("parametric_width_default"))
        catalogCacheValues.putDouble("parametric_width_max", catalog.getDoubleOrNull("parametric_width_max"))
        catalogCacheValues.putDouble("parametric_width_min", catalog.getDoubleOrNull("parametric_width_min"))
        catalogCacheValues.putDouble("parametric_door_max_width", catalog.getDoubleOrNull("parametric_door_max_width"))
        catalogCacheValues.putDouble("parametric_door_min_width", catalog.getDoubleOrNull("parametric_door_min_width"))
        // Each order is normalized through SortingOrder, so only its server values reach the
        // table.
        catalogCacheValues.putString("accessory_order", SortingOrder.safeFromValue(catalog.getString("accessory_order")).serverValue())
        catalogCacheValues.putString("location_order", SortingOrder.safeFromValue(catalog.getString("location_order")).serverValue())
        catalogCacheValues.putString("assembly_theme_order", SortingOrder.safeFromValue(catalog.getString("assembly_theme_order")).serverValue())
        catalogCacheValues.putString("capture_order", SortingOrder.safeFromValue(catalog.getString("capture_order")).serverValue())
        catalogCacheValues.putString("category_order", SortingOrder.safeFromValue(catalog.getString("category_order")).serverValue())
        catalogCacheValues.putString("dressing_theme_order", SortingOrder.safeFromValue(catalog.getString("dressing_theme_order")).serverValue())
        catalogCacheValues.putString("furniture_order", SortingOrder.safeFromValue(catalog.getString("furniture_order")).serverValue())
        catalogCacheValues.putString("furniture_variant_order", SortingOrder.safeFromValue(catalog.getString("furniture_variant_order")).serverValue())
        catalogCacheValues.putString("shade_order", SortingOrder.safeFromValue(catalog.getString("shade_order")).serverValue())
        catalogCacheValues.putString("shade_category_order", SortingOrder.safeFromValue(catalog.getString("shade_category_order")).serverValue())
        catalogCacheValues.putString("tag_order", SortingOrder.safeFromValue(catalog.getString("tag_order")).serverValue())
        catalogCacheValues.putString("zone_order", SortingOrder.safeFromValue(catalog.getString("zone_order")).serverValue())
        // Search flags use getBoolean with no default, unlike datasheet and extended_cells. Their
        // display names come from the translated content.
        catalogCacheValues.putBoolean("x_search_enabled", catalog.getBoolean("x_search_enabled"))
        catalogCacheValues.putString("x_search_name", catalogTr.findStringOrNull("x_search_name"))
        catalogCacheValues.putBoolean("y_search_enabled", catalog.getBoolean("y_search_enabled"))
        catalogCacheValues.putString("y_search_name", catalogTr.findStringOrNull("y_search_name"))
        catalogCacheValues.putBoolean("z_search_enabled", catalog.getBoolean("z_search_enabled"))
        catalogCacheValues.putString("z_search_name", catalogTr.findStringOrNull("z_search_name"))
        catalogCacheValues.putBoolean("name_search_enabled", catalog.getBoolean("name_search_enabled"))
        catalogCacheValues.putString("name_search_name", catalogTr.findStringOrNull("name_search_name"))
        catalogCacheValues.putBoolean("reference_search_enabled", catalog.getBoolean("reference_search_enabled"))
        catalogCacheValues.putString("reference_search_name", catalogTr.findStringOrNull("reference_search_name"))
        catalogCacheValues.putBoolean("collection_search_enabled", catalog.getBoolean("collection_search_enabled"))
        catalogCacheValues.putString("collection_search_name", catalogTr.findStringOrNull("collection_search_name"))
        catalogCacheValues.putBoolean("provider_search_enabled", catalog.getBoolean("provider_search_enabled"))
        catalogCacheValues.putString("provider_search_name", catalogTr.findStringOrNull("provider_search_name"))
        // Stored in its server form, which the reader gets back as a string.
        catalogCacheValues.putString("measurement_system", measurementSystem.serverValue())
        // The chosen preferred and fallback languages are saved with the row, so readers can tell
        // which translation the text columns hold.
        catalogCacheValues.putString("language_preferred", choice.preferredLanguage())
        catalogCacheValues.putString("language_fallback", choice.fallbackLanguage())
        rows.add(catalogCacheValues)
        // The single-row list targets "catalogs", the name that CatalogCache.tableName returns.
        return DBInsertList("catalogs", rows)
    }
}
