/*
 * Chooses one photo version per document from the rows of the photo version cache and saves the
 * chosen ones back to that cache. Rows are grouped per document, keyed first by the photo ID
 * string, which is matched against the catalog's language values. The translation choice decides
 * which group is copied into entriesByFallback, keyed by path, and there the device's orientation
 * path wins over the null path. A version is saved only when its checksum differs from the
 * document's url, and then the document's local file is deleted.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.cache.tables.PhotoVersionCache
import app.datalayer.contract.PhotoVersionProvider.PhotoVersion
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.server.Document

class PhotoVersionData(instance: app.datalayer.DataLayer) : app.datalayer.DataLayerComponent(instance) {

    /**
     * The document ID is not stored; only the catalog ID is kept, to look up the translation
     * choice.
     */
    class DocumentVersions(documentId: Long, catalogId: Long) {
        @JvmField
        val catalogId: Long
        @JvmField
        val entriesByLanguage: MutableMap<String?, MutableList<PhotoVersion>> = mutableMapOf()
        @JvmField
        val entriesByFallback: MutableMap<String?, MutableList<PhotoVersion>> = mutableMapOf()

        /**
         * Copies the versions under the given key into entriesByFallback, grouped by path; a null
         * key uses the versions whose photo ID was null.
         */
        fun applyLanguage(language: String?) {
            entriesByLanguage[language]?.forEach { version ->
                entriesByFallback.getOrPut(version.path) { ArrayList<app.datalayer.contract.PhotoVersionProvider.PhotoVersion>() }.add(version)
            }
        }

        /**
         * Returns the first version added for that path, which follows cursor row order, or null
         * when no version has that path.
         */
        fun pickVersion(landscapeOrPortrait: String?): PhotoVersion? =
            entriesByFallback[landscapeOrPortrait]?.first()

        init {
            this.catalogId = catalogId
        }
    }

    fun postProcessData() {
        var version: PhotoVersion?
        val documents = LinkedHashMap<Long, DocumentVersions>()
        val ofDocuments = LinkedHashMap<Long, Document?>()
        (cacheManager().cacheFor(CacheManager.CacheId.PHOTO_VERSION) as PhotoVersionCache).queryVersions().use { cursor ->
            while (cursor.moveToNext()) {
                val catalogId = cursor.asLongOrZero(0)
                val photoId = cursor.asLongOrNull(1)
                val path = cursor.asStringOrNull(2)
                val checksum = cursor.asStringOrNull(3)
                val format = cursor.asStringOrNull(4)
                val rank = cursor.asLongOrZero(5)
                val document = instance.documents().extractDocument(cursor, 6)
                val dbId = document.dbId()
                // Rows of the same document share one DocumentVersions, whose catalog ID comes
                // from the document's first row.
                val versions = documents.getOrPut(dbId) { DocumentVersions(dbId, catalogId) }
                val photoVersion = PhotoVersion(
                    photoId?.toString(),
                    path,
                    checksum,
                    format,
                    rank
                )
                versions.entriesByLanguage.getOrPut(photoVersion.photoId) { ArrayList() }.add(photoVersion)
                // When several rows carry the same document, the last one's document object is
                // kept.
                ofDocuments[dbId] = document
            }
        }

        val landscapeOrPortrait = if (ModelConfiguration.isASmartphone) "portrait" else "landscape"
        val languageChoiceByCatalogId = mutableMapOf<Long, TranslationChoice>()
        val versions = LinkedHashMap<Long, PhotoVersion?>()

        for (entry in documents.entries.iterator()) {
            val documentId = entry.key
            val documentVersions = entry.value
            // The translation choice is fetched once per catalog ID and then reused for its other
            // documents.
            val choice = languageChoiceByCatalogId.getOrPut(documentVersions.catalogId) {
                instance.catalogs().getCatalogForId(documentVersions.catalogId).translationChoice
            }
            when {
                // The preferred language is used only if this document has versions under it;
                // otherwise the fallback language, if set and present, is used; otherwise the null
                // key is used.
                choice.hasPreferredLanguage() && documentVersions.entriesByLanguage.containsKey(choice.preferredLanguage()) -> documentVersions.applyLanguage(
                    choice.preferredLanguage()
                )
                choice.hasFallbackLanguage() -> when {
                    documentVersions.entriesByLanguage.containsKey(choice.fallbackLanguage()) -> documentVersions.applyLanguage(
                        choice.fallbackLanguage()
                    )
                    else -> documentVersions.applyLanguage(null as String?)
                }
                else -> documentVersions.applyLanguage(null as String?)
            }
            // For example, on a smartphone with versions under "portrait" and under a null path,
            // the first "portrait" version is picked; with only null-path versions, the first of
            // those is picked.
            version = if (documentVersions.entriesByFallback.containsKey(landscapeOrPortrait)) {
                documentVersions.pickVersion(landscapeOrPortrait)
            } else {
                documentVersions.pickVersion(null as String?)
            }
            if (version != null) {
                val document = ofDocuments[documentId] ?: continue
                // An equal checksum means neither a save entry nor a file deletion for this
                // document.
                if (version.checksum != document.url().orNull()) {
                    versions[documentId] = version
                    val fileNoDownload = com.talrerel.osmose.core.model.application.Model.files().fileNoDownload(document)
                    if (fileNoDownload != null) {
                        com.talrerel.osmose.core.model.application.Model.files().delete(fileNoDownload)
                    }
                }
            }
        }
        (cacheManager().cacheFor(CacheManager.CacheId.PHOTO_VERSION) as PhotoVersionCache).save(versions)
    }
}
