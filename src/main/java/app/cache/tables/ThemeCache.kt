/*
 * Keeps a local themes table filled from API payloads and answers theme searches from it, using a
 * TempThemeTagLinks helper table for tag filtering. create builds both tables and their indexes,
 * callApi turns each API payload into themes rows through ThemeMapper, and emptyCache drops or
 * clears both tables. searchThemes first refills TempThemeTagLinks with (theme_id, category) pairs
 * when tags are given. It then builds one SELECT that reads that table in an EXISTS clause, so the
 * fill must finish before the main query runs. deleteUnusedThemes prunes themes by joining on
 * furnitures.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.DatabaseCleaner
import app.database.sql.SQLBuilder
import app.database.sql.SQLBuilder.JoinCondition
import app.database.sql.SQLBuilder.Operator
import app.database.sql.SQLBuilder.WhereCondition
import app.database.sql.TableRows
import app.database.sql.DBResult
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.datalayer.contract.DressingThemeProvider
import app.util.Pair2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.Flowable

/**
 * Cached themes.
 */
class ThemeCache constructor(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) : BaseCache(cacheManager, dataLayer), DressingThemeProvider {

    override val name: String
        get() = "themes"

    /**
     * No column pairs are returned; the tables are defined by the SQL in create.
     */
    override fun getTableSchema(): List<Pair2<String, String>> = emptyList()

    /**
     * Both tables get the same treatment: dropped entirely when shouldDrop is true, otherwise
     * emptied of all rows with their structure kept.
     */
    override fun emptyCache(shouldDrop: Boolean) {
        if (shouldDrop) {
            database.execSQL("DROP TABLE IF EXISTS " + "themes")
        } else {
            database.delete("themes", null)
        }
        if (shouldDrop) {
            database.execSQL("DROP TABLE IF EXISTS " + "TempThemeTagLinks")
        } else {
            database.delete("TempThemeTagLinks", null)
        }
    }

    /**
     * Delete all themes without any furnitures.
     */
    override fun deleteUnusedThemes() {
        // The match is on dressing_id, not on a theme id: a theme is removed when no furnitures
        // row shares its dressing_id.
        val query = SQLBuilder.createQuery(200)
        query.selectColumns("themes", true, "_id")
        query.from("themes")
        query.leftJoin(JoinCondition("furnitures", "dressing_id", "themes", "dressing_id"))
        // After the left join, a null furnitures._id marks a theme row for which no furniture
        // matched.
        query.whereLong("furnitures", "_id", null)
        DatabaseCleaner.deleteRows(database, "themes", query)
    }

    override fun create() {
        database.execSQL(
            "CREATE TABLE themes (" +
                "_id INTEGER PRIMARY KEY" + "," +
                "name VARCHAR," +
                "reference TEXT," +
                "price INTEGER," +
                "is_default INTEGER," +
                "dressing_id INTEGER," +
                "position INTEGER" +
                " )"
        )
        // This index and the is_default one below back the dressing_id and is_default filters that
        // searchThemes applies.
        database.execSQL(
            "CREATE INDEX themes_dressing_id_idx ON themes(dressing_id ASC)"
        )
        database.execSQL(
            "CREATE INDEX " +
                "themes" +
                "_is_default_idx" +
                " ON " +
                "themes" +
                "(is_default ASC)"
        )

        // Holds one row per theme and tag category it satisfies; searchThemes rewrites it on each
        // tagged search.
        database.execSQL(
            "CREATE TABLE TempThemeTagLinks (" +
                "_id INTEGER PRIMARY KEY" +
                ",theme_id INTEGER,category INTEGER" +
                " )"
        )
        database.execSQL(
            "CREATE INDEX TempThemeTagLinks_theme_id_idx ON TempThemeTagLinks(theme_id ASC)"
        )
    }

    override fun callApi(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        // Each payload map becomes a single-row TableRows for the themes table.
        return content.map(ThemeMapper)
    }

    /**
     * Builds and runs one SQL query whose selected columns depend on queryType; the filters are
     * applied in order: tags, text, id, dressing, then default-only.
     */
    override fun searchThemes(
        id: Optional<Long>,
        dressingId: Long,
        search: ShadeSearch.ShadeSearchOutput,
        restrictedToDefinedOptions: Boolean,
        queryType: DressingThemeProvider.DressingThemeQueryMode,
        sortingOrder: SortingOrder
    ): DataResult {
        val hasTags = search.hasTags()
        if (hasTags) {
            // Fill the temporary table with the themes having a shade tagged in each tag category
            database.delete("TempThemeTagLinks", null)
            // One subquery is built per tag category; its tags are alternatives within that
            // category.
            val query: SQLBuilder? = search.tags().foldIndexed(
                null as SQLBuilder?
            ) { i, queryOld, tags ->
                val subQuery = SQLBuilder.createQuery(60)
                subQuery.selectColumns(
                    "theme_links",
                    true,
                    "theme_id"
                )
                // The fold index is stored as the category number. With tags [[1,2],[5]], shades
                // tagged 1 or 2 yield category 0 and shades tagged 5 yield category 1.
                subQuery.selectValue(i.toLong(), false)
                subQuery.from(
                    "tag_links"
                )
                val joinCondition = JoinCondition("theme_links", "shade_id", "tag_links", "taggable_id")
                // Only tag links on shades count; a theme qualifies through the shades linked to
                // it in theme_links.
                joinCondition.addEquals("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue)
                subQuery.innerJoin(joinCondition)
                subQuery.whereIn(
                    "tag_links",
                    "tag_id", tags
                )

                // On the first category the accumulator is null, so the first subquery becomes the
                // root; each later subquery is unioned onto it.
                queryOld?.also { it.union(subQuery) } ?: subQuery
            }
            // When the fold produced no query, nothing is inserted and the table stays empty after
            // the delete above.
            if (query != null) {
                val insertQuery = SQLBuilder.createQuery(1000)
                insertQuery.insertInto(
                    "TempThemeTagLinks",
                    query,
                    "theme_id",
                    "category"
                )
                database.execSQL(insertQuery.toString())
            }
        }

        // The SELECT clause is chosen by queryType; an unlisted mode throws before any query runs.
        val baseQuery = SQLBuilder.createQuery(600).also {
            when (queryType) {
                DressingThemeProvider.DressingThemeQueryMode.CLASSIC -> {
                    it.selectColumns("themes", true)
                }
                DressingThemeProvider.DressingThemeQueryMode.IDS_ONLY -> {
                    it.selectColumns("themes", true, "_id")
                }
                DressingThemeProvider.DressingThemeQueryMode.FOR_COUNT -> {
                    it.selectColumn("themes", "_id", true)
                }
                else -> throw IllegalArgumentException("Unsupported theme request type : $queryType")
            }
            it.from("themes")
        }

        // A theme passes only if its temp rows reach the number of categories. With two
        // categories, a theme having rows for category 0 and category 1 gets a count of 2 and is
        // kept; one with only category 0 gets 1 and is dropped.
        if (hasTags) {
            // Keep only the themes found in every tag category
            val subQuery = SQLBuilder.createQuery(80).also {
                it.selectColumns("TempThemeTagLinks", true, "category")
                it.from("TempThemeTagLinks")
                it.whereColumnEquals(
                    "TempThemeTagLinks",
                    "theme_id",
                    "themes",
                    "_id"
                )
                it.groupBy("TempThemeTagLinks", "theme_id")
                it.havingCount(Operator.MORE_OR_EQUAL, search.tags().size.toLong())
            }
            baseQuery.whereExists(subQuery)
        }

        if (search.hasText()) {
            // Because these are inner joins, a theme with no linked shade is excluded from any
            // text search, even when its own name matches.
            baseQuery.innerJoin(JoinCondition("theme_links", "theme_id", "themes", "_id"))
            baseQuery.innerJoin(JoinCondition("shades", "_id", "theme_links", "shade_id"))
            // The text matches if it is found in the shade name, the shade reference or the theme
            // name; these are ORed inside one condition, which is ANDed with the other filters.
            val textCondition = WhereCondition.createOr()
            textCondition.addLike("shades", "name", search.text())
            textCondition.addLike("shades", "reference", search.text())
            textCondition.addLike("themes", "name", search.text())
            baseQuery.where(textCondition)
        }
        if (id.isPresent) {
            baseQuery.whereLong("themes", "_id", id.get())
        }
        // Results are always limited to the given dressing; the id filter narrows them further
        // when present.
        baseQuery.whereLong("themes", "dressing_id", dressingId)
        if (restrictedToDefinedOptions) {
            baseQuery.whereBoolean("themes", "is_default", true)
        }

        when (sortingOrder) {
            SortingOrder.PRICE_ASC -> baseQuery.orderBy("themes", "price", SQLBuilder.OrderBy.ASC)
            SortingOrder.PRICE_DSC -> baseQuery.orderBy("themes", "price", SQLBuilder.OrderBy.DESC)
            SortingOrder.POSITION -> baseQuery.orderBy("themes", "position", SQLBuilder.OrderBy.ASC)
            SortingOrder.NAME_DSC -> baseQuery.orderBy("themes", "name", SQLBuilder.OrderBy.DESC)
            // Family orders have no column of their own here and sort by name ascending, as do
            // NAME_ASC and any other value.
            SortingOrder.FAMILY_ASC, SortingOrder.FAMILY_DSC, SortingOrder.NAME_ASC -> baseQuery.orderBy("themes", "name", SQLBuilder.OrderBy.ASC)
            else -> baseQuery.orderBy("themes", "name", SQLBuilder.OrderBy.ASC)
        }

        val dataTypes = when (queryType) {
            // The types must follow the column order of the themes table in create, because
            // CLASSIC selects every column of themes.
            DressingThemeProvider.DressingThemeQueryMode.CLASSIC -> arrayOf(
                DBResult.DataType.LONG, // id
                DBResult.DataType.STRING, // name
                DBResult.DataType.STRING, // reference
                DBResult.DataType.BIG_DECIMAL, // price
                DBResult.DataType.BOOLEAN, // is_default
                DBResult.DataType.LONG, // dressing_id
                DBResult.DataType.LONG // position
            )
            DressingThemeProvider.DressingThemeQueryMode.IDS_ONLY -> arrayOf(DBResult.DataType.LONG)
            DressingThemeProvider.DressingThemeQueryMode.FOR_COUNT -> arrayOf(DBResult.DataType.LONG)
            else -> throw IllegalArgumentException("Unsupported theme request type : $queryType")
        }

        // The data types are passed in order, one per selected column, so the result can read each
        // column with the matching type.
        return database.query(baseQuery.toString(), *dataTypes)
    }
}
