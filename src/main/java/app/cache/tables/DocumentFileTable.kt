/*
 * Builds the SQL that the download step runs over the documents table and the two updates that
 * take a document out of the pending set. The reads give the total size and the list of pending
 * documents, the documents of one owner object, and the documents with given ids. A document is
 * pending while both its downloaded and ignored flags are false. That rule lives only in
 * pendingFilter, so the size and the list always cover the same rows. Every listing query selects
 * COLUMNS, read with COLUMN_TYPES, and orders rows by position.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.DBResult
import app.database.sql.SQLBuilder
import app.database.sql.TypedValues
import app.datalayer.DataResult

/**
 * Reads and marks the rows of the documents table: the media files listed by the server, with
 * whether each was downloaded or given up.
 */
class DocumentFileTable(private val cacheManager: CacheManager) {

    /**
     * One row: the summed size of the documents still to download among [fileTypes] (every type
     * when empty), leaving out the documents of [excludedFileableTypes].
     */
    fun queryTotalSize(fileTypes: Collection<String>, excludedFileableTypes: Collection<String>): DataResult {
        val sql = SQLBuilder.createQuery(120)
        sql.selectSum(TABLE, "size")
        sql.from(TABLE)
        pendingFilter(sql, fileTypes, excludedFileableTypes)
        // The result has a single LONG column with the sum of size over the pending rows; with no
        // pending row SQL's SUM yields NULL rather than 0.
        return cacheManager.database().query(sql.toString(), DBResult.DataType.LONG)
    }

    /**
     * The documents still to download among [fileTypes] (every type when empty), leaving out the
     * documents of [excludedFileableTypes], in the columns read by DocumentData.extractDocument.
     */
    fun queryPending(fileTypes: Collection<String>, excludedFileableTypes: Collection<String>): DataResult {
        val sql = SQLBuilder.createQuery(200)
        sql.selectColumns(TABLE, false, *COLUMNS)
        sql.from(TABLE)
        pendingFilter(sql, fileTypes, excludedFileableTypes)
        sql.orderBy(TABLE, "position", SQLBuilder.OrderBy.ASC)
        return cacheManager.database().query(sql.toString(), *COLUMN_TYPES)
    }

    /**
     * Every document of the object of [fileableType] and [fileableId], whatever its download
     * state, in the columns read by DocumentData.extractDocument.
     */
    fun queryFor(fileableType: String, fileableId: Long): DataResult {
        val sql = SQLBuilder.createQuery(200)
        sql.selectColumns(TABLE, false, *COLUMNS)
        sql.from(TABLE)
        sql.whereEquals(TABLE, "fileable_type", fileableType)
        sql.whereLong(TABLE, "fileable_id", fileableId)
        sql.orderBy(TABLE, "position", SQLBuilder.OrderBy.ASC)
        return cacheManager.database().query(sql.toString(), *COLUMN_TYPES)
    }

    /**
     * The documents of the given database ids, in the columns read by DocumentData.extractDocument.
     */
    fun queryByIds(dbIds: Collection<Long>): DataResult {
        val sql = SQLBuilder.createQuery(200)
        sql.selectColumns(TABLE, false, *COLUMNS)
        sql.from(TABLE)
        sql.whereIn(TABLE, "_id", dbIds)
        sql.orderBy(TABLE, "position", SQLBuilder.OrderBy.ASC)
        return cacheManager.database().query(sql.toString(), *COLUMN_TYPES)
    }

    fun markAsDownloaded(dbId: Long) {
        mark(dbId, "downloaded")
    }

    /**
     * A failed document is ignored: it no longer counts among the documents to download.
     */
    fun markAsFailed(dbId: Long) {
        mark(dbId, "ignored")
    }

    /**
     * Sets one flag column to true on the row with the given _id, inside a transaction of the
     * cache manager. Either flag is enough for pendingFilter to drop the row from later pending
     * queries.
     */
    private fun mark(dbId: Long, column: String) {
        val values = TypedValues()
        values.putBoolean(column, true)
        cacheManager.executeInTransaction {
            cacheManager.database().update(
                listOf(app.database.sql.TableRows(TABLE, listOf(values))),
                SQLBuilder.equalsLong(TABLE, "_id", dbId)
            )
        }
    }

    private fun pendingFilter(sql: SQLBuilder, fileTypes: Collection<String>, excludedFileableTypes: Collection<String>) {
        sql.whereBoolean(TABLE, "downloaded", false)
        sql.whereBoolean(TABLE, "ignored", false)
        // An empty fileTypes means no restriction on the file type, not that nothing is pending.
        if (fileTypes.isNotEmpty()) {
            sql.whereIn(TABLE, "file_type", fileTypes)
        }
        // Each excluded owner type adds its own not-equal condition. With excluded types a and b,
        // a row is kept only if its fileable_type differs from both.
        for (fileableType in excludedFileableTypes) {
            sql.whereSimple(TABLE, "fileable_type", SQLBuilder.Operator.NOTEQUAL, SQLBuilder.quote(fileableType))
        }
    }

    companion object {
        const val TABLE = "documents"

        /**
         * COLUMNS and COLUMN_TYPES are read pairwise by index, so a column added to one must go at
         * the same index in the other; downloaded is last and read as a boolean.
         */
        val COLUMNS = arrayOf(
            "_id", "internal_id", "url", "size", "position", "last_modification",
            "file_type", "fileable_id", "fileable_type", "directory", "downloaded"
        )

        val COLUMN_TYPES = arrayOf(
            DBResult.DataType.LONG, DBResult.DataType.LONG, DBResult.DataType.STRING,
            DBResult.DataType.LONG, DBResult.DataType.LONG, DBResult.DataType.LONG,
            DBResult.DataType.STRING, DBResult.DataType.LONG, DBResult.DataType.STRING,
            DBResult.DataType.STRING, DBResult.DataType.BOOLEAN
        )
    }
}
