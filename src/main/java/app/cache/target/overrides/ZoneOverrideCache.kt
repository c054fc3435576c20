/*
 * Turns each API zone-override item into one row of the accessory_zone table and reads those rows
 * back by target type and object ids. Each streamed item becomes one DBInsertList with a single
 * row, or with no rows when its modelable_type is not accepted. Unlike location overrides, these
 * rows keep a rotation increment taken from the item.
 */
package app.cache.target.overrides

import app.cache.tables._BaseCache
import app.binding.lookup.CacheManager
import app.cache.schema.accessory.AccessoryZoneQueries
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.TypedValues
import app.database.sql.SQLBuilder
import app.database.sql.DBResult
import app.datalayer.DataResult
import app.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.ZoneOverrideProvider
import app.core.lazy.deepTrim
import com.talrerel.osmose.core.model.enums.TargetOverrideType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * SQL Cache for accessory zone overrides.
 */
class ZoneOverrideCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer), ZoneOverrideProvider {
    /**
     * Only content shapes the rows, because the call argument is never read.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map { zoneOverride ->
            val values = TypedValues()
            val zoneValues = ArrayList<TypedValues>()
            val translations = zoneOverride.translations()
            // When safeFromValue throws IllegalArgumentException, the catch returns an empty
            // DBInsertList from the map lambda. One bad item then adds nothing instead of failing
            // the whole stream.
            val objectType =
                try {
                    TargetOverrideType.safeFromValue(zoneOverride.getNonBlankString("modelable_type"))
                } catch (e: IllegalArgumentException) {
                    // An unknown target type yields no rows
                    return@map DBInsertList(tableName(), emptyList())
                }
            // The row key reuses the server id, and target_id comes from zone_id. Any missing id
            // is stored as null.
            values.putLong("_id", zoneOverride.getLongOrNull("id"))
            values.putLong("object_id", zoneOverride.getLongOrNull("modelable_id"))
            values.putString("object_type", objectType)
            values.putLong("target_id", zoneOverride.getLongOrNull("zone_id"))
            // The text fields are read from the item's translations, not its top level.
            values.putString("name", translations.findStringOrNull("name"))
            values.putString("guidance", translations.findStringOrNull("guidance"))
            values.putString(
                "config_target",
                deepTrim(translations.findStringOrNull("config_target"))
            )
            // The safe call keeps a missing value as null. For example, a rotation_increment of 15
            // is stored as the integer 15, and an absent one is stored as null.
            values.putInteger(
                "rotation_increment",
                zoneOverride.getLongOrNull("rotation_increment")?.toInt()
            )
            zoneValues.add(values)
            DBInsertList(tableName(), zoneValues)
        }
    }

    override fun emptyInternal(deleteTable: Boolean) {
        // When true, the table is gone until create runs again. When false, delete gets no where
        // clause and the schema is kept.
        if (deleteTable) database.execSQL("DROP TABLE IF EXISTS accessory_zone") else database.delete("accessory_zone", null)
    }

    override fun create() {
        database.execSQL(AccessoryZoneQueries.createTableSql)
        database.execSQL(AccessoryZoneQueries.orderedQuery)
    }

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun tableName(): String = "accessory_zone"

    override fun overridesOf(objectType: String, objectIds: Collection<Long>): DataResult {
        val select = SQLBuilder.createQuery(200)
        select.selectColumns(tableName(), false, "object_id", "target_id", "name", "guidance", "config_target", "rotation_increment")
        select.from(tableName())
        select.whereEquals(tableName(), "object_type", objectType)
        select.whereIn(tableName(), "object_id", objectIds)
        // The six data types follow the selectColumns order one for one. rotation_increment comes
        // back as FLOAT, although add writes an integer.
        return database.query(select.toString(), DBResult.DataType.LONG, DBResult.DataType.LONG, DBResult.DataType.STRING,
            DBResult.DataType.STRING, DBResult.DataType.STRING, DBResult.DataType.FLOAT)
    }
}
