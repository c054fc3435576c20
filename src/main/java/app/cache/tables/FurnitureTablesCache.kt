/*
 * Creates, fills, clears and queries the furniture table and the tables built alongside it:
 * category links, accessory relationships, an fts4 full-text index and a raw data staging table.
 * How the tables are filled depends on the api call type. Search results go one by one to the
 * staging table, and a closing call emits the rows built from it. Any other call maps each item
 * through FurnitureTablesMapper. Queries select COLUMNS read with TYPES, ordered by position, and
 * the report queries list furniture or themes that lack a related row in structures,
 * ecolix_configuration_matching or theme_links.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.cache.index.RawDataIndexes
import app.database.sql.DBResult.DataType
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.sync.catalog.RawDataEmitter
import app.sync.catalog.RawDataMapper
import app.util.Pair2
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/**
 * Furnitures cache: the furnitures table, with the category links and accessory relationships
 * that [FurnitureTablesMapper] writes for each furniture.
 */
class FurnitureTablesCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer) {

    /**
     * The raw data path needs its calls in order: the per-result calls fill TempRawData, and the
     * end call reads it back through RawDataEmitter, without reading its own content. BUFFER keeps
     * every emitted row set when the subscriber is slower. For other calls, concatMap keeps each
     * item's row sets in order and items in arrival order.
     */
    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> = when (call.type) {
        // In the HomeByMe api mode each search result goes to the raw data table; the last call
        // builds the furniture, their structures, documents and category links from it
        ApiType.HBM_FURNITURES -> content.map(RawDataMapper<ValueMap, TableRows>(call))
        ApiType.HBM_FURNITURES_END -> Flowable.create(RawDataEmitter<TableRows>(database), BackpressureStrategy.BUFFER)
        else -> content.concatMap { FurnitureTablesMapper.apply(it) }
    }

    /**
     * Drops or empties all five tables together, so the category links, accessory relationships,
     * full-text index and staging rows never outlive the furniture they belong to.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        for (table in listOf(tableName(), "category_links", "accessory_relationships", "furnitures_search", "TempRawData")) {
            if (deleteTable) {
                database.execSQL("DROP TABLE IF EXISTS $table")
            } else {
                database.delete(table, null)
            }
        }
    }

    override fun tableName(): String = "furnitures"

    /**
     * The last two statements add the staging table's indexes taken from RawDataIndexes, so they
     * run after TempRawData is created.
     */
    override fun create() {
        database.execSQL(
            "CREATE TABLE " + tableName() + " (" +
                "_id INTEGER PRIMARY KEY," +
                "reference TEXT, internal_reference TEXT, name TEXT, short_description TEXT," +
                "description TEXT, url TEXT, comment_number INTEGER, popularity REAL," +
                "structure_id INTEGER, dressing_id INTEGER, theme_id INTEGER, assembly_id INTEGER," +
                "collection_id INTEGER, price REAL, eco_tax REAL, symbols TEXT," +
                "x REAL, y REAL, z REAL, x_overall REAL, y_overall REAL, z_overall REAL," +
                "left_excess REAL, front_excess REAL, up_excess REAL, diameter REAL, volume REAL," +
                "weight REAL, max_load REAL, size TEXT, materials TEXT, colors TEXT," +
                "provider_name TEXT, family TEXT, subfamily TEXT, parcel_count INTEGER," +
                "parametric_depth_default REAL, parametric_depth_max REAL, parametric_depth_min REAL," +
                "parametric_height_default REAL, parametric_height_max REAL, parametric_height_min REAL," +
                "parametric_width_default REAL, parametric_width_max REAL, parametric_width_min REAL," +
                "parametric_door_max_width REAL, parametric_door_min_width REAL," +
                "workspace_x REAL, workspace_y REAL, workspace_z REAL," +
                "workspace_offset_x REAL, workspace_offset_y REAL, workspace_offset_z REAL," +
                "position INTEGER, collision_status TEXT, default_product_range INTEGER," +
                "catalog_id INTEGER, override_accessories_location_renaming INTEGER," +
                "override_accessories_zone__renaming INTEGER, predefined_project_id INTEGER," +
                "classifier TEXT, display_themes INTEGER, is_modular INTEGER, default_config_id TEXT" +
                ")"
        )
        // The reference index serves resultsFor and resultsIn, which can filter on reference.
        database.execSQL("CREATE INDEX " + tableName() + "_reference_idx ON " + tableName() + "(reference ASC)")
        database.execSQL(
            "CREATE TABLE category_links (furniture_id INTEGER, category_id INTEGER)"
        )
        // The full-text index of the furniture that the post-processing fills (rowid = furniture id)
        database.execSQL(
            "CREATE VIRTUAL TABLE furnitures_search USING fts4(name, reference, provider_name, collection_search_name)"
        )
        database.execSQL(
            "CREATE TABLE accessory_relationships (_id INTEGER PRIMARY KEY, parent_id INTEGER," +
                " furniture_id INTEGER, accessory_id INTEGER, location_id TEXT, is_default INTEGER)"
        )
        // The rows of the HomeByMe api mode before they are turned into categories and furniture
        database.execSQL(
            "CREATE TABLE TempRawData (raw_long_1 INTEGER, raw_long_2 INTEGER, raw_long_3 INTEGER, raw_long_4 INTEGER," +
                " raw_string_1 TEXT, raw_string_2 TEXT, raw_string_3 TEXT, raw_string_4 TEXT, raw_string_5 TEXT," +
                " raw_boolean_1 BOOLEAN, raw_boolean_2 BOOLEAN)"
        )
        database.execSQL(RawDataIndexes.rawLongIndexSql)
        database.execSQL(RawDataIndexes.rawStringIndexSql)
    }

    override fun linkedTables(): List<Pair2<String, String>> = emptyList()

    /**
     * The furniture rows with the given id, or with the given reference; columns in the order
     * [COLUMNS] lists them.
     */
    fun resultsFor(id: Long?, reference: String?): DataResult {
        // Each given argument adds one condition. With both null no condition is added and every
        // furniture row is returned.
        val builder: SQLBuilder = SQLBuilder.createQuery(600)
        builder.selectColumns(tableName(), false, *COLUMNS)
        builder.from(tableName())
        if (id != null) builder.whereLong(tableName(), "_id", id)
        if (reference != null) builder.whereEquals(tableName(), "reference", reference)
        return database.query(builder.toString(), *TYPES)
    }

    /**
     * The furniture rows linked to the category [categoryId] (or every furniture row when null),
     * in their position order; columns as [resultsFor] gives them.
     */
    fun resultsOfCategory(categoryId: Long?): DataResult {
        val builder: SQLBuilder = SQLBuilder.createQuery(700)
        // The flag passed to selectColumns follows whether the category_links join is added below.
        builder.selectColumns(tableName(), categoryId != null, *COLUMNS)
        builder.from(tableName())
        if (categoryId != null) {
            // The inner join keeps only furniture that has a link row for the category. A
            // furniture linked twice to the same category would appear once per link.
            builder.innerJoin("category_links", "furniture_id", tableName(), "_id")
            builder.whereLong("category_links", "category_id", categoryId)
        }
        builder.orderBy(tableName(), "position", SQLBuilder.OrderBy.ASC)
        return database.query(builder.toString(), *TYPES)
    }

    /**
     * The furniture rows of the catalog [catalogId] (linked to the category [categoryId] when
     * given) that the activated fields of [search] match, in their position order: the text
     * fields through the full-text index furnitures_search (each word as the start of a word of
     * the field, or of any field for the simple search), the dimensions within their bounds.
     */
    fun resultsOfSearch(catalogId: Long, categoryId: Long?, search: FurnitureSearch): DataResult {
        // Text fields become an fts4 MATCH expression. Each word gets its field's column prefix,
        // or none for the simple search so it matches any indexed column, plus a trailing star for
        // prefix matching. For example, a NAME value that normalizes to "oak  table" splits into
        // oak, an empty piece and table. The empty piece is dropped, giving name:oak* and
        // name:table*.
        val words = ArrayList<String>()
        for (field in search.activatedPredefinedFields()) {
            val column = when (field.predefined.get()) {
                SearchField.SIMPLE_SEARCH -> ""
                SearchField.NAME -> "name:"
                SearchField.REFERENCE -> "reference:"
                SearchField.PROVIDER -> "provider_name:"
                SearchField.COLLECTION -> "collection_search_name:"
                else -> null
            } ?: continue
            BaseCache.normalizeKey(field.textMainValue.get())!!.split(' ').filter { it.isNotEmpty() }
                .forEach { words.add("$column$it*") }
        }
        val builder: SQLBuilder = SQLBuilder.createQuery(900)
        builder.selectColumns(tableName(), categoryId != null, *COLUMNS)
        builder.from(tableName())
        if (words.isNotEmpty()) {
            // The full-text join is added only when there is at least one term, so a search
            // without text fields is not narrowed by furnitures_search. The terms are joined with
            // spaces, which fts4 reads as requiring all of them.
            builder.innerJoin(SQLBuilder.JoinCondition("furnitures_search", "rowid", tableName(), "_id").apply {
                matchCondition = Pair2("furnitures_search", words.joinToString(" "))
            })
        }
        // Category filtering works as in resultsOfCategory: a join with category_links plus a
        // condition on its category_id.
        if (categoryId != null) builder.innerJoin("category_links", "furniture_id", tableName(), "_id")
        builder.whereLong(tableName(), "catalog_id", catalogId)
        if (categoryId != null) builder.whereLong("category_links", "category_id", categoryId)
        // Dimension fields are handled in a second pass. Each given bound adds an inclusive float
        // comparison on x, y or z. A field with only a minimum of 50 on x keeps rows with x >= 50
        // and no upper limit.
        for (field in search.activatedPredefinedFields()) {
            val column = when (field.predefined.get()) {
                SearchField.DIMENSION_X -> "x"
                SearchField.DIMENSION_Y -> "y"
                SearchField.DIMENSION_Z -> "z"
                else -> null
            } ?: continue
            field.numericMinValue.orNull()?.let { builder.whereFloatOperator(tableName(), column, SQLBuilder.Operator.MORE_OR_EQUAL, it.toFloat()) }
            field.numericMaxValue.orNull()?.let { builder.whereFloatOperator(tableName(), column, SQLBuilder.Operator.LESS_OR_EQUAL, it.toFloat()) }
        }
        builder.orderBy(tableName(), "position", SQLBuilder.OrderBy.ASC)
        return database.query(builder.toString(), *TYPES)
    }

    /**
     * The furniture rows whose id is one of [ids], or whose reference is one of [references].
     */
    fun resultsIn(ids: Collection<Long>?, references: Collection<String>?): DataResult {
        // Each non-null collection adds an IN condition. A null collection leaves that filter out,
        // so passing both null returns every row.
        val builder: SQLBuilder = SQLBuilder.createQuery(700)
        builder.selectColumns(tableName(), false, *COLUMNS)
        builder.from(tableName())
        if (ids != null) builder.whereIn(tableName(), "_id", ids)
        if (references != null) builder.whereIn(tableName(), "reference", references)
        builder.orderBy(tableName(), "position", SQLBuilder.OrderBy.ASC)
        return database.query(builder.toString(), *TYPES)
    }

    /**
     * The ids of the categories the furniture [furnitureId] is linked to.
     */
    fun categoryIdsOf(furnitureId: Long): List<Long> {
        val builder: SQLBuilder = SQLBuilder.createQuery(120)
        builder.selectColumns("category_links", true, "category_id")
        builder.from("category_links")
        builder.whereLong("category_links", "furniture_id", furnitureId)
        // Rows whose category_id is null are skipped; use closes the result once the ids are read.
        return database.query(builder.toString(), DataType.LONG).use { result ->
            val ids = ArrayList<Long>()
            while (result.moveToNext()) result.asLongOrNull(0)?.let { ids.add(it) }
            ids
        }
    }

    /** The furniture (id, catalog id, name, reference) with no structure row for them. */
    fun withoutStructure(): DataResult =
        reportRows("LEFT JOIN structures ON structures._id = furnitures.structure_id WHERE structures._id IS NULL")

    /** The furniture (id, catalog id, name, reference) with no default theme. */
    fun withoutDefaultTheme(): DataResult = reportRows("WHERE furnitures.theme_id IS NULL")

    /** The furniture (id, catalog id, name, reference) whose default theme has no ecolix matching. */
    fun withoutEcolixMatching(): DataResult = reportRows(
        "WHERE furnitures.theme_id IS NOT NULL AND NOT EXISTS (SELECT 1 FROM ecolix_configuration_matching" +
            " WHERE ecolix_configuration_matching.furniture_id = furnitures._id" +
            " AND ecolix_configuration_matching.theme_id = furnitures.theme_id)"
    )

    /**
     * The themes (id, dressing id, catalog id of a furniture of the dressing, name) with no shade
     * selected in any zone.
     */
    fun themesWithoutShades(): DataResult = database.query(
        "SELECT themes._id, themes.dressing_id," +
            " (SELECT furnitures.catalog_id FROM furnitures WHERE furnitures.dressing_id = themes.dressing_id LIMIT 1)," +
            " themes.name FROM themes" +
            " WHERE NOT EXISTS (SELECT 1 FROM theme_links WHERE theme_links.theme_id = themes._id) ORDER BY themes._id",
        DataType.LONG, DataType.LONG, DataType.LONG, DataType.STRING
    )

    /**
     * The report queries share this select and order rows by furniture id. condition is appended
     * as is after FROM furnitures, so it can carry a JOIN as well as a WHERE clause, as
     * withoutStructure's does.
     */
    private fun reportRows(condition: String): DataResult = database.query(
        "SELECT furnitures._id, furnitures.catalog_id, furnitures.name, furnitures.reference FROM furnitures " +
            condition + " ORDER BY furnitures._id",
        DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING
    )

    companion object {
        // COLUMNS is a subset of the table's columns, read pairwise with TYPES by index. Prices
        // and dimensions are read as BIG_DECIMAL, and display_themes and is_modular as BOOLEAN. A
        // column added here needs its type at the same index in TYPES.
        val COLUMNS = arrayOf(
            "_id", "name", "position", "catalog_id", "reference", "internal_reference",
            "short_description", "description", "url", "comment_number", "popularity",
            "structure_id", "predefined_project_id", "dressing_id", "theme_id",
            "default_product_range", "assembly_id", "collection_id", "price", "eco_tax",
            "symbols", "x", "y", "z", "x_overall", "y_overall", "z_overall", "volume", "weight",
            "parcel_count", "classifier", "collision_status", "display_themes", "is_modular",
            "default_config_id", "workspace_x", "workspace_y", "workspace_z",
            "workspace_offset_x", "workspace_offset_y", "workspace_offset_z"
        )
        val TYPES = arrayOf(
            DataType.LONG, DataType.STRING, DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING,
            DataType.STRING, DataType.STRING, DataType.STRING, DataType.INT, DataType.FLOAT,
            DataType.LONG, DataType.LONG, DataType.LONG, DataType.LONG,
            DataType.LONG, DataType.LONG, DataType.LONG, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL,
            DataType.STRING, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL, DataType.INT, DataType.STRING, DataType.STRING, DataType.BOOLEAN,
            DataType.BOOLEAN, DataType.STRING, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL
        )
    }
}
