/*
 * Keeps a local SQL table of configuration options. callApi turns each incoming option map into at
 * most one row, create builds the table and an index, resultFor reads prices joined to
 * configuration matchings, and deleteUnusedOptions prunes orphaned rows. Rows written by callApi
 * fill only _id, current_article_id, price, ecopart_amount and node_type, so the other columns
 * stay null. emptyCache(true) drops the table, so create must run again before rows can be written
 * or queried, while emptyCache(false) removes the rows and keeps the schema.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.cache.tables2.ArticleOptionIndexes
import app.database.sql.DatabaseCleaner
import app.database.sql.SQLBuilder
import app.database.sql.SQLBuilder.JoinCondition
import app.database.sql.TableRows
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.datalayer.contract.DataLoader
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable
import io.reactivex.functions.Function

class EcolixOptionCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) :
    BaseCache(cacheManager, dataLayer), DataLoader {

    /**
     * Each map in the stream yields exactly one TableRows for this table, holding either a single
     * row or none, so the output stream has as many items as the input.
     */
    override fun callApi(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map(Function { option ->
            val nodeType = option.getString("node_type")

            // Options whose node_type is not in nodeTypes become an empty TableRows and are never
            // stored; for example, "color" passes and any other value is dropped.
            if (!nodeTypes.contains(nodeType)) {
                return@Function TableRows(name, emptyList())
            }

            val data = TypedValues()
            val rows: MutableList<TypedValues> = ArrayList()

            data.putLong("_id", option.getLongOrNull("id"))
            data.putLong("current_article_id", option.getLongOrNull("current_article_id"))
            data.putDouble("price", option.getDoubleOrNull("price"))
            data.putDouble("ecopart_amount", option.getDoubleOrNull("ecopart_amount"))
            data.putString("node_type", nodeType)

            rows.add(data)

            TableRows(name, rows)
        })
    }

    override fun emptyCache(drop: Boolean) {
        if (drop) {
            database.execSQL("DROP TABLE IF EXISTS " + name)
        } else {
            database.delete(name, null)
        }
    }

    override fun create() {
        database.execSQL(
            "CREATE TABLE " + name + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "full_name TEXT," +
                    "description TEXT," +
                    "catalog_id INTEGER," +
                    "color_reference TEXT," +
                    "current_article_id TEXT," +
                    "current_id INTEGER," +
                    "parent_id INTEGER," +
                    "price REAL," +
                    "promo_price REAL," +
                    "ecopart_code TEXT," +
                    "ecopart_rate_code TEXT," +
                    "ecopart_amount REAL," +
                    "node_type TEXT" +
                    " )"
        )

        // The index statement comes from ArticleOptionIndexes and runs only after CREATE TABLE,
        // because an index cannot be built on a table that does not exist yet.
        database.execSQL(ArticleOptionIndexes.currentArticleIndexSql)
    }

    /**
     * Returns one row per matching whose furniture_id is in optionnableIds, with the columns
     * furniture_id, theme_id, current_article_id, price and ecopart_amount; the data types passed
     * to query follow the same order, so adding or moving a column means changing both lists.
     */
    fun resultFor(optionnableIds: MutableCollection<Long>): DataResult {

        val query = SQLBuilder.createQuery(200).apply {
            selectColumns("ecolix_configuration_matching", true, "furniture_id", "theme_id")
            selectColumns(
                "ecolix_option",
                true,
                "current_article_id",
                "price",
                "ecopart_amount"
            )

            from("ecolix_option")

            // The inner join drops options that have no matching, and matchings outside the
            // requested furniture ids; an option linked to two requested furnitures comes back
            // twice.
            innerJoin(
                JoinCondition("ecolix_configuration_matching", "ecolix_option_id", "ecolix_option", "_id")
                    .apply { addIn("ecolix_configuration_matching", "furniture_id", optionnableIds) }
            )
        }

        return database.query(
            query.toString(),
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.STRING,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.BIG_DECIMAL
        )
    }

    public override fun getTableSchema(): List<Pair2<String, String>> {
        return emptyList()
    }

    // Removes matchings whose furniture or theme no longer exists, then options left without a matching.
    fun deleteUnusedOptions() {

        // The left join plus the null test on furnitures._id selects matchings whose furniture_id
        // points to no furniture row; the theme query below does the same for theme_id.
        val unusedMatchingFurnituresQuery = SQLBuilder.createQuery(200).apply {

            selectColumns("ecolix_configuration_matching", true, "_id")

            from("ecolix_configuration_matching")

            leftJoin(JoinCondition("furnitures", "_id", "ecolix_configuration_matching", "furniture_id"))
            whereLong("furnitures", "_id", null)
        }

        val unusedMatchingThemesQuery = SQLBuilder.createQuery(200).apply {
            selectColumns("ecolix_configuration_matching", true, "_id")
            from("ecolix_configuration_matching")
            leftJoin(JoinCondition("themes", "_id", "ecolix_configuration_matching", "theme_id"))
            whereLong("themes", "_id", null)
        }

        // Matchings are pruned first so that the option query below also finds options left
        // orphaned by this step, within the same call.
        DatabaseCleaner.deleteRows(this.database, "ecolix_configuration_matching", unusedMatchingFurnituresQuery, unusedMatchingThemesQuery)


        // Same left-join pattern: selects options that no remaining matching references.
        val unusedOptionsQuery = SQLBuilder.createQuery(200).apply {

            selectColumns("ecolix_option", true, "_id")

            from("ecolix_option")

            leftJoin(JoinCondition("ecolix_configuration_matching", "ecolix_option_id", "ecolix_option", "_id"))

            whereLong("ecolix_configuration_matching", "_id", null)
        }

        DatabaseCleaner.deleteRows(this.database, "ecolix_option", unusedOptionsQuery)

    }

    override val name: String
        get() = "ecolix_option"

    companion object {
        private val nodeTypes: Set<String> = setOf(
            "category",
            "color",
            "element_finishing_touch",
            "leg_color",
            "structure_finishing_touch",
            "tray_color"
        )
    }
}
