/*
 * Stores the photo versions listed by the server in photo_versions, one row per fetched item, and
 * joins them to the photo documents of the same fileable. queryVersions hands the joined rows,
 * lowest rank first, to whatever chooses a version per document. save then writes the chosen
 * versions back onto the document rows by document id. The six leading result columns and the
 * DocumentFileTable columns after them are read by position, so the select lists and the type
 * lists must stay in step.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.cache.tables2.PhotoVersionIndexes
import app.database.sql.DBResult.DataType
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.datalayer.contract.PhotoVersionProvider.PhotoVersion
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable

/**
 * Photo versions cache: the other versions the server offers of the photos (per photo, path,
 * format and rank), which the post-processing picks from to replace a photo document's file.
 */
class PhotoVersionCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = "photo_versions"

    override fun linkedTables(): List<Pair2<String, String>> = emptyList()

    override fun create() {
        database.execSQL(
            "CREATE TABLE photo_versions (_id INTEGER PRIMARY KEY, fileable_type TEXT, fileable_id INTEGER," +
                " catalog_id INTEGER, photo_id INTEGER, path TEXT, checksum TEXT, format TEXT, rank INTEGER)"
        )
        // The fileable index is created right after the table, since its statement needs the table
        // to exist.
        database.execSQL(PhotoVersionIndexes.fileableIndexSql)
    }

    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        content.map { version ->
            val values = TypedValues()
            // Ids and rank are taken as numbers and texts as non-blank strings. A missing rank
            // becomes 0, so an unranked version sorts before any version of positive rank in
            // queryVersions.
            values.putLong("_id", version.getLongOrNull("id"))
            values.putString("fileable_type", version.getNonBlankString("fileable_type"))
            values.putLong("fileable_id", version.getLongOrNull("fileable_id"))
            values.putLong("catalog_id", version.getLongOrNull("catalog_id"))
            values.putLong("photo_id", version.getLongOrNull("photo_id"))
            values.putString("path", version.getNonBlankString("path"))
            values.putString("checksum", version.getNonBlankString("checksum"))
            values.putString("format", version.getNonBlankString("format"))
            values.putLong("rank", version.getLongOrZero("rank"))
            TableRows(tableName(), listOf(values))
        }

    /**
     * Each version with its photo document: catalog id, photo id, path, checksum, format and
     * rank, then the document in the columns DocumentData.extractDocument reads.
     */
    fun queryVersions(): DataResult {
        val select = SQLBuilder.createQuery(400)
        // Result columns 0 to 5 are catalog_id, photo_id, path, checksum, format and rank,
        // matching the first six types in the query call below. The document columns follow from
        // index 6.
        select.selectColumns(tableName(), false, "catalog_id", "photo_id", "path", "checksum", "format", "rank")
        select.selectColumns(DocumentFileTable.TABLE, false, *DocumentFileTable.COLUMNS)
        select.from(tableName())
        // A version joins only the documents that have the same fileable id and type and whose
        // file_type is photo. A version with no such document is left out, and one that matches
        // several documents gives one row per document.
        select.innerJoin(
            SQLBuilder.JoinCondition(DocumentFileTable.TABLE, "fileable_id", tableName(), "fileable_id")
                .addEqualsColumn(DocumentFileTable.TABLE, "fileable_type", tableName(), "fileable_type")
                .addEquals(DocumentFileTable.TABLE, "file_type", "photo")
        )
        // Ascending rank: for a fileable with versions of rank 2 and 0, the rank 0 row comes
        // first.
        select.orderBy(tableName(), "rank", SQLBuilder.OrderBy.ASC)
        // DocumentFileTable.COLUMN_TYPES must list one type per name in DocumentFileTable.COLUMNS,
        // in the same order, since both are spread after the six version columns.
        return database.query(
            select.toString(),
            DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.LONG,
            *DocumentFileTable.COLUMN_TYPES
        )
    }

    /**
     * Points each photo document (by database id) at the version chosen for it, to download
     * again.
     */
    fun save(versions: Map<Long, PhotoVersion?>) {
        // Each entry is one update keyed by the document's _id. An id with no document row updates
        // nothing.
        executeInTransaction {
            for ((documentId, version) in versions) {
                // A null version means no version was chosen for that document, and its row is
                // left as it is.
                if (version == null) continue
                val values = TypedValues()
                values.putString("url", version.checksum)
                // downloaded is set back to false along with the new url, so the document row is
                // marked as not yet downloaded.
                values.putBoolean("downloaded", false)
                database.update(
                    listOf(TableRows(DocumentFileTable.TABLE, listOf(values))),
                    SQLBuilder.equalsLong(DocumentFileTable.TABLE, "_id", documentId)
                )
            }
        }
    }
}
