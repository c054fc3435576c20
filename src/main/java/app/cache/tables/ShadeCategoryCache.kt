/*
 * Keeps a local SQL table of shade categories. create() builds it with a parent_id index, add()
 * turns each API item into a one-row insert list, and the query methods read it back as typed
 * results. categoryData filters this table, while categoryIdsFromShadeIds reads the link table
 * filled by ShadeCategoryLinkCache. The column types passed to each query must stay in step with
 * the column order set in create().
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.cache.tables2.ShadeCategoryIndexes
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.SQLBuilder
import app.database.sql.DBResult.DataType.LONG
import app.database.sql.DBResult.DataType.STRING
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import app.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeCategoryProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import app.util.PhotoStyle
import io.reactivex.Flowable

class ShadeCategoryCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, dataLayer),
    ShadeCategoryProvider {

    override fun tableName(): String = "shade_categories"

    override fun create() {
        // Only _id and catalog_id are constrained, so parent_id, position and the text columns may
        // hold NULL, which suits the nullable values add() writes into them.
        database.execSQL("CREATE TABLE shade_categories (_id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,parent_id INTEGER,name TEXT,reference TEXT,position INTEGER,photo_style TEXT )")
        database.execSQL(ShadeCategoryIndexes.parentIdIndexSql)
    }

    override fun emptyInternal(deleteTable: Boolean) {
        // With deleteTable set, the table and its index are dropped, so create() has to run again
        // before any insert or query; otherwise only the rows are removed.
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS ${tableName()}")
        } else {
            database.delete(tableName(), null)
        }
    }

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { shadeCategory ->
            val shadeCategoryValue = TypedValues()
            // The name is taken from the item's translations, while reference comes straight from
            // the item's own fields.
            val translation = shadeCategory.translations()
            val values = ArrayList<TypedValues>()
            shadeCategoryValue.putLong("_id", shadeCategory.getLongOrZero("id"))
            shadeCategoryValue.putLong("catalog_id", shadeCategory.getLongOrZero("catalog_id"))
            shadeCategoryValue.putLong("parent_id", shadeCategory.getLongOrNull("parent_id"))
            shadeCategoryValue.putString("name", translation.findStringOrNull("name"))
            shadeCategoryValue.putString("reference", shadeCategory.getString("reference"))
            // The server field photo_scale_policy, or PARENT_POLICY's server value when it is
            // absent, is parsed by safeFromValue and written back with serverValue, so the column
            // holds a value produced by PhotoStyle rather than the raw input.
            shadeCategoryValue.putString(
                "photo_style",
                PhotoStyle.safeFromValue(
                    shadeCategory.getStringOr("photo_scale_policy", PhotoStyle.PARENT_POLICY.serverValue()),
                ).serverValue(),
            )
            shadeCategoryValue.putLong("position", shadeCategory.getLongOrNull("position"))

            values.add(shadeCategoryValue)

            // Each API item maps to its own DBInsertList holding exactly one row.
            DBInsertList("shade_categories", values)
        }

    /**
     * @param shadeCategoryId  shade category id
     * @param shadeCategoryRef list of references
     * @param parentId         parent category id
     * @return result with all data
     */
    fun categoryData(
        shadeCategoryId: Long?,
        shadeCategoryRef: List<String>?,
        parentId: Long?,
    ): DataResult {
        val builder = SQLBuilder.createQuery(100)
        builder.selectColumns("shade_categories", true)
        builder.from("shade_categories")
        // Each non-null argument adds one condition and a null argument adds none, so passing all
        // nulls applies no filter.
        if (shadeCategoryId != null) {
            builder.whereLong("shade_categories", "_id", shadeCategoryId)
        }
        if (shadeCategoryRef != null) {
            builder.whereIn("shade_categories", "reference", shadeCategoryRef)
        }
        if (parentId != null) {
            builder.whereLong("shade_categories", "parent_id", parentId)
        }
        // The seven types match the column order in create(): _id, catalog_id, parent_id, name,
        // reference, position, photo_style.
        return database
            .query(
                builder.toString(),
                LONG,
                LONG,
                LONG,
                STRING,
                STRING,
                LONG,
                STRING
            )
    }

    /**
     * @param shadeIds which shades to search
     * @return result with all data
     */
    fun categoryIdsFromShadeIds(shadeIds: Collection<Long>): DataResult {
        val builder = SQLBuilder.createQuery(100)
        // Only shade_id and shade_category_id are selected, in that order, which the two LONG
        // types below follow.
        builder.selectColumns("shade_category_links", true, "shade_id", "shade_category_id")
        builder.from("shade_category_links")
        builder.whereIn("shade_category_links", "shade_id", shadeIds)
        return database.query(
            builder.toString(),
            LONG,
            LONG
        )
    }

    override fun linkedTables(): List<Pair<String, String>> = emptyList()
}
