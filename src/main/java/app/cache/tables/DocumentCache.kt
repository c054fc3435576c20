/*
 * Turns each document item from the server into one row of the shared documents table, tagged with
 * the server's internal type and set to not downloaded and not ignored. When emptied, it removes
 * only rows of that type. The directory column comes from DocumentFiles.cacheKey, built from the
 * file type, the fileable type and the fileable id. DocumentFileTable later reads these same rows
 * to decide what to download and to mark each one done or given up.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.DataLayer
import app.download.DocumentFiles
import app.util.Pair2
import com.talrerel.osmose.core.model.enums.documents.InternalType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable

/**
 * Documents cache: the media files the server lists (photos, 3D models, anchors...) written in
 * the documents table that the cache manager creates, as documents to download. The server's
 * documents are those of internal type TALREREL; the other rows of the table (written by the
 * catalog syncs) are left alone.
 */
class DocumentCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = DocumentFileTable.TABLE

    override fun linkedTables(): List<Pair2<String, String>> = emptyList()

    /** The documents table is created by the cache manager with the database. */
    override fun create() {}

    override fun emptyInternal(deleteTable: Boolean) {
        // Whatever deleteTable asks, only the rows of the server's internal type are deleted and
        // the table itself is kept, because it is created outside this cache and also holds the
        // rows written by other syncs.
        database.delete(tableName(), SQLBuilder.equalsValue(tableName(), "internal_type", InternalType.TALREREL.value()))
    }

    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        content.map { document ->
            val fileType = document.getNonBlankString("file_type")
            val fileableType = document.getNonBlankString("fileable_type")
            val fileableId = document.getLongOrNull("fileable_id")
            val values = TypedValues()
            values.putLong("internal_id", document.getLongOrNull("id"))
            values.putString("internal_type", InternalType.TALREREL.value())
            values.putString("url", document.getNonBlankString("url"))
            values.putLong("size", document.getLongOrNull("size"))
            values.putLong("position", document.getLongOrNull("position"))
            values.putString("file_type", fileType)
            values.putLong("fileable_id", fileableId)
            values.putString("fileable_type", fileableType)
            values.putString(
                "directory",
                if (fileType != null && fileableType != null && fileableId != null) {
                    DocumentFiles.cacheKey(fileType, fileableType, fileableId).orNull()
                } else {
                    null
                }
            )
            // A document starts as not downloaded and not given up, so the download step picks it up
            values.putBoolean("downloaded", false)
            values.putBoolean("ignored", false)
            // Stamped with the time the item is mapped, in milliseconds since the epoch.
            values.putLong("last_modification", System.currentTimeMillis())
            TableRows(tableName(), listOf(values))
        }
}
