/*
 * Caches the catalog-language links downloaded from the API. Each incoming map becomes one row of
 * this table, which gets an index from CatalogLangLinkIndexes.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.cache.tables2.CatalogLangLinkIndexes
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable

/**
 * Catalog - lang links cache: the languages of each catalog, with their fallback language.
 */
class CatalogLangLinkCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer) {

    /**
     * Every incoming map yields one TableRows with a single row, its API id stored as the _id key.
     */
    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        content.map { link ->
            val row = TypedValues()
            row.putLong("_id", link.getLongOrNull("id"))
            row.putLong("catalog_id", link.getLongOrNull("catalog_id"))
            row.putLong("lang_id", link.getLongOrNull("lang_id"))
            row.putLong("fallback_lang_id", link.getLongOrNull("fallback_lang_id"))
            TableRows(tableName(), listOf(row))
        }

    /**
     * Used by both create and add, so both name the same table.
     */
    override fun tableName(): String = "catalog_lang_links"

    override fun create() {
        database.execSQL(
            "CREATE TABLE " + tableName() +
                " (_id INTEGER PRIMARY KEY, catalog_id INTEGER, lang_id INTEGER, fallback_lang_id INTEGER)"
        )
        database.execSQL(CatalogLangLinkIndexes.catalogIdIndexSql)
    }

    /**
     * No other table is linked to this one.
     */
    override fun linkedTables(): List<Pair2<String, String>> = emptyList()
}
