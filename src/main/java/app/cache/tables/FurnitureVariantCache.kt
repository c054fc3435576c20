/*
 * Maps each variant item from the server to one row of furniture_variants. It prefers the
 * translated reference and name when the item names a catalog, and otherwise falls back to the
 * item's own non-blank values.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable

/**
 * Furniture variants cache: the variants a furniture can be switched to, which
 * [FurnitureVariantLinkCache] links to their furniture.
 */
class FurnitureVariantCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = "furniture_variants"

    override fun linkedTables(): List<Pair2<String, String>> = emptyList()

    override fun create() {
        database.execSQL("CREATE TABLE furniture_variants (_id INTEGER PRIMARY KEY, reference TEXT, name TEXT, position INTEGER)")
    }

    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        content.map { variant ->
            // Texts are read in the languages of the variant's catalog when it names one
            val translations = if (variant.getLongOrNull("catalog_id") != null) translations(variant) else null
            val values = TypedValues()
            values.putLong("_id", variant.getLongOrNull("id"))
            values.putString("reference", translations?.findStringOrNull("reference") ?: variant.getNonBlankString("reference"))
            values.putString("name", translations?.findStringOrNull("name") ?: variant.getNonBlankString("name"))
            // A missing position is stored as 0 rather than null, so such variants sort first.
            values.putLong("position", variant.getLongOrZero("position"))
            TableRows(tableName(), listOf(values))
        }
}
