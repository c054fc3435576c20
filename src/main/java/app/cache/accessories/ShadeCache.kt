/*
 * Caches shades in a local SQL database and answers shade searches for a part instance. Incoming
 * ValueMaps become one shades row each through ShadeRowMapper. Queries reach shades through
 * dressing_shade_link, which ties a shade to a zone and a dressing. searchShades and
 * findDressingShades share joinShadeRequest, so both are limited to the instance's compatibility
 * target and container and, when a config choice is given, to shades_cc_search, which
 * prepareSearch fills. Tag searches stage their matches in TempShadeTagLinks, which each tag
 * search clears and refills before the main query reads it.
 */
package app.cache.accessories

import app.binding.lookup.CacheManager
import app.cache.tables.BaseCache
import app.cache.tables._BaseCache
import app.cache.tables2.ShadeIndexes
import app.database.sql.DatabaseCleaner
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.datalayer.contract.ShadeProvider
import app.core.lazy.deepTrim
import app.util.Pair2
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.typing.ShadeClassifier
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.Flowable
import io.reactivex.functions.Function

class ShadeCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) : _BaseCache(cacheManager, dataLayer),
    ShadeProvider {

    override fun tableName(): String = "shades"

    override fun create() {
        // The column order here sets the order of the CLASSIC dataTypes array in searchShades, so
        // adding, removing or reordering a column means changing that array the same way.
        database.execSQL("CREATE TABLE shades (_id INTEGER PRIMARY KEY,name VARCHAR,price REAL,catalog_id INTEGER,reference VARCHAR,internal_reference VARCHAR,surface REAL," +
                "unit VARCHAR,description VARCHAR,categories VARCHAR,position INTEGER,family TEXT,classifier TEXT,config_choice TEXT )")
        database.execSQL(ShadeIndexes.catalogIdIndexSql)
        // Holds one row per shade id and config choice so a search can join on an exact choice; in
        // this class only prepareSearch fills it, from shades.config_choice.
        database.execSQL("CREATE TABLE shades_cc_search (_id INTEGER,config_choice TEXT);")
        database.execSQL(ShadeIndexes.ccSearchIndexSql)
        // Scratch table for tag searches: category holds the index of the tag group a shade
        // matched, not a tag id.
        database.execSQL("CREATE TABLE TempShadeTagLinks (_id INTEGER PRIMARY KEY,shade_id INTEGER,category INTEGER )")
        database.execSQL("CREATE INDEX TempShadeTagLinks_shade_id_idx ON TempShadeTagLinks(shade_id ASC)")
    }

    // Removes dressing links and configurations whose furniture is gone, then shades no longer linked to a dressing
    override fun deleteUnusedShades() {
        DatabaseCleaner.deleteRows(database, "dressing_shade_link", SQLBuilder.createQuery(200).apply {
            selectColumns("dressing_shade_link", true, "_id")
            from("dressing_shade_link")
            leftJoin("furnitures", "dressing_id", "dressing_shade_link", "dressing_id")
            whereLong("furnitures", "_id", null)
        })
        DatabaseCleaner.deleteRows(database, "dressing_configuration", SQLBuilder.createQuery(200).apply {
            selectColumns("dressing_configuration", true, "_id")
            from("dressing_configuration")
            leftJoin("furnitures", "dressing_id", "dressing_configuration", "dressing_id")
            whereLong("furnitures", "_id", null)
        })
        // This must come after the link cleanup above, so shades whose only links pointed at
        // deleted furniture are removed in the same call rather than the next one.
        DatabaseCleaner.deleteRows(database, "shades", SQLBuilder.createQuery(200).apply {
            selectColumns("shades", true, "_id")
            from("shades")
            leftJoin("dressing_shade_link", "shade_id", "shades", "_id")
            whereLong("dressing_shade_link", "_id", null)
        })
    }

    /**
     * Each of the three tables is either dropped or only emptied, keeping its schema and indexes.
     */
    override fun emptyInternal(dropTables: Boolean) {
        if (dropTables) {
            database.execSQL("DROP TABLE IF EXISTS shades")
        } else {
            database.delete("shades", null)
        }
        if (dropTables) {
            database.execSQL("DROP TABLE IF EXISTS TempShadeTagLinks")
        } else {
            database.delete("TempShadeTagLinks", null)
        }
        if (dropTables) {
            database.execSQL("DROP TABLE IF EXISTS shades_cc_search")
        } else {
            database.delete("shades_cc_search", null)
        }
    }

    override fun linkedTables(): List<Pair2<String, String>> {
        return emptyList()
    }

    override fun prepareSearch() {
        // Copies config_choice from shades into shades_cc_search; config-choice searches depend on
        // this having run after the data was loaded.
        fillSearchTable("shades", "shades_cc_search", "config_choice")
    }

    override fun searchShades(shadeId: Long?, shadeRef: String?, shadeConfigChoice: String?, target: Configuration, instance: PartInstance, search: ShadeSearch.ShadeSearchOutput, mode: ShadeProvider.ShadeRequestType, sorting: SortingOrder): DataResult {
        if (search.hasTags()) {
            // Fills the temporary table with one row per matching shade and tag group
            database.delete("TempShadeTagLinks", null)
            // Null until the first tag group is built; that builder becomes the base and every
            // later group is unioned onto it.
            var shadeTagsQuery: SQLBuilder? = null
            for (i in 0 until search.tags().size) {
                val tags = search.tags()[i]
                val mergeTagsQuery = SQLBuilder.createQuery(60).apply {
                    selectColumns("tag_links", true, "taggable_id")
                    // Tags the row with its group index i, so with groups [[3,4],[9]] a shade
                    // tagged 4 and 9 yields rows (id,0) and (id,1).
                    selectValue(i.toLong(), false)
                    from("tag_links")
                    whereEquals("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue)
                    whereIn("tag_links", "tag_id", tags)
                }

                if (shadeTagsQuery == null) {
                    shadeTagsQuery = mergeTagsQuery
                } else {
                    shadeTagsQuery.union(mergeTagsQuery)
                }
            }
            // Only runs when there was at least one group, then inserts the union's two columns as
            // shade_id and category.
            shadeTagsQuery?.let {
                database.execSQL(SQLBuilder.createQuery(1000).apply {
                    insertInto("TempShadeTagLinks", it, "shade_id", "category")
                }.toString())
            }
        }
        // The mode decides both the selected columns here and the result types read at the end, so
        // the two when blocks must stay in step.
        val select = SQLBuilder.createQuery(5000)
        when (mode) {
            ShadeProvider.ShadeRequestType.CLASSIC -> select.selectColumns("shades", true)
            ShadeProvider.ShadeRequestType.FOR_COUNT -> select.selectColumn("shades", "_id", true)
            ShadeProvider.ShadeRequestType.IDS_ONLY -> select.selectColumns("shades", true, "_id")
            else -> throw IllegalArgumentException("Unsupported request type : $mode")
        }
        select.from("shades")
        joinShadeRequest(select, instance, shadeConfigChoice)
        // Shades with no category link are wanted, so the category filter below is skipped.
        if (search.onlyItemsWithoutCategories()) {
            select.whereNotExists(SQLBuilder.createQuery(60).apply {
                selectColumns("shade_category_links", false, "shade_category_id")
                from("shade_category_links")
                whereColumnEquals("shade_category_links", "shade_id", "shades", "_id")
            })
        } else if (search.hasCategories(true)) {
            // The inner join drops shades that have no link to one of the requested category ids.
            select.innerJoin(SQLBuilder.JoinCondition("shade_category_links", "shade_id", "shades", "_id").apply {
                addIn("shade_category_links", "shade_category_id", search.categoryIds(true))
            })
        }
        if (search.hasTags()) {
            // Keeps only shades matching every tag group
            select.whereExists(SQLBuilder.createQuery(80).apply {
                selectColumns("TempShadeTagLinks", true, "category")
                from("TempShadeTagLinks")
                whereColumnEquals("TempShadeTagLinks", "shade_id", "shades", "_id")
                groupBy("TempShadeTagLinks", "shade_id")
                // A shade passes when its staged rows number at least the group count: with two
                // groups, rows (7,0),(7,1) keep shade 7, while a lone (8,0) drops shade 8.
                havingCount(SQLBuilder.Operator.MORE_OR_EQUAL, search.tags().size.toLong())
            })
        }

        if (search.hasText()) {
            // The text must match the name or the reference, added as one bracketed condition
            val textFilter: SQLBuilder.() -> Unit = {
                whereOrGroup(SQLBuilder.WhereCondition.create().apply {
                    addLikeWords("shades", "name", search.text())
                })
                whereOrGroup(SQLBuilder.WhereCondition.create().apply {
                    addLikeWords("shades", "reference", search.text())
                })
            }
            // The OR groups are built in a separate builder and wrapped in brackets, so earlier
            // conditions read as "A AND (name LIKE … OR reference LIKE …)" instead of letting the
            // OR escape them.
            select.query.append(if (select.hasWhere) " AND" else " WHERE").append("(")
            val group = SQLBuilder.createQuery(100)
            textFilter(group)
            // Strips the leading WHERE of the scratch builder so only the conditions are spliced
            // in.
            select.query.append(group.toString().trim().removePrefix("WHERE")).append(")")
            // Marks the raw text as a where clause, so the id and reference filters below are
            // joined with AND.
            select.hasWhere = true
        }
        // The id and internal reference filters apply only when given; null leaves them out.
        shadeId?.let { select.whereLong("shades", "_id", it) }
        shadeRef?.let { select.whereEquals("shades", "internal_reference", it) }
        // Count requests get no ORDER BY; any sorting value not listed falls back to name
        // ascending.
        if (mode != ShadeProvider.ShadeRequestType.FOR_COUNT) {
            when (sorting) {
                SortingOrder.PRICE_ASC -> select.orderBy("shades", "price", SQLBuilder.OrderBy.ASC)
                SortingOrder.PRICE_DSC -> select.orderBy("shades", "price", SQLBuilder.OrderBy.DESC)
                SortingOrder.NAME_ASC -> select.orderBy("shades", "name", SQLBuilder.OrderBy.ASC)
                SortingOrder.NAME_DSC -> select.orderBy("shades", "name", SQLBuilder.OrderBy.DESC)
                SortingOrder.FAMILY_ASC -> select.orderBy("shades", "family", SQLBuilder.OrderBy.ASC)
                SortingOrder.FAMILY_DSC -> select.orderBy("shades", "family", SQLBuilder.OrderBy.DESC)
                SortingOrder.POSITION -> select.orderBy("shades", "position", SQLBuilder.OrderBy.ASC)
                else -> select.orderBy("shades", "name", SQLBuilder.OrderBy.ASC)
            }
        }

        val dataTypes: Array<DBResult.DataType>
        when (mode) {
            ShadeProvider.ShadeRequestType.CLASSIC -> {
                // Fourteen types, one per shades column in the order declared in create: price and
                // surface are read as BIG_DECIMAL, catalog_id as INT and position as LONG.
                dataTypes = arrayOf(
                    DBResult.DataType.LONG,
                    DBResult.DataType.STRING,
                    DBResult.DataType.BIG_DECIMAL,
                    DBResult.DataType.INT,
                    DBResult.DataType.STRING,
                    DBResult.DataType.STRING,
                    DBResult.DataType.BIG_DECIMAL,
                    DBResult.DataType.STRING,
                    DBResult.DataType.STRING,
                    DBResult.DataType.STRING,
                    DBResult.DataType.LONG,
                    DBResult.DataType.STRING,
                    DBResult.DataType.STRING,
                    DBResult.DataType.STRING)
            }
            // Both modes select only the shade id, so one LONG column is read.
            ShadeProvider.ShadeRequestType.FOR_COUNT, ShadeProvider.ShadeRequestType.IDS_ONLY -> {
                dataTypes = arrayOf(DBResult.DataType.LONG)
            }
            else -> throw IllegalArgumentException("Unsupported request type : $mode")
        }
        return database.query(select.toString(), *dataTypes)
    }

    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        // Each incoming ValueMap becomes one TableRows for shades; the call argument is not used
        // here.
        return content.map(ShadeRowMapper)
    }

    override fun findDressingShades(shadeId: Long?, shadeRef: String?, shadeConfigChoice: String?, instance: PartInstance): DataResult {
        // The subquery reads link ids, so it has rows only when some matching shade is linked to
        // the instance's zone and dressing.
        val subQuery = SQLBuilder.createQuery(200).apply {
            selectColumns("dressing_shade_link", true, "_id")
            from("shades")
        }
        joinShadeRequest(subQuery, instance, shadeConfigChoice)
        // Filters on the link's shade_id, which the join makes equal to shades._id.
        shadeId?.let { subQuery.whereLong("dressing_shade_link", "shade_id", it) }
        shadeRef?.let { subQuery.whereEquals("shades", "internal_reference", it) }
        return database.query(SQLBuilder.createQuery(300).apply {
            // selectCase turns the subquery into 1 or 0 and the cast keeps it an INTEGER, which is
            // then read as a BOOLEAN.
            selectCast(SQLBuilder.createQuery(300).apply {
                selectCase(subQuery, 1, 0)
            }, "INTEGER")
        }.toString(), DBResult.DataType.BOOLEAN)
    }

    fun joinShadeRequest(select: SQLBuilder, partInstance: PartInstance, shadeConfigChoice: String?) {
        // Keeps only links whose zone_id is the instance's compatibility targetId and whose
        // dressing_id is its containerId.
        select.innerJoin(SQLBuilder.JoinCondition("dressing_shade_link", "shade_id", "shades", "_id").apply {
            addEqualsLong("dressing_shade_link", "zone_id", partInstance.compatibility().targetId)
            addEqualsLong("dressing_shade_link", "dressing_id", partInstance.compatibility().containerId)
        })
        // With a config choice, the shade must also have a matching row in shades_cc_search; a
        // null choice adds no join.
        shadeConfigChoice?.let {
            select.innerJoin(SQLBuilder.JoinCondition("shades_cc_search", "_id", "shades", "_id").apply {
                addEquals("shades_cc_search", "config_choice", it)
            })
        }
    }

    /**
     * Maps one shade ValueMap to exactly one shades row; fields that can be translated are read
     * from the translations found in the ValueMap, and the rest straight from it.
     */
    object ShadeRowMapper : Function<ValueMap, TableRows> {
        private const val POSITION = "position"
        override fun apply(shade: ValueMap): TableRows {
            val rows = ArrayList<TypedValues>()
            val values: TypedValues = TypedValues()
            val translations = _BaseCache.translations(shade)
            // The source key "id" is stored as the _id primary key.
            values.putLong("_id", shade.getLongOrNull("id"))
            values.putString("name", translations.findStringOrNull("name"))
            // A missing price is stored as zero, not null, like a missing position below, while a
            // missing surface stays null.
            values.putDouble("price", translations.findDoubleOrZero("price"))
            values.putLong("catalog_id", shade.getLongOrNull("catalog_id"))
            values.putString("reference", translations.findStringOrNull("reference"))
            values.putString("internal_reference", shade.getNonBlankString("internal_reference"))
            // config_choice and categories go through deepTrim, family only through trim, so equal
            // values stored in both tables compare equal.
            values.putString("config_choice", deepTrim(translations.findStringOrNull("config_choice")))
            values.putString("description", translations.findStringOrNull("description"))
            values.putDouble("surface", shade.getDoubleOrNull("surface"))
            values.putString("unit", translations.findStringOrNull("unit"))
            values.putString("categories", deepTrim(translations.findStringOrNull("categories")))
            values.putLong(POSITION, shade.getLongOrZero(POSITION))
            values.putString("family", translations.findStringOrNull("family")?.trim())
            // The classifier is normalised by ShadeClassifier before it is stored.
            values.putString("classifier", ShadeClassifier.toCleanValue(shade.getNonBlankString("classifier")))
            rows.add(values)
            return TableRows("shades", rows)
        }
    }
}
