/*
 * Caches theme links in a theme_links table, where each row ties a theme id to a zone id and a
 * shade id. Server content flows through add, and ThemeLinkMapper turns each APIContent item into
 * a one-row DBInsertList. create builds the table with indexes on theme_id and zone_id. resultFor
 * reads the links for a set of theme ids joined to the shades table, while deleteUnusedThemeLinks
 * removes links whose theme has no row in themes. All SQL goes through the inherited database cast
 * to SqlDatabase.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.APIContent
import app.database.sql.DBInsertList
import app.database.sql.DBResult.DataType
import app.database.sql.DatabaseCleaner
import app.database.sql.SQLBuilder
import app.database.sql.SQLBuilder.JoinCondition
import app.database.sql.TypedValues
import app.database2.SqlDatabase
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.datalayer.contract.DressingThemeLinkProvider
import app.datalayer.contract.DressingThemeLinkProvider.ThemeLinkRequestType
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Cache for ThemeLink table.
 */
class ThemeLinkCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, dataLayer), DressingThemeLinkProvider {

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map(ThemeLinkMapper)
    }

    /**
     * With deleteTable true the table and its indexes are dropped, so create must run again before
     * the next insert; with false only the rows are deleted and the schema stays.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            (database as SqlDatabase).execSQL("DROP TABLE IF EXISTS " + TABLE_NAME)
        } else {
            (database as SqlDatabase).delete(TABLE_NAME, null)
        }
    }

    /**
     * The theme_id index backs both the whereIn filter in resultFor and the join column in
     * deleteUnusedThemeLinks.
     */
    override fun create() {
        (database as SqlDatabase).execSQL(
            "CREATE TABLE " + TABLE_NAME + " (" + "_id INTEGER PRIMARY KEY," + "theme_id INTEGER," + "zone_id INTEGER," + "shade_id INTEGER" + " )"
        )

        (database as SqlDatabase).execSQL("CREATE INDEX " + TABLE_NAME + "_theme_id_idx ON " + TABLE_NAME + "(theme_id ASC)")

        (database as SqlDatabase).execSQL("CREATE INDEX " + TABLE_NAME + "_zone_id_idx ON " + TABLE_NAME + "(zone_id ASC)")
    }

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun deleteUnusedThemeLinks() {
        // The left outer join keeps every link, and themes._id is null for links whose theme_id
        // has no themes row; the where on themes._id with a null Long targets those orphans, whose
        // _id values DatabaseCleaner then deletes from theme_links.
        val linkedThemesQuery = SQLBuilder.createQuery(200).apply {
            selectColumns(TABLE_NAME, true, "_id")
            from(TABLE_NAME)
            leftOuterJoin(
                JoinCondition("themes", "_id", TABLE_NAME, "theme_id")
            )
            whereLong("themes", "_id", null as Long?)
        }
        DatabaseCleaner.deleteRows(database, TABLE_NAME, linkedThemesQuery)
    }

    override fun resultFor(themeIds: Collection<Long>, requestType: ThemeLinkRequestType): DataResult {
        val query = SQLBuilder.createQuery(300).apply {
            when (requestType) {
                ThemeLinkRequestType.CLASSIC -> {
                    selectColumns(TABLE_NAME, true)
                    selectColumns("shades", false, "reference", "categories", "family")
                }
                ThemeLinkRequestType.SHADE_IDS_ONLY -> {
                    selectColumns(TABLE_NAME, true, "shade_id")
                }
                else -> throw IllegalArgumentException(
                    "Unsupported theme link request type : $requestType"
                )
            }

            from(TABLE_NAME)
            // Because this is an inner join, links whose shade_id has no row in shades are left
            // out, so fewer rows than stored links can come back.
            innerJoin(
                JoinCondition("shades", "_id", TABLE_NAME, "shade_id")
            )
            whereIn(TABLE_NAME, "theme_id", themeIds)
        }
        // This array must follow the select list in count and order. CLASSIC reads four LONGs for
        // the link columns _id, theme_id, zone_id and shade_id, then three STRINGs for reference,
        // categories and family. SHADE_IDS_ONLY reads one LONG, so any change to a select list
        // above needs the same change here.
        val dataTypes = when (requestType) {
            ThemeLinkRequestType.CLASSIC -> arrayOf(
                DataType.LONG, DataType.LONG, DataType.LONG, DataType.LONG,
                DataType.STRING, DataType.STRING, DataType.STRING
            )
            ThemeLinkRequestType.SHADE_IDS_ONLY -> arrayOf(DataType.LONG)
            else -> throw IllegalArgumentException(
                "Unsupported theme link request type : $requestType"
            )
        }
        return (database as SqlDatabase).query(query.toString(), *dataTypes)
    }

    override fun tableName(): String = TABLE_NAME

    /**
     * This maps from the server result to a table result.
     */
    internal object ThemeLinkMapper : Function<APIContent, DBInsertList> {

        /**
         * Each call yields exactly one row, and an id missing from the server content is stored as
         * null through getLongOrNull.
         */
        override fun apply(themeLink: APIContent): DBInsertList {
            val values = TypedValues()
            val tableRows = ArrayList<TypedValues>()

            values.put("_id", themeLink.getLongOrNull("id"))
            values.put("theme_id", themeLink.getLongOrNull("theme_id"))
            values.put("zone_id", themeLink.getLongOrNull("zone_id"))
            values.put("shade_id", themeLink.getLongOrNull("shade_id"))

            tableRows.add(values)
            return DBInsertList(TABLE_NAME, tableRows)
        }
    }

    companion object {

        private const val TABLE_NAME = "theme_links"
    }
}
