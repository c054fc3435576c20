/*
 * Keeps the collections table of the local cache. create() builds its schema, and add() turns each
 * streamed API item into a one-row insert through CollectionRowMapper. emptyInternal() clears the
 * table, and deleteUnusedCollections() prunes collections that have no matching furniture. The
 * table must exist, via create(), before add results are written or pruning runs.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.DatabaseCleaner
import app.database.sql.SQLBuilder
import app.database.sql.TypedValues
import app.datalayer.DataLayer.DataLayerType
import com.talrerel.osmose.core.datalayer.providers.cache.CollectionProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.functions.Function

class CollectionCache(cacheManager: CacheManager, dataLayer: DataLayerType?) :
    _BaseCache(cacheManager, dataLayer), CollectionProvider {
    override fun tableName(): String {
        return "collections"
    }

    /**
     * With deleteTable the table itself is dropped, so create() has to run again before the table
     * is used; otherwise delete is called with no where clause and the schema stays.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS " + tableName())
        } else {
            database.delete(tableName(), null)
        }
    }

    override fun create() {
        database.execSQL("CREATE TABLE " + tableName() + " (_id INTEGER PRIMARY KEY,catalog_id INTEGER,name TEXT,reference TEXT,observation TEXT,technical_information TEXT,technical_description TEXT,style TEXT,provider_id INTEGER,provider_name TEXT,designer_name TEXT,congres TEXT,active BOOLEAN,web_sending BOOLEAN )")
    }

    override fun linkedTables(): List<Pair<String, String>> {
        return emptyList()
    }

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        // The call argument is not used; each emitted item maps to exactly one DBInsertList.
        return content.map<DBInsertList>(CollectionRowMapper)
    }

    override fun deleteUnusedCollections() {
        val whereParams = SQLBuilder.createQuery(200)
        whereParams.selectColumns(tableName(), true, "_id")
        whereParams.from(tableName())
        // Collections that no furniture refers to
        whereParams.leftJoin("furnitures", "collection_id", tableName(), "_id")
        whereParams.whereLong("furnitures", "_id", null)
        DatabaseCleaner.deleteRows(database, tableName(), whereParams)
    }

    /**
     * Being a nested object, the mapper cannot call the cache's tableName(), so the table name is
     * written out in the returned DBInsertList and must be kept equal to it.
     */
    object CollectionRowMapper : Function<APIContent, DBInsertList> {
        override fun apply(collection: APIContent): DBInsertList {
            val rows: MutableList<TypedValues> = ArrayList()
            val row = TypedValues()
            val translation = translations(collection)

            row.put("_id", collection.getLongOrNull("id"))
            row.put("catalog_id", collection.getLongOrZero("catalog_id"))
            row.put("name", translation.findString("name"))
            row.put("reference", collection.getString("reference"))
            row.put("observation", collection.getNonBlankString("observation"))
            row.put(
                "technical_information",
                translation.findStringOrNull("technical_informations")
            )
            row.put("technical_description", collection.getNonBlankString("technical_description"))
            row.put("style", collection.getNonBlankString("style"))
            row.put("provider_id", collection.getLongOrNull("provider_id"))
            row.put("provider_name", collection.getNonBlankString("provider_name"))
            row.put("designer_name", collection.getNonBlankString("designer_name"))
            row.put("congres", collection.getNonBlankString("congres"))
            row.put("active", collection.getBoolean("active"))
            row.put("web_sending", collection.getBoolean("web_sending"))
            rows.add(row)
            return DBInsertList("collections", rows)
        }
    }
}
