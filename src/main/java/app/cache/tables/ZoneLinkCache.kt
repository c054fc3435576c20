/*
 * Keeps links between documents and zones in the zone_link table. callApi turns each incoming
 * value map into a one-row batch, renaming id to _id and copying document_id and zone_id.
 * deleteUnusedZoneLinks removes links no longer backed by a TALREREL document. create must run
 * before any of these, since it builds the table with a composite document-and-zone index and a
 * zone-only index.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.DatabaseCleaner
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.database2.SqlDatabase
import app.datalayer.DataLayer
import app.datalayer.contract.DataWriter
import app.util.Pair2
import com.talrerel.osmose.core.model.enums.documents.InternalType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable

class ZoneLinkCache (cacheManager: CacheManager, dataLayerType: DataLayer.DataLayerType?) : BaseCache(cacheManager, dataLayerType), DataWriter {
    override val name: String
        get() = "zone_link"

    override fun getTableSchema(): List<Pair2<String, String>> = emptyList()

    /**
     * Dropping removes the table and both indexes, so create has to run again; otherwise rows are
     * cleared through delete with a null condition.
     */
    override fun emptyCache(dropTable: Boolean) {
        val database: SqlDatabase = database as SqlDatabase
        if (dropTable) {
            database.execSQL(
                "DROP TABLE IF EXISTS " + name
            )
        } else database.delete(name, null)
    }

    override fun create() {
        database.execSQL(
            "CREATE TABLE $name (_id INTEGER PRIMARY KEY,document_id INTEGER,zone_id INTEGER )"
        )
        // Because document_id leads this composite index, it serves lookups by document alone or
        // by document plus zone; lookups by zone_id alone rely on the next index.
        database.execSQL(
            "CREATE INDEX ${name}_document_idzone_id_idx ON $name(" + "document_id, zone_id )"
        )
        database.execSQL(
            "CREATE INDEX ${name}_zone_id_idx ON $name(" + "zone_id ASC)"
        )
    }

    override fun callApi(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map { link: ValueMap? ->
            val zoneLink: TypedValues = TypedValues()
            val rows = ArrayList<TypedValues>()
            zoneLink.putLong("_id", link!!.getLongOrNull("id"))
            zoneLink.putLong("document_id", link.getLongOrNull("document_id"))
            zoneLink.putLong("zone_id", link.getLongOrNull("zone_id"))
            rows.add(zoneLink)
            TableRows(name, rows)
        }
    }

    // Deletes the links that have no matching TALREREL document
    fun deleteUnusedZoneLinks() {
        // Only documents of the TALREREL internal type count as matches, since that test sits in
        // the join condition; links to other document types, or to none, leave the join null and
        // are deleted.
        val query = SQLBuilder.createQuery(200)
        query.selectColumns(name, true, "_id")
        query.from(name)
        // The join pairs document_id with documents.internal_id, not documents._id, so document_id
        // must hold a document's internal id.
        val documentJoin = SQLBuilder.JoinCondition("documents", "internal_id", name, "document_id")
        documentJoin.addEquals("documents", "internal_type", InternalType.TALREREL.value())
        query.leftOuterJoin(documentJoin)
        query.whereLong("documents", "internal_id", null)
        DatabaseCleaner.deleteRows(database, name, query)
    }

}
