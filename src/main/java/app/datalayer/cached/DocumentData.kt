/*
 * Reads document rows from the document file table into Document objects. Each document read that
 * is not yet downloaded is added to the process-wide pendingDownloads set, and
 * setDocumentDownloaded takes it out again after marking it in the database. The lookups for one
 * object, for a list of objects and for a set of ids all go through extractDocument. fillPhotos
 * uses them to give parts their photo and their model documents.
 */
package app.datalayer.cached

import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.google.common.base.Optional
import app.cache.tables.DocumentFileTable
import app.configuration.DataRequirement
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import com.google.common.collect.Sets
import com.talrerel.osmose.core.model.objects.server.Document

/**
 * The documents (media files) of the catalog cache: which ones a download mode needs, reading them
 * from their rows, and marking them downloaded.
 */
class DocumentData(instance: DataLayer) : DataLayerComponent(instance) {

    /**
     * The file types downloaded for [requirement]; empty means every type. Without photos only the
     * files of the 3D models are downloaded.
     */
    fun fileTypesForDownload(requirement: DataRequirement): List<String> =
        when (requirement) {
            // Downloading with photos puts no limit on the file types.
            DataRequirement.ALL, DataRequirement.REQUIRED_WITH_PHOTOS -> emptyList()
            // Without photos, only the MODEL_FILE_TYPES are downloaded.
            DataRequirement.REQUIRED, DataRequirement.REQUIRED_WITH_MINIMAL_DATA -> MODEL_FILE_TYPES
        }

    /**
     * The fileable types whose documents are not downloaded for [requirement]: the minimal data
     * leaves out the predefined projects.
     */
    fun fileableTypesForDownload(requirement: DataRequirement): List<String> =
        when (requirement) {
            // Every other mode leaves out no fileable type.
            DataRequirement.REQUIRED_WITH_MINIMAL_DATA -> listOf(PREDEFINED_PROJECT_FILEABLE_TYPE)
            else -> emptyList()
        }

    /**
     * Reads the document in the columns of [DocumentFileTable.COLUMNS] starting at [offset]. A
     * document not downloaded yet is counted among the pending downloads.
     */
    fun extractDocument(result: DataResult, offset: Int = 0): Document {
        // The offset lets a caller read a document whose columns come after other columns in the
        // same row; with offset 3, for example, columns 3 to 13 are read.
        val document = Document(
            result.asLongOrZero(offset),
            result.asLongOrZero(offset + 1),
            result.asStringOrNull(offset + 2),
            result.asLongOrZero(offset + 3),
            result.asLongOrZero(offset + 4),
            result.asLongOrZero(offset + 5),
            result.asStringOrNull(offset + 6),
            result.asLongOrZero(offset + 7),
            result.asStringOrNull(offset + 8),
            result.asOptString(offset + 9),
            result.asBoolOrFalse(offset + 10)
        )
        if (!document.isDownloaded) {
            // The set lives in the companion, so every DataData instance and thread shares it;
            // reading the same document twice still adds its id only once.
            pendingDownloads.add(document.dbId())
        }
        return document
    }

    /**
     * The documents of the object of [fileableType] and [fileableId], in their position order.
     */
    fun documentsOf(fileableType: String, fileableId: Long): List<Document> {
        val documents = ArrayList<Document>()
        // use closes the query result even if building a document throws.
        cacheManager().documentFileTable().queryFor(fileableType, fileableId).use { result ->
            while (result.moveToNext()) {
                documents.add(extractDocument(result))
            }
        }
        return documents
    }

    /**
     * The documents of [fileTypes] of the objects [fileableIds] of [fileableType].
     */
    fun getDocuments(fileTypes: List<String>, fileableIds: List<Long>, fileableType: String): List<Document> =
        fileableIds.flatMap { id -> documentsOf(fileableType, id).filter { fileTypes.isEmpty() || fileTypes.contains(it.fileType()) } }

    /**
     * Gives each part the photo of its "photo" document, absent when it has none, and the documents
     * of its 3D model ([MODEL_FILE_TYPES]).
     */
    fun fillPhotos(parts: Collection<BasePart<*>>) {
        for (part in parts) {
            val info = part.getFileableInfo()
            val documents = documentsOf(info.first, info.second)
            // Only the first "photo" document is used; a part with none gets an absent photo.
            part.photo = Optional.fromNullable(documents.firstOrNull { it.fileType() == "photo" }?.let { Photo(it) })
            // The models are cleared before being added, so calling fillPhotos again does not
            // duplicate them.
            part.models.clear()
            part.models.addAll(documents.filter { MODEL_FILE_TYPES.contains(it.fileType()) })
        }
    }

    /** The documents of the given database ids. */
    fun getDocumentsByIds(dbIds: Collection<Long>): List<Document> {
        val documents = ArrayList<Document>()
        cacheManager().documentFileTable().queryByIds(dbIds).use { result ->
            while (result.moveToNext()) {
                documents.add(extractDocument(result))
            }
        }
        return documents
    }

    fun setDocumentDownloaded(dbId: Long) {
        // The database is updated first; the id leaves the pending set only if marking it does not
        // throw.
        cacheManager().fileDao().markAsDownloaded(dbId)
        pendingDownloads.remove(dbId)
    }

    companion object {
        /** The file types of the 3D models. */
        val MODEL_FILE_TYPES = listOf("model", "anchor", "param", "bin", "texture")

        const val PREDEFINED_PROJECT_FILEABLE_TYPE = "predefinedproject"

        /**
         * Ids of the documents read for download and not downloaded yet.
         */
        @JvmField
        val pendingDownloads: MutableSet<Long> = Sets.newConcurrentHashSet()
    }
}
