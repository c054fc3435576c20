/*
 * Stores structure records from the API in the structures table and reads them back. add passes
 * each streamed APIContent through the nested StructureRowMapper, which builds one row and fills
 * defaults for missing shade, placement, movement and shelf fields. create builds the table with
 * indexes on catalog_id and is_room. resultFor reads one structure by id, with one DataType per
 * column. deleteUnusedStructures removes structures that have no matching furnitures row. Column
 * names and their order appear in create, the mapper and resultFor, so a schema change has to
 * touch all three.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.DatabaseCleaner
import app.database.sql.SQLBuilder
import app.database.sql.DBResult.DataType
import app.database.sql.TypedValues
import app.datalayer.DataLayer.DataLayerType
import app.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.StructureProvider
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class StructureCache(
    cacheManager: CacheManager,
    dataLayer: DataLayerType?
) : _BaseCache(cacheManager, dataLayer), StructureProvider {

    override fun linkedTables(): List<Pair<String, String>> = listOf()

    override fun tableName(): String = "structures"

    override fun add(
        call: ApiCall,
        content: Flowable<APIContent>
    ): Flowable<DBInsertList> {
        // StructureRowMapper is a stateless singleton, so one instance serves every emission. Each
        // APIContent yields one DBInsertList holding a single row.
        return content.map<DBInsertList>(StructureRowMapper)
    }

    override fun emptyInternal(deleteTable: Boolean) {
        // Dropping removes the table together with its two indexes, so create must run again
        // before the table is reused.
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS ${tableName()}")
        } else {
            database.delete(tableName(), null)
        }
    }

    override fun create() {
        database.execSQL(
            "CREATE TABLE structures (" +
                "_id INTEGER PRIMARY KEY," +
                "name VARCHAR," +
                "price REAL," +
                "catalog_id INTEGER," +
                "reference VARCHAR," +
                "surface REAL," +
                "opacity_style VARCHAR," +
                "rotation_style VARCHAR," +
                "is_room BOOLEAN," +
                "support INTEGER," +
                "transformation INTEGER," +
                "is_shelf BOOLEAN," +
                "needs_shelf BOOLEAN " +
                ")"
        )
        // These indexes speed up lookups and joins that filter structures by catalog_id or
        // is_room.
        database.execSQL("CREATE INDEX structures_catalog_id_idx ON structures(catalog_id ASC)")
        database.execSQL("CREATE INDEX structures_is_room_idx ON structures(is_room ASC)")
    }

    // Deletes the structures that no furniture refers to.
    override fun deleteUnusedStructures() {
        // This works as an anti-join. The LEFT JOIN keeps every structure, and a structure with no
        // furniture whose structure_id equals its _id gets a NULL furnitures._id, which the where
        // clause keeps. Only those structure ids are selected, and the query is handed to
        // DatabaseCleaner to remove them.
        val queryBuilder = SQLBuilder.createQuery(200)
        queryBuilder.selectColumns("structures", true, "_id")
        queryBuilder.from("structures")
        queryBuilder.leftJoin("furnitures", "structure_id", "structures", "_id")
        queryBuilder.whereLong("furnitures", "_id", null as Long?)
        DatabaseCleaner.deleteRows(database, "structures", queryBuilder)
    }

    override fun resultFor(structureId: Long): DataResult {
        val queryBuilder: SQLBuilder = SQLBuilder.createQuery(100)
        queryBuilder.selectColumns("structures", true)
        queryBuilder.from("structures")
        queryBuilder.whereLong("structures", "_id", structureId)
        val rawQuery = queryBuilder.toString()
        // There are thirteen types, one per column in create's order. catalog_id, support and
        // transformation are read as INT, and price and surface as BIG_DECIMAL.
        val dataTypes: Array<DataType> = arrayOf(
            DataType.LONG,
            DataType.STRING,
            DataType.BIG_DECIMAL,
            DataType.INT,
            DataType.STRING,
            DataType.BIG_DECIMAL,
            DataType.STRING,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.INT,
            DataType.INT,
            DataType.BOOLEAN,
            DataType.BOOLEAN
        )
        return database.query(rawQuery, *dataTypes)
    }

    private object StructureRowMapper : Function<APIContent, DBInsertList> {
        override fun apply(rawStructure: APIContent): DBInsertList {
            val structureRow: TypedValues = TypedValues()
            val rows: MutableList<TypedValues> = ArrayList<TypedValues>()
            // Only name and price come from the translations result; every other field is read
            // straight from the raw map.
            val translations = _BaseCache.translations(rawStructure, null, false)
            structureRow.putLong("_id", rawStructure.getLongOrNull("id"))
            structureRow.putString("name", translations.findStringOrNull("name"))
            structureRow.putDouble("price", translations.findDoubleOrZero("price"))
            structureRow.putLong("catalog_id", rawStructure.getLongOrNull("catalog_id"))
            structureRow.putString("reference", rawStructure.getNonBlankString("reference"))
            structureRow.putDouble("surface", rawStructure.getDoubleOrNull("surface"))
            // When blackout_support or shade_rotation is missing, the DEACTIVATED server value is
            // used instead. This gives both columns a value even for records with no shade
            // settings.
            val opacityStyleDefaultValue =
                ShadeOpacityStyle.DEACTIVATED.serverValue()
            val opacityStyleValue = rawStructure.getStringOr(
                "blackout_support",
                opacityStyleDefaultValue
            )
            val rotationStyleDefaultValue =
                ShadeRotationStyle.DEACTIVATED.serverValue()
            val rotationStyleValue = rawStructure.getStringOr(
                "shade_rotation",
                rotationStyleDefaultValue
            )
            // Parsing with safeFromValue and then writing serverValue stores the text of the
            // parsed constant rather than the raw input.
            structureRow.putString(
                "opacity_style",
                ShadeOpacityStyle
                    .safeFromValue(opacityStyleValue)
                    .serverValue()
            )
            structureRow.putString(
                "rotation_style",
                ShadeRotationStyle
                    .safeFromValue(rotationStyleValue)
                    .serverValue()
            )
            structureRow.putBoolean(
                "is_room",
                rawStructure.getBooleanOr("is_room", false)
            )
            // Missing keys fall back to wall false, floor true and ceiling false. A record with
            // none of these keys is therefore stored as dbSupportFlagFromBooleans(false, true,
            // false).
            structureRow.putInteger(
                "support",
                Structure.dbSupportFlagFromBooleans(
                    rawStructure.getBooleanOr("wall", false),
                    rawStructure.getBooleanOr("floor", true),
                    rawStructure.getBooleanOr("ceiling", false)
                )
            )
            // The defaults here are move true, up false and rotate false. A record with none of
            // these keys is stored as dbTransformationFlagFromBooleans(true, false, false).
            structureRow.putInteger(
                "transformation",
                Structure.dbTransformationFlagFromBooleans(
                    rawStructure.getBooleanOr("move", true),
                    rawStructure.getBooleanOr("up", false),
                    rawStructure.getBooleanOr("rotate", false)
                )
            )
            structureRow.putBoolean(
                "is_shelf",
                rawStructure.getBooleanOr("is_shelf", false)
            )
            // The API key is need_shelf, while the column is needs_shelf.
            structureRow.putBoolean(
                "needs_shelf",
                rawStructure.getBooleanOr("need_shelf", false)
            )
            rows.add(structureRow)
            // A nested object has no outer instance and cannot call tableName(), so the name is
            // written literally here and must match it.
            return DBInsertList("structures", rows)
        }
    }
}
