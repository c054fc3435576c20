/*
 * Turns each API location-override item into one row of the accessory_location table and reads
 * those rows back by target type and object ids. Each streamed item becomes one DBInsertList with
 * a single row, or with no rows when its modelable_type is not accepted. create, emptyInternal and
 * overridesOf all work on that same table.
 */
package app.cache.target.overrides

import app.cache.tables._BaseCache
import app.binding.lookup.CacheManager
import app.cache.schema.accessory.AccessoryLocationQueries
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.TypedValues
import app.database.sql.SQLBuilder
import app.database.sql.DBResult
import app.datalayer.DataResult
import app.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.LocationOverrideProvider
import app.core.lazy.deepTrim
import com.talrerel.osmose.core.model.enums.TargetOverrideType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * SQL Cache for accessory location overrides.
 */
class LocationOverrideCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer), LocationOverrideProvider {
    /**
     * Only content shapes the rows, because the call argument is never read.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map { locationOverride: APIContent ->
            val values = TypedValues()
            val locationValues = ArrayList<TypedValues>()
            val translations = locationOverride.translations()
            // When safeFromValue throws IllegalArgumentException, the catch returns an empty
            // DBInsertList from the map lambda. One bad item then adds nothing instead of failing
            // the whole stream.
            val objectType =
                try {
                    TargetOverrideType.safeFromValue(locationOverride.getNonBlankString("modelable_type"))
                } catch (e: IllegalArgumentException) {
                    // An unknown target type yields no rows
                    return@map DBInsertList(tableName(), emptyList())
                }
            // The row key reuses the server id. Any missing id, modelable_id or
            // accessorization_location_id is stored as null.
            values.putLong("_id", locationOverride.getLongOrNull("id"))
            values.putLong("object_id", locationOverride.getLongOrNull("modelable_id"))
            values.putString("object_type", objectType)
            values.putLong("target_id", locationOverride.getLongOrNull("accessorization_location_id"))
            // The text fields are read from the item's translations, not its top level.
            values.putString("name", translations.findStringOrNull("name"))
            values.putString("guidance", translations.findStringOrNull("guidance"))
            values.putString(
                "config_target",
                deepTrim(translations.findStringOrNull("config_target"))
            )
            // Location items carry no rotation step, so this column is always written as null.
            values.putInteger("rotation_increment", null)
            locationValues.add(values)
            DBInsertList(tableName(), locationValues)
        }
    }

    override fun emptyInternal(deleteTable: Boolean) {
        // When true, the table is gone until create runs again. When false, delete gets no where
        // clause and the schema is kept.
        if (deleteTable) database.execSQL("DROP TABLE IF EXISTS accessory_location") else database.delete("accessory_location", null)
    }

    override fun create() {
        database.execSQL(AccessoryLocationQueries.createTableSql)
        database.execSQL(AccessoryLocationQueries.orderedQuery)
    }

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun tableName(): String = "accessory_location"

    override fun overridesOf(objectType: String, objectIds: Collection<Long>): DataResult {
        val select = SQLBuilder.createQuery(200)
        select.selectColumns(tableName(), false, "object_id", "target_id", "name", "guidance", "config_target", "rotation_increment")
        select.from(tableName())
        select.whereEquals(tableName(), "object_type", objectType)
        select.whereIn(tableName(), "object_id", objectIds)
        // The six data types follow the selectColumns order one for one. rotation_increment is
        // read back as FLOAT, although add writes an integer or null.
        return database.query(select.toString(), DBResult.DataType.LONG, DBResult.DataType.LONG, DBResult.DataType.STRING,
            DBResult.DataType.STRING, DBResult.DataType.STRING, DBResult.DataType.FLOAT)
    }
}
