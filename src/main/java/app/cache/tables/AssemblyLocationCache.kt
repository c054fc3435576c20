/*
 * Keeps assembly locations in the assembly_locations SQL table and answers queries that join them
 * to assembly links, configurations and documents. LocationMapper turns incoming API content into
 * insert lists, one list per item, and create builds the table and its index. Each query method
 * builds its statement with SQLBuilder, then passes database.query a list of column types that
 * must follow the order of the selected columns exactly. Adding or moving a selected column
 * therefore means editing that list too. databaseResultFor and databaseResultForMale only return
 * locations that reach anchor documents of the given fileables through assembly_location_link.
 */
package app.cache.tables

import app.cache.tables2.AssemblyLocationIndexes
import app.binding.lookup.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.SQLBuilder
import app.database.sql.SQLBuilder.JoinCondition
import app.database.sql.SQLBuilder.OrderBy
import app.database.sql.DBResult.DataType
import app.datalayer.DataLayer
import app.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.AssemblyLocationProvider
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.assembly.LocationType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

class AssemblyLocationCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer), AssemblyLocationProvider {
    override fun add(
        call: ApiCall,
        content: Flowable<APIContent>
    ): Flowable<DBInsertList> {
        // Each APIContent item maps to one DBInsertList. The mapping only runs as the returned
        // Flowable is consumed, and an exception thrown by LocationMapper ends the stream with an
        // error.
        return content.map(LocationMapper)
    }

    // Drops the whole table when deleteTable is set, otherwise only deletes its rows.
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) (database).execSQL("DROP TABLE IF EXISTS ${tableName()}") else database.delete(tableName(), null)
    }

    public override fun create() {
        database.execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY,location_type TEXT," +
                    "name TEXT,guidance TEXT,zones_guidance TEXT,location_tab TEXT," +
                    "zones_tab TEXT,internal_id TEXT,tags TEXT,position INTEGER," +
                    "config_target TEXT )"
        )
        database.execSQL(AssemblyLocationIndexes.internalIdIndexSql)
    }

    override fun databaseResultFor(
        fileableType: String,
        fileableIds: Collection<Long>,
        assemblyIds: Collection<Long>,
        sorting: SortingOrder
    ): DataResult {
        val statement = SQLBuilder.createQuery(600)
        statement.selectColumns(tableName(), true)
        statement.selectColumns(
            "assembly_configuration",
            false,
            "override",
            "filterable",
            "auto_apply_everywhere",
            "auto_add",
            "removable",
            "rotatable",
            "allow_parent_rotation",
            "allow_shade_panel",
            "assembly_id"
        )
        statement.selectColumns("documents", false, "fileable_id")
        statement.from(tableName())
        // Only locations linked to one of assemblyIds survive; a location linked to two requested
        // assemblies comes back twice, once per assembly_id.
        statement.innerJoin(
            JoinCondition("assembly_link", "location_id", tableName(), "_id")
                .addIn("assembly_link", "assembly_id", assemblyIds)
        )
        // Matching on both assembly_id and location_id ties the configuration flags to that exact
        // assembly and location pair, and pairs with no configuration row are dropped.
        statement.innerJoin(
            JoinCondition("assembly_configuration", "assembly_id", "assembly_link", "assembly_id").addEqualsColumn(
                "assembly_configuration",
                "location_id",
                "assembly_link",
                "location_id"
            )
        )
        statement.innerJoin(JoinCondition("assembly_location_link", "location_id", tableName(), "_id"))
        // A location reaches documents through the link's document_id matched against
        // documents.internal_id. Only anchor documents of the given fileable type and ids count,
        // and each matching document adds its own row carrying its fileable_id.
        statement.innerJoin(
            JoinCondition("documents", "internal_id", "assembly_location_link", "document_id")
                .addEquals("documents", "fileable_type", fileableType).addIn("documents", "fileable_id", fileableIds)
                .addEquals("documents", "file_type", "anchor")
        )
        // Any other sorting value falls back to name ascending, the same as NAME_ASC.
        when (sorting) {
            SortingOrder.POSITION -> statement.orderBy(tableName(), "position", OrderBy.ASC)
            SortingOrder.NAME_DSC -> statement.orderBy(tableName(), "name", OrderBy.DESC)
            SortingOrder.NAME_ASC -> statement.orderBy(tableName(), "name", OrderBy.ASC)
            else -> statement.orderBy(tableName(), "name", OrderBy.ASC)
        }
        // The types are read by position: LONG, eight STRINGs, LONG and STRING for the eleven
        // table columns in the order create declares them, then eight BOOLEANs for the
        // configuration flags, then LONG for assembly_id and LONG for fileable_id, twenty-one in
        // all.
        return database.query(
            statement.toString(),
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.LONG,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.LONG,
            DataType.LONG
        )
    }

    /**
     * LocationMapper writes to this same name as a literal, so the two must change together.
     */
    override fun tableName(): String = "assembly_locations"

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun countResultFor(assemblyIds: Collection<Long>): DataResult {
        val statement = SQLBuilder.createQuery(600)
        // Rows are grouped by assembly_id and location_id, so each location appears once per
        // assembly even when several links point to it; only links whose accessory exists are
        // counted.
        statement.selectColumns("assembly_link", false, "assembly_id", "location_id")
        statement.selectColumn("assembly_link", "_id", false)
        statement.from("assembly_link")
        statement.innerJoin(
            JoinCondition("accessories", "_id", "assembly_link", "accessory_id")
        )
        statement.whereIn("assembly_link", "assembly_id", assemblyIds)
        statement.groupBy("assembly_link", "assembly_id", "location_id")
        // The three LONG types follow the select order: assembly_id, location_id, then
        // assembly_link._id.
        return database.query(statement.toString(), DataType.LONG, DataType.LONG, DataType.LONG)
    }

    override fun databaseResultForMale(
        fileableType: String,
        fileableIds: Collection<Long>
    ): DataResult {
        val statement = SQLBuilder.createQuery(600)
        statement.selectColumns(tableName(), true, "_id", "tags")
        statement.selectColumns("documents", false, "fileable_id")
        statement.from(tableName())
        statement.innerJoin(
            JoinCondition("assembly_location_link", "location_id", tableName(), "_id")
                .addEquals(tableName(), "location_type", LocationType.MALE.serverValue())
        )
        statement.innerJoin(
            JoinCondition("documents", "internal_id", "assembly_location_link", "document_id")
                .addEquals("documents", "fileable_type", fileableType).addIn("documents", "fileable_id", fileableIds)
                .addEquals("documents", "file_type", "anchor")
        )
        statement.orderBy(tableName(), "name", OrderBy.ASC)
        // The types follow the select order: _id as LONG, tags as STRING and fileable_id as LONG.
        return database.query(statement.toString(), DataType.LONG, DataType.STRING, DataType.LONG)
    }
}
