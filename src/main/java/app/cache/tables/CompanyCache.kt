/*
 * Caches company records from API content in a local "companies" table and reads them back for a
 * given catalog or category. Incoming items flow through add into CompanyRowMapper, which yields
 * one insert row per item. Reads go through databaseResultFor, which builds a join query from a
 * table-name and id pair, and through extractCompany, which turns the first row into a Company
 * registered with the session. The create and emptyInternal overrides manage the table's
 * lifecycle, and create expects the table not to exist yet.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.APIContent
import app.database.sql.DBInsertList
import app.database.sql.DBResult
import app.database.sql.SQLBuilder
import app.database.sql.TypedValues
import app.datalayer.AppSession
import app.datalayer.DataLayer
import com.talrerel.osmose.core.tools.Pair
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import io.reactivex.Flowable
import io.reactivex.functions.Function

class CompanyCache(
        cacheManager: CacheManager,
        dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer) {
    override fun tableName(): String {
        return COMPANY_TABLE
    }

    override fun linkedTables(): List<Pair<String, String>> {
        return emptyList()
    }

    /**
     * Each API item is mapped as the Flowable emits it; the ApiCall is not consulted here.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map(CompanyRowMapper)
    }

    /**
     * Passing true drops the schema, so create must run again before the next insert; false keeps
     * the table and removes only its rows.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS " + COMPANY_TABLE)
        } else {
            database.delete(COMPANY_TABLE, null)
        }
    }

    override fun create() {
        // This is a plain CREATE TABLE without IF NOT EXISTS, so it only succeeds when the table
        // is absent, for example after emptyInternal(true).
        database.execSQL("CREATE TABLE " + COMPANY_TABLE + " (" +
                "_id INTEGER PRIMARY KEY," +
                "visualization_mode VARCHAR," +
                "display_price BOOLEAN," +
                "display_catalog_background BOOLEAN" +
                " )")
    }

    /**
     * Finds the company that owns the catalog by joining catalogs on company_id. Only the first
     * matching row is read, null is returned when nothing matches, and use closes the cursor on
     * both paths.
     */
    fun getCompanyOf(catalog: Catalog): Company? {
        val foreignKeyId = Optional.of(Pair("catalogs", catalog.id))
        databaseResultFor(foreignKeyId).use { cursor ->
            return if (cursor.moveToNext()) {
                extractCompany(cursor)
            } else null
        }
    }

    /**
     * Works like the catalog overload but walks from categories to catalogs to companies, so a
     * category resolves to the company of its catalog.
     */
    fun getCompanyOf(category: Category): Company? {
        val foreignKeyId = Optional.of(Pair("categories", category.id()))
        databaseResultFor(foreignKeyId).use { cursor ->
            return if (cursor.moveToNext()) {
                extractCompany(cursor)
            } else null
        }
    }

    // Joins companies through their catalogs to the table named by the foreign key, filtered on its id
    private fun databaseResultFor(
            foreignKeyId: Optional<Pair<String, Long>>
    ): DBResult {
        val sqlQuery = SQLBuilder.createQuery(400)
        // These three columns must stay in the same order as the DataType list given to
        // database.query and the indexes read in extractCompany: _id at 0, visualization_mode at
        // 1, display_catalog_background at 2.
        sqlQuery.selectColumns(
                COMPANY_TABLE,
                true,
                "_id",
                "visualization_mode",
                "display_catalog_background"
        )
        sqlQuery.from(COMPANY_TABLE)
        // With an absent key no join is added, and the query returns every stored company.
        if (foreignKeyId.isPresent) {
            // Any first value other than the three handled table names throws
            // IllegalArgumentException.
            when (foreignKeyId.get().first) {
                "categories" -> {
                    // Catalogs are joined first so that the categories join below can refer to
                    // catalogs._id; the id filter sits on that second join.
                    sqlQuery.innerJoin(
                            SQLBuilder.JoinCondition(
                                    "catalogs",
                                    "company_id",
                                    COMPANY_TABLE,
                                    "_id"
                            )
                    )
                    val condition = SQLBuilder.JoinCondition(
                            "categories",
                            "catalog_id",
                            "catalogs",
                            "_id"
                    )
                    condition.addEqualsLong("categories", "_id", foreignKeyId.get().second)
                    sqlQuery.innerJoin(condition)
                }
                "catalogs" -> {
                    // One join is enough here, with the id filter attached to it; for catalog 7
                    // this keeps only the company whose _id equals the company_id of catalog 7.
                    val condition = SQLBuilder.JoinCondition(
                            "catalogs",
                            "company_id",
                            COMPANY_TABLE,
                            "_id"
                    )
                    condition.addEqualsLong("catalogs", "_id", foreignKeyId.get().second)
                    sqlQuery.innerJoin(condition)
                }
                "furnitures" -> {
                    sqlQuery.innerJoin(
                            SQLBuilder.JoinCondition(
                                    "catalogs",
                                    "company_id",
                                    COMPANY_TABLE,
                                    "_id"
                            )
                    )
                    val condition = SQLBuilder.JoinCondition(
                            "furnitures",
                            "catalog_id",
                            "catalogs",
                            "_id"
                    )
                    condition.addEqualsLong("furnitures", "_id", foreignKeyId.get().second)
                    sqlQuery.innerJoin(condition)
                }
                else -> throw IllegalArgumentException("Unknow company foreign key type !")
            }
        }
        return database.query(sqlQuery.toString(), DBResult.DataType.INT, DBResult.DataType.STRING, DBResult.DataType.BOOLEAN)
    }

    private fun extractCompany(content: DBResult): Company {
        val company = Company(
                content.getInt(0),
                content.getString(1),
                content.getBoolean(2)
        )
        // Each call builds and registers a new Company instance, even for a company that was read
        // before.
        AppSession.instance().register(company)
        return company
    }

    private object CompanyRowMapper : Function<APIContent, DBInsertList> {
        @Throws(Exception::class)
        override fun apply(company: APIContent): DBInsertList {
            val cv = TypedValues()
            val cvRows: MutableList<TypedValues> = ArrayList()
            cv.putLong("_id", company.getLongOrNull("id"))
            val visualiationModeKey = "visualization_mode"
            val defaultVisualizationMode = Mode3d.VIEWER.serverValue()
            // A missing visualization_mode falls back to the VIEWER server value. Any value then
            // goes through safeFromValue and back through serverValue, so the stored string is the
            // server value of whichever Mode3d safeFromValue returns.
            cv.putString(visualiationModeKey, Mode3d.safeFromValue(company.getStringOr(visualiationModeKey, defaultVisualizationMode)).serverValue())
            // Absent flags are stored as false rather than null.
            cv.putBoolean("display_price", company.getBooleanOr("display_price", false))
            cv.putBoolean("display_catalog_background", company.getBooleanOr("display_catalog_background", false))
            cvRows.add(cv)
            return DBInsertList(COMPANY_TABLE, cvRows)
        }
    }

    companion object {
        private const val COMPANY_TABLE = "companies"
    }
}
