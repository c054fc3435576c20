/*
 * Stores links that tie a theme to a location and an accessory in the assembly_theme_links table.
 * callApi turns each incoming value map into a one-row batch through AssemblyThemeLinkMapper.
 * resultFor reads one theme's links together with fields from their accessories.
 * deleteUnusedAssemblyThemeLinks prunes links whose theme row is gone. create must have built the
 * table and its indexes before any of these run.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.DatabaseCleaner
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.DBResult.DataType
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.database2.SqlDatabase
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.datalayer.contract.DataRequest
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable
import io.reactivex.functions.Function

class AssemblyThemeLinkCache (cacheManager: CacheManager, dataLayerType: DataLayer.DataLayerType?) : BaseCache(cacheManager, dataLayerType), DataRequest {
    override val name: String
        get() = "assembly_theme_links"

    override fun getTableSchema(): List<Pair2<String, String>> = emptyList()

    /**
     * With dropTable true the table and its indexes are removed, so create must run again before
     * reuse; otherwise delete is called with a null condition and the table stays.
     */
    override fun emptyCache(dropTable: Boolean) {
        val database: SqlDatabase = database as SqlDatabase
        if (dropTable) {
            database.execSQL(
                "DROP TABLE IF EXISTS " + name
            )
        } else database.delete(name, null)
    }

    override fun create() {
        database.execSQL(
            "CREATE TABLE $name (_id INTEGER PRIMARY KEY,theme_id INTEGER,location_id INTEGER,accessory_id INTEGER )"
        )
        database.execSQL(
            "CREATE INDEX ${name}_theme_id_idx ON $name(" + "theme_id ASC)"
        )
        database.execSQL(
            "CREATE INDEX ${name}_location_id_idx ON $name(" + "location_id ASC)"
        )
    }

    override fun callApi(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map(AssemblyThemeLinkMapper())
    }

    // Deletes the links whose theme no longer exists
    fun deleteUnusedAssemblyThemeLinks() {
        val query = SQLBuilder.createQuery(200)
        query.selectColumns(name, true, "_id")
        query.from(name)
        // The left outer join keeps every link even when no assembly_themes row has its theme_id,
        // leaving the joined _id empty for those orphans.
        query.leftOuterJoin(SQLBuilder.JoinCondition("assembly_themes", "_id", name, "theme_id"))
        query.whereLong("assembly_themes", "_id", null)
        DatabaseCleaner.deleteRows(database, name, query)
    }

    fun resultFor(themeId: Long): DataResult {
        val query = SQLBuilder.createQuery(300)
        query.selectColumns(name, true)
        query.selectColumns("accessories", false, "incremental_anchor_id", "reference", "family")
        query.from(name)
        // The inner join leaves out any link whose accessory_id has no accessories row, so a theme
        // can return fewer rows than it has links.
        query.innerJoin(SQLBuilder.JoinCondition("accessories", "_id", name, "accessory_id"))
        query.whereLong(name, "theme_id", themeId)
        // The seven types are read in select order: four LONG values from the link table's
        // columns, then BOOLEAN, STRING, STRING for incremental_anchor_id, reference and family,
        // so a column change in either table needs this list changed.
        return database.query(query.toString(), DataType.LONG, DataType.LONG, DataType.LONG, DataType.LONG, DataType.BOOLEAN, DataType.STRING, DataType.STRING)
    }

    class AssemblyThemeLinkMapper : Function<ValueMap, TableRows> {
        @Throws(Exception::class)
        override fun apply(link: ValueMap): TableRows {
            val assemblyThemeLink: TypedValues = TypedValues()
            val values = ArrayList<TypedValues>()
            // The mapper renames API keys to column names; for example, accessorization_theme_id
            // 12 becomes theme_id 12. Each map yields one TableRows holding a single row under a
            // hard-coded table name, which must equal name.
            assemblyThemeLink.putLong("_id", link.getLongOrNull("id"))
            assemblyThemeLink.putLong("theme_id", link.getLongOrNull("accessorization_theme_id"))
            assemblyThemeLink.putLong("location_id", link.getLongOrNull("accessorization_location_id"))
            assemblyThemeLink.putLong("accessory_id", link.getLongOrNull("accessory_id"))
            values.add(assemblyThemeLink)
            return TableRows("assembly_theme_links", values)
        }
    }
}
