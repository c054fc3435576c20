/*
 * Keeps the local table that links shades to shade categories. create() builds it with an index
 * from ShadeCategoryLinkIndexes, add() turns each API item into a one-row insert, and
 * emptyInternal clears or drops it. ShadeCategoryCache.categoryIdsFromShadeIds reads this table,
 * so its column names must stay as declared here.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.cache.tables2.ShadeCategoryLinkIndexes
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeCategoryLinkProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

class ShadeCategoryLinkCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer), ShadeCategoryLinkProvider {

    override fun tableName(): String = "shade_category_links"

    override fun create() {
        database.execSQL("CREATE TABLE shade_category_links (_id INTEGER PRIMARY KEY,shade_category_id INTEGER,shade_id INTEGER )")
        database.execSQL(ShadeCategoryLinkIndexes.shadeCategoryIndexSql)
    }

    override fun emptyInternal(deleteTable: Boolean) {
        // Dropping removes the table and its index, so create() must run again; deleting keeps
        // both and removes only the rows.
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS ${tableName()}")
        } else {
            database.delete(tableName(), null)
        }
    }

    /**
     * Each item gives one row whose three columns all come from getLongOrZero, unlike the nullable
     * reads in ShadeCategoryCache.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { shadeCategoryLink ->
            val catalogValue = TypedValues()
            val values = ArrayList<TypedValues>()
            catalogValue.putLong("_id", shadeCategoryLink.getLongOrZero("id"))
            catalogValue.putLong("shade_id", shadeCategoryLink.getLongOrZero("shade_id"))
            catalogValue.putLong("shade_category_id", shadeCategoryLink.getLongOrZero("shade_category_id"))
            values.add(catalogValue)
            DBInsertList("shade_category_links", values)
        }

    override fun linkedTables(): List<Pair<String, String>> = emptyList()
}
