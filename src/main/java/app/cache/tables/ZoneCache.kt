/*
 * Caches the zones in their own table and answers two joined queries over the dressing tables. add
 * writes one row per fetched zone. Its name, guidance and config target come from the catalog
 * translations when the zone names a catalog, and from the zone's own fields otherwise.
 * zonesOfFileables reads zones back with their dressing configuration flags and the fileable they
 * are linked to, in the order asked for. zonesOfContainers counts the shades each dressing offers
 * per zone. Both results are read by position against the type lists passed to database.query.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.DBResult.DataType
import app.database.sql.SQLBuilder
import app.database.sql.SQLBuilder.JoinCondition
import app.database.sql.SQLBuilder.OrderBy
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.core.lazy.deepTrim
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.util.Pair2
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Zone
import io.reactivex.Flowable

/**
 * Zones cache: the zones of the dressings, which shades are applied to. A zone is linked to the
 * documents of its fileables by zone_link, and configured per dressing by dressing_configuration;
 * dressing_shade_link gives the shades of each dressing zone (as the assembly tables do for the
 * accessorization locations).
 */
class ZoneCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = "zones"

    override fun linkedTables(): List<Pair2<String, String>> = emptyList()

    override fun create() {
        database.execSQL(
            "CREATE TABLE zones (_id INTEGER PRIMARY KEY, name TEXT, guidance TEXT, material_ids TEXT," +
                " position INTEGER, config_target TEXT, rotation_increment REAL)"
        )
    }

    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        content.map { zone ->
            // Texts are read in the languages of the zone's catalog when it names one
            val translations = if (zone.getLongOrNull("catalog_id") != null) translations(zone) else null
            val values = TypedValues()
            values.putLong("_id", zone.getLongOrNull("id"))
            // A translation wins when one is found. When it is missing, or when the zone has no
            // catalog and translations is null, the zone's own non-blank value is used.
            values.putString("name", translations?.findStringOrNull("name") ?: zone.getNonBlankString("name"))
            values.putString("guidance", translations?.findStringOrNull("guidance") ?: zone.getNonBlankString("guidance"))
            // The material id list is stored as one text column, in the form
            // Zone.materialIdsToString produces.
            values.putString("material_ids", Zone.materialIdsToString(zone.getStringList("material_ids")))
            values.putLong("position", zone.getLongOrZero("position"))
            // The config target, translated or not, goes through deepTrim before it is stored.
            values.putString("config_target", deepTrim(translations?.findStringOrNull("config_target") ?: zone.getNonBlankString("config_target")))
            // A missing rotation increment stays null rather than becoming 0.
            values.putFloat("rotation_increment", zone.getFloatOrNull("rotation_increment"))
            TableRows(tableName(), listOf(values))
        }

    /**
     * The zones of the fileables [fileableIds] of [fileableType] in the dressings [dressingIds]:
     * the zone (0 to 6), its dressing configuration flags (7 to 10), the dressing id (11) and the
     * fileable id (12).
     */
    fun zonesOfFileables(
        fileableType: String,
        fileableIds: Collection<Long>,
        dressingIds: Collection<Long>,
        sorting: SortingOrder
    ): DataResult {
        val statement = SQLBuilder.createQuery(600)
        // Result columns 0 to 6 belong to the zone, 7 to 11 to the dressing configuration (four
        // flags, then dressing_id) and 12 to the document (fileable_id). The thirteen types in the
        // query call follow this order.
        statement.selectColumns(
            tableName(), true, "_id", "name", "guidance", "material_ids", "position", "config_target",
            "rotation_increment"
        )
        statement.selectColumns(
            "dressing_configuration", false, "override", "filterable", "auto_apply_everywhere", "auto_add",
            "dressing_id"
        )
        statement.selectColumns("documents", false, "fileable_id")
        statement.from(tableName())
        // Only configurations of the given dressings join, so a zone configured for none of them
        // is dropped. A zone configured for two of them gives a row for each.
        statement.innerJoin(
            JoinCondition("dressing_configuration", "zone_id", tableName(), "_id")
                .addIn("dressing_configuration", "dressing_id", dressingIds)
        )
        // A zone with no zone_link row is left out here.
        statement.innerJoin(JoinCondition("zone_link", "zone_id", tableName(), "_id"))
        // A zone comes back once per linked document of the given fileable type and ids. A zone
        // linked to none of them is dropped.
        statement.innerJoin(
            JoinCondition("documents", "internal_id", "zone_link", "document_id")
                .addEquals("documents", "fileable_type", fileableType).addIn("documents", "fileable_id", fileableIds)
        )
        // POSITION sorts by position ascending and NAME_DSC by name descending. Every other
        // sorting order falls back to name ascending.
        when (sorting) {
            SortingOrder.POSITION -> statement.orderBy(tableName(), "position", OrderBy.ASC)
            SortingOrder.NAME_DSC -> statement.orderBy(tableName(), "name", OrderBy.DESC)
            else -> statement.orderBy(tableName(), "name", OrderBy.ASC)
        }
        return database.query(
            statement.toString(),
            DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.LONG, DataType.STRING,
            DataType.FLOAT, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN,
            DataType.LONG, DataType.LONG
        )
    }

    /**
     * For each zone of the dressings [dressingIds]: the dressing id, the zone id and the number of
     * shades the dressing offers on it.
     */
    fun zonesOfContainers(dressingIds: Collection<Long>): DataResult {
        val statement = SQLBuilder.createQuery(300)
        statement.selectColumns("dressing_shade_link", false, "dressing_id", "zone_id")
        // The count is of dressing_shade_link rows per dressing and zone, after the join to
        // shades.
        statement.selectCount("dressing_shade_link._id", false)
        statement.from("dressing_shade_link")
        // The inner join keeps only links whose shade is in the shades table. A dressing and zone
        // with three links, one of them to a shade not in shades, count 2.
        statement.innerJoin(JoinCondition("shades", "_id", "dressing_shade_link", "shade_id"))
        statement.whereIn("dressing_shade_link", "dressing_id", dressingIds)
        // Grouping on dressing_id and zone_id gives one row per pair. A pair with no joined link
        // gets no row at all, not a count of 0.
        statement.groupBy("dressing_shade_link", "dressing_id", "zone_id")
        return database.query(statement.toString(), DataType.LONG, DataType.LONG, DataType.LONG)
    }
}
