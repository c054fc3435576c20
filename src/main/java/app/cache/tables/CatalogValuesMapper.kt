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
import java.math.BigDecimal

internal object CatalogValuesMapper : Function<APIContent, DBInsertList> {
    override fun apply(catalog: APIContent): DBInsertList {
        val catalogCacheValues = TypedValues()
        val rows = ArrayList<TypedValues>()
        // A catalog without an id throws here; every other field may be missing.
        val catalogId = catalog.firstLong("id")!!
        val defaultLanguageId = catalog.firstLong("default_lang_id")
        // Default language of the catalog, looked up in the language cache
        val defaultLanguage: String? = if (defaultLanguageId != null) {
            // The language cache must already hold the default language, otherwise the name stays
            // null and the translation choice works without a default.
            val cacheManager = DataLayer.dataLayerComponent().cacheManager().get() as CacheManager
            (cacheManager.languageProvider() as LanguageCache).languagesWithIds(setOf(defaultLanguageId)).use { result ->
                if (result.moveToNext()) result.stringAt(1) else null
            }
        } else {
            null
        }
        val availableLanguages: List<TranslationAvailableLanguage> =
            DataLayer.dataLayerComponent().availableLanguages(catalogId)
        val choice: TranslationChoice = TranslationPossibilities(defaultLanguage, availableLanguages)
            .chooseTranslation(DataLayer.settings().preferredLanguage().get(""))
        val catalogTr = _BaseCache.translations(catalog, choice)
        // Any failure reading the measurement system, including a missing value, falls back to
        // METRIC, which keeps the NOT NULL column filled.
        val measurementSystem = try {
            MeasurementSystem.safeFromValue(catalogTr.findString("measurement_system"))
        } catch (e: Exception) {
            MeasurementSystem.METRIC
        }
        catalogCacheValues.putLong("_id", catalogId)
        catalogCacheValues.putString("name", catalogTr.findStringOrNull("name"))
        catalogCacheValues.putString("short_name", catalogTr.findStringOrNull("short_name"))
        catalogCacheValues.putString("description", catalogTr.findStringOrNull("description"))
        val tabsKeys: MutableList<String> = ArrayList()
        // Unknown tab keys are dropped and the rest are stored as a comma list, for example
        // "a,unknown,b" becomes "a,b"; an empty list stores an empty string.
        for (tabsKey in catalog.getStringList("furniture_description_tabs")) {
            try {
                tabsKeys.add(FurnitureDescTabs.ServerTabs.safeFromValue(tabsKey).serverValue())
            } catch (e: IllegalArgumentException) {
                // Keys that does not correspond to any tab are ignored
            }
        }
        catalogCacheValues.putString("furniture_description_tabs", Joiner.on(",").join(tabsKeys))
        catalogCacheValues.putString("visualization_mode", Mode3d.safeFromValue(catalog.firstOr("visualization_mode", Mode3d.USE_COMPANY_VALUE.serverValue())).serverValue())
        catalogCacheValues.putLong("company_id", catalog.firstLong("company_id"))
        // The server prefixes some policies with their scope, so the prefix is stripped before
        // parsing, for example "catalog_fit" is parsed as "fit".
        catalogCacheValues.putString("catalog_photo_style", PhotoStyle.safeFromValue(catalog.first("catalog_photo_scale_policy").replace("catalog_", "")).serverValue())
        // photo_style is parsed as sent, with no prefix removed.
        catalogCacheValues.putString("photo_style", PhotoStyle.safeFromValue(catalog.first("photo_scale_policy")).serverValue())
        catalogCacheValues.putString("shades_photo_style", PhotoStyle.safeFromValue(catalog.first("shades_photo_scale_policy").replace("shades_", "")).serverValue())
        catalogCacheValues.putString("accessories_photo_style", PhotoStyle.safeFromValue(catalog.first("accessories_photo_scale_policy").replace("accessories_", "")).serverValue())
        catalogCacheValues.putString("shade_categories_photo_style", PhotoStyle.safeFromValue(catalog.first("shade_categories_photo_scale_policy").replace("shade_category_", "")).serverValue())
        catalogCacheValues.putString("x", catalogTr.findStringOrNull("x"))
        catalogCacheValues.putString("y", catalogTr.findStringOrNull("y"))
        catalogCacheValues.putString("z", catalogTr.findStringOrNull("z"))

        // The currency starts from the application default and is replaced only when the
        // translated content holds a non-null value.
        var catalogCurrency = Model.instance().text(Strings.CURRENCY_DEFAULT)
        // keyToSearch changes what translatedContent() looks up, so it must be set right before
        // each call that depends on it.
        catalogTr.keyToSearch = "currency"
        val currencyContent = catalogTr.translatedContent()
        if (currencyContent != null) {
            val translatedCurrency = currencyContent.firstOr(catalogTr.keyToSearch, catalogCurrency)
            if (translatedCurrency != null) {
                catalogCurrency = translatedCurrency
            }
        }
        // Written through the raw values map rather than putString.
        catalogCacheValues.values.put("currency", catalogCurrency)

        catalogCacheValues.putLong("primary_category", catalog.firstLong("primary_category_id"))
        catalogCacheValues.putLong("secondary_category", catalog.firstLong("secondary_category_id"))
        catalogCacheValues.putBoolean("datasheet", catalog.getBooleanOr("datasheet", false))
        catalogCacheValues.putBoolean("extended_cells", catalog.getBooleanOr("extended_cells", false))

        // A missing translation or value gives a coefficient of 1, so prices stay unchanged.
        val defaultCoefficient = BigDecimal.ONE
        catalogTr.keyToSearch = "price_coefficient"
        val coefficientContent = catalogTr.translatedContent()
        val priceCoefficient = if (coefficientContent != null) {
            coefficientContent.firstDoubleOr(catalogTr.keyToSearch, defaultCoefficient)
        } else {
            defaultCoefficient.toDouble()
        }
        catalogCacheValues.putDouble("price_coefficient", priceCoefficient)

        // The option fields are read with firstNonBlank, so blank server values are not stored as
        // they are.
        catalogCacheValues.putString("option_string_1", catalog.firstNonBlank("option_string_1"))
        catalogCacheValues.putString("option_string_2", catalog.firstNonBlank("option_string_2"))
        catalogCacheValues.putString("option_string_3", catalog.firstNonBlank("option_string_3"))
        catalogCacheValues.putString("option_string_4", catalog.firstNonBlank("option_string_4"))
        catalogCacheValues.putString("option_string_5", catalog.firstNonBlank("option_string_5"))
        catalogCacheValues.putString("option_number_1", catalog.firstNonBlank("option_number_1"))
        catalogCacheValues.putString("option_number_2", catalog.firstNonBlank("option_number_2"))
        catalogCacheValues.putString("option_number_3", catalog.firstNonBlank("option_number_3"))
        catalogCacheValues.putString("option_number_4", catalog.firstNonBlank("option_number_4"))
        catalogCacheValues.putString("option_number_5", catalog.firstNonBlank("option_number_5"))
        catalogCacheValues.putDouble("parametric_depth_default", catalog.firstDouble("parametric_depth_default"))
        catalogCacheValues.putDouble("parametric_depth_max", catalog.firstDouble("parametric_depth_max"))
        catalogCacheValues.putDouble("parametric_depth_min", catalog.firstDouble("parametric_depth_min"))
        catalogCacheValues.putDouble("parametric_height_default", catalog.firstDouble("parametric_height_default"))
        catalogCacheValues.putDouble("parametric_height_max", catalog.firstDouble("parametric_height_max"))
        catalogCacheValues.putDouble("parametric_height_min", catalog.firstDouble("parametric_height_min"))
        catalogCacheValues.putDouble("parametric_width_default", catalog.firstDouble("parametric_width_default"))
        catalogCacheValues.putDouble("parametric_width_max", catalog.firstDouble("parametric_width_max"))
        catalogCacheValues.putDouble("parametric_width_min", catalog.firstDouble("parametric_width_min"))
        catalogCacheValues.putDouble("parametric_door_max_width", catalog.firstDouble("parametric_door_max_width"))
        catalogCacheValues.putDouble("parametric_door_min_width", catalog.firstDouble("parametric_door_min_width"))
        // Every order is normalised through SortingOrder so only known server values reach the
        // table.
        catalogCacheValues.putString("accessory_order", SortingOrder.safeFromValue(catalog.first("accessory_order")).serverValue())
        catalogCacheValues.putString("location_order", SortingOrder.safeFromValue(catalog.first("location_order")).serverValue())
        catalogCacheValues.putString("assembly_theme_order", SortingOrder.safeFromValue(catalog.first("assembly_theme_order")).serverValue())
        catalogCacheValues.putString("capture_order", SortingOrder.safeFromValue(catalog.first("capture_order")).serverValue())
        catalogCacheValues.putString("category_order", SortingOrder.safeFromValue(catalog.first("category_order")).serverValue())
        catalogCacheValues.putString("dressing_theme_order", SortingOrder.safeFromValue(catalog.first("dressing_theme_order")).serverValue())
        catalogCacheValues.putString("furniture_order", SortingOrder.safeFromValue(catalog.first("furniture_order")).serverValue())
        catalogCacheValues.putString("furniture_variant_order", SortingOrder.safeFromValue(catalog.first("furniture_variant_order")).serverValue())
        catalogCacheValues.putString("shade_order", SortingOrder.safeFromValue(catalog.first("shade_order")).serverValue())
        catalogCacheValues.putString("shade_category_order", SortingOrder.safeFromValue(catalog.first("shade_category_order")).serverValue())
        catalogCacheValues.putString("tag_order", SortingOrder.safeFromValue(catalog.first("tag_order")).serverValue())
        catalogCacheValues.putString("zone_order", SortingOrder.safeFromValue(catalog.first("zone_order")).serverValue())
        // Search flags use getBoolean with no default, unlike datasheet and extended_cells, which
        // default to false.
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
        catalogCacheValues.putString("measurement_system", measurementSystem.serverValue())
        catalogCacheValues.putString("language_preferred", choice.preferredLanguage())
        catalogCacheValues.putString("language_fallback", choice.fallbackLanguage())
        // Exactly one row is produced for each catalog, keyed by the server id in _id.
        rows.add(catalogCacheValues)
        return DBInsertList("catalogs", rows)
    }
}
