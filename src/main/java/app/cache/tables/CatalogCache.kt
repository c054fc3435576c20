/*
 * Stores catalogs fetched from the API in a local "catalogs" table and reads them back as typed
 * rows. CatalogValuesMapper turns incoming API content into insert lists, and its column keys must
 * match the schema built in create. databaseResultFor reads those same columns back with a type
 * list kept in the schema's order. The table has no linked tables and can be emptied either by
 * dropping it or by deleting its rows. A separate query reads the currency of a catalog's
 * configurations.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.SQLBuilder
import app.database.sql.DBResult.DataType
import app.datalayer.DataLayer.DataLayerType
import app.datalayer.DataResult
import app.datalayer.contract.CatalogProvider
import com.talrerel.osmose.core.tools.Pair
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable

/**
 * Cache for the catalogs table. The database handle and cache plumbing come from _BaseCache, and
 * the read queries fulfil CatalogProvider.
 */
internal class CatalogCache(
    cacheManager: CacheManager,
    dataLayer: DataLayerType?
) : _BaseCache(cacheManager, dataLayer), CatalogProvider {
    /**
     * This is the same name that CatalogValuesMapper writes into each DBInsertList, so the two
     * must change together.
     */
    override fun tableName(): String = "catalogs"

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    /**
     * Each API content item becomes one DBInsertList holding a single catalog row. The call
     * argument takes no part in the mapping.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map(CatalogValuesMapper)

    /**
     * With deleteTable true the schema is dropped as well, so create must run again before the
     * next insert. Otherwise only the rows go, and the table and its company_id index stay.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS " + this.tableName())
        } else {
            database.delete(tableName(), null)
        }
    }

    /**
     * CatalogValuesMapper writes these columns by name and databaseResultFor reads them by
     * position, so adding, removing or reordering one means updating both. measurement_system is
     * the only NOT NULL column, and the mapper always fills it, falling back to metric.
     */
    override fun create() {
        database.execSQL(
            ("CREATE TABLE " + tableName()
                    + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "name TEXT,"
                    + "short_name TEXT,"
                    + "description TEXT,"
                    + "furniture_description_tabs TEXT,"
                    + "visualization_mode TEXT,"
                    + "company_id INTEGER,"
                    + "catalog_photo_style TEXT,"
                    + "photo_style TEXT,"
                    + "accessories_photo_style TEXT,"
                    + "shades_photo_style TEXT,"
                    + "shade_categories_photo_style TEXT,"
                    + "x TEXT,"
                    + "y TEXT,"
                    + "z TEXT,"
                    + "currency TEXT,"
                    + "primary_category INTEGER,"
                    + "secondary_category INTEGER,"
                    + "datasheet BOOLEAN,"
                    + "extended_cells BOOLEAN,"
                    + "price_coefficient REAL,"
                    + "option_string_1 TEXT,"
                    + "option_string_2 TEXT,"
                    + "option_string_3 TEXT,"
                    + "option_string_4 TEXT,"
                    + "option_string_5 TEXT,"
                    + "option_number_1 TEXT,"
                    + "option_number_2 TEXT,"
                    + "option_number_3 TEXT,"
                    + "option_number_4 TEXT,"
                    + "option_number_5 TEXT,"
                    + "parametric_depth_default REAL,"
                    + "parametric_depth_max REAL,"
                    + "parametric_depth_min REAL,"
                    + "parametric_height_default REAL,"
                    + "parametric_height_max REAL,"
                    + "parametric_height_min REAL,"
                    + "parametric_width_default REAL,"
                    + "parametric_width_max REAL,"
                    + "parametric_width_min REAL,"
                    + "parametric_door_max_width REAL,"
                    + "parametric_door_min_width REAL,"
                    + "accessory_order TEXT,"
                    + "location_order TEXT,"
                    + "assembly_theme_order TEXT,"
                    + "capture_order TEXT,"
                    + "category_order TEXT,"
                    + "dressing_theme_order TEXT,"
                    + "furniture_order TEXT,"
                    + "furniture_variant_order TEXT,"
                    + "shade_order TEXT,"
                    + "shade_category_order TEXT,"
                    + "tag_order TEXT,"
                    + "zone_order TEXT,"
                    + "x_search_enabled BOOLEAN,"
                    + "x_search_name TEXT,"
                    + "y_search_enabled BOOLEAN,"
                    + "y_search_name TEXT,"
                    + "z_search_enabled BOOLEAN,"
                    + "z_search_name TEXT,"
                    + "name_search_enabled BOOLEAN,"
                    + "name_search_name TEXT,"
                    + "reference_search_enabled BOOLEAN,"
                    + "reference_search_name TEXT,"
                    + "collection_search_enabled BOOLEAN,"
                    + "collection_search_name TEXT,"
                    + "provider_search_enabled BOOLEAN,"
                    + "provider_search_name TEXT,"
                    + "measurement_system TEXT NOT NULL,"
                    + "language_preferred TEXT,"
                    + "language_fallback TEXT"
                    + " )")
        )
        // The index is created after the table it refers to and serves filters on company_id.
        database.execSQL("CREATE INDEX " + tableName() + "_company_id_idx ON " + tableName() + "(company_id ASC)")
    }

    /**
     * Builds one SELECT over the catalogs table, with filters that depend on which optionals are
     * present. With neither present it returns every catalog. catalogId alone gives at most one
     * row, since _id is the primary key. A CATEGORIES key keeps only catalogs joined to that
     * category, and with both present a row must match both.
     */
    override fun databaseResultFor(
        catalogId: Optional<Long>,
        foreignKeyId: Optional<Pair<CatalogProvider.ForeignKeyType, Long>>
    ): DataResult {
        val query = SQLBuilder.createQuery(400)
        query.selectColumns(tableName(), true)
        query.from(tableName())
        if (foreignKeyId.isPresent) {
            // Joins categories.catalog_id to catalogs._id, so catalogs with no matching category
            // row are excluded. For example, the key (CATEGORIES, 12) keeps only the catalog that
            // category 12 points to.
            query.innerJoin(SQLBuilder.JoinCondition("categories", "catalog_id", tableName(), "_id"))
            // Only CATEGORIES is handled. Any other foreign key type throws
            // IllegalArgumentException before the query runs.
            when (foreignKeyId.get().first) {
                CatalogProvider.ForeignKeyType.CATEGORIES -> query.whereLong(
                    "categories",
                    "_id",
                    foreignKeyId.get().second
                )
                else -> throw IllegalArgumentException("Unknow catalog foreign key type !")
            }
        }
        if (catalogId.isPresent) {
            query.whereLong(tableName(), "_id", catalogId.get())
        }
        // There is one DataType per column, in the order declared in create, 71 in all. company_id
        // is read as INT, the two category ids as LONG, and every REAL column, price_coefficient
        // included, as BIG_DECIMAL. A new column needs its type inserted at the matching position,
        // or the columns after it are read with the wrong types.
        return this.database.query(
            query.toString(),
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.INT,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.LONG,
            DataType.LONG,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BIG_DECIMAL,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING
        )
    }

    /**
     * Reads the currency column of every catalog_configurations row that has the given catalog_id.
     * The single STRING type matches that one column, and an id with no rows yields an empty
     * result.
     */
    override fun catalogConfigurations(catalogId: Long): DataResult {
        val query = SQLBuilder.createQuery(400)
        query.selectColumns("catalog_configurations", true, "currency")
        query.from("catalog_configurations")
        query.whereLong("catalog_configurations", "catalog_id", catalogId)
        return database.query(query.toString(), DataType.STRING)
    }
}
