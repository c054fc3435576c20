package app.cache.tables

import app.binding.lookup.CacheManager
import app.cache.tables2.CategoryIndexes
import app.database.sql.DBResult.DataType
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.datalayer.providers.cache.CategoryProvider
import app.sync.catalog.HBMCategories
import app.util.Pair2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.Flowable

/**
 * Categories cache: the category tree of each catalog. Whether a category holds furniture or
 * captures is worked out after the download, from the links of the furniture and the captures.
 */
class CategoryCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer), CategoryProvider {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair2<String, String>> = emptyList()

    override fun create() {
        database.execSQL(
            "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY, parent_id INTEGER, name TEXT, reference TEXT," +
                " main_category BOOLEAN, catalog_id INTEGER, position INTEGER, short_name TEXT, subtitle TEXT," +
                " photo_style TEXT, parametric_entry_point TEXT, children_order TEXT, url TEXT," +
                " has_furnitures BOOLEAN, has_captures BOOLEAN)"
        )
        database.execSQL(CategoryIndexes.parentIdIndexSql)
        database.execSQL(CategoryIndexes.catalogIdIndexSql)
        database.execSQL(CategoryIndexes.mainCategoryIndexSql)
    }

    // The HomeByMe families are the first raw rows of a sync, read back whole by their translations:
    // the furniture rows the last sync left there go first
    override fun prepareForUpdate(isRetry: Boolean, isDiff: Boolean) {
        super.prepareForUpdate(isRetry, isDiff)
        database.delete("TempRawData", null)
    }

    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        // In the HomeByMe api mode the categories are built from the HomeByMe families, then named
        // in the catalog's language
        if (call.type == ApiType.HBM_CATEGORIES) HBMCategories.addHomeByMeCategories(content)
        else if (call.type == ApiType.HBM_CATEGORIES_TRANSLATIONS) HBMCategories.addHomeByMeCategoriesTranslations(database, content)
        else content.map { category ->
            val translations = translations(category)
            val values = TypedValues()
            values.putLong("_id", category.getLongOrNull("id"))
            values.putLong("parent_id", category.getLongOrNull("parent_id"))
            values.putString("name", translations.findStringOrNull("name"))
            values.putString("reference", category.getNonBlankString("reference"))
            values.putBoolean("main_category", category.getBooleanOr("main_category", false))
            values.putLong("catalog_id", category.getLongOrNull("catalog_id"))
            values.putLong("position", category.getLongOrZero("position"))
            values.putString("short_name", translations.findStringOrNull("short_name"))
            values.putString("subtitle", translations.findStringOrNull("subtitle"))
            values.putString("photo_style", category.getNonBlankString("photo_style"))
            values.putString("parametric_entry_point", category.getNonBlankString("parametric_entry_point"))
            values.putString("children_order", category.getNonBlankString("children_order"))
            values.putString("url", translations.findStringOrNull("url"))
            values.putBoolean("has_furnitures", false)
            values.putBoolean("has_captures", false)
            TableRows(TABLE, listOf(values))
        }

    override fun queryCategories(
        id: Optional<Long>,
        reference: Optional<String>,
        catalog: Optional<Catalog>,
        parentId: Optional<Long>,
        furnitureId: Optional<Long>,
        onlyMainCategories: Boolean
    ): DataResult {
        val select = SQLBuilder.createQuery(600)
        // Read by position: id, parent, name, 3 to 6 not read, then main flag, catalog, position,
        // short name, subtitle, photo style, entry point, children order, url and the two flags.
        select.selectColumns(
            TABLE, furnitureId.isPresent, "_id", "parent_id", "name", "reference", "reference", "reference",
            "reference", "main_category", "catalog_id", "position", "short_name", "subtitle", "photo_style",
            "parametric_entry_point", "children_order", "url", "has_furnitures", "has_captures"
        )
        select.from(TABLE)
        if (furnitureId.isPresent) {
            select.innerJoin("category_links", "category_id", TABLE, "_id")
            select.whereLong("category_links", "furniture_id", furnitureId.get())
        }
        if (id.isPresent) select.whereLong(TABLE, "_id", id.get())
        if (reference.isPresent) select.whereEquals(TABLE, "reference", reference.get())
        if (catalog.isPresent) select.whereLong(TABLE, "catalog_id", catalog.get().id)
        // The roots have no parent; -1 asks for them
        if (parentId.isPresent) select.whereLong(TABLE, "parent_id", parentId.get().takeIf { it >= 0 })
        if (onlyMainCategories) select.whereBoolean(TABLE, "main_category", true)
        select.orderBy(TABLE, "position", SQLBuilder.OrderBy.ASC)
        return database.query(
            select.toString(),
            DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING,
            DataType.STRING, DataType.BOOLEAN, DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING,
            DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.BOOLEAN, DataType.BOOLEAN
        )
    }

    override fun queryChildren(categoryId: Long): DataResult {
        val select = SQLBuilder.createQuery(120)
        select.selectColumns(TABLE, false, "_id", "has_furnitures", "has_captures")
        select.from(TABLE)
        select.whereLong(TABLE, "parent_id", categoryId)
        return database.query(select.toString(), DataType.LONG, DataType.BOOLEAN, DataType.BOOLEAN)
    }

    /**
     * Marks the categories that hold furniture (linked to a furniture of the cache) and those that
     * hold captures (linked to a server capture of the cache).
     */
    fun updateContentFlags() {
        executeInTransaction {
            database.execSQL(
                "UPDATE $TABLE SET has_furnitures = EXISTS (SELECT 1 FROM category_links" +
                    " INNER JOIN furnitures ON furnitures._id = category_links.furniture_id" +
                    " WHERE category_links.category_id = $TABLE._id)," +
                    " has_captures = EXISTS (SELECT 1 FROM category_capture_links" +
                    " INNER JOIN server_captures ON server_captures._id = category_capture_links.capture_id" +
                    " WHERE category_capture_links.category_id = $TABLE._id)"
            )
        }
    }

    companion object {
        const val TABLE = "categories"
    }
}
