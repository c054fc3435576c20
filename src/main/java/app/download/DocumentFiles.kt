/*
 * Maps server documents to local files under the cache directory and fetches them when needed.
 * resolveFile chooses a path from a document's URL, an optional folder and a hashed flag, and
 * ensureFile adds a download through Model.files() when the file is missing or a refresh is asked.
 * fileFor and cacheFile go through ensureFile, while documentFile and localPath only resolve.
 * cacheDirectory keeps directory lookups in a shared map and recreates directories on disk.
 * groupDownloads buckets documents by file type into DocumentDownload entries, and the remaining
 * helpers copy and delete files.
 */
package app.download

import app.function.Function2
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.server.Document
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutionException

object DocumentFiles {
    /**
     * Types that get a per-owner subfolder in cacheKey, and the default buckets of groupDownloads
     * when no types are passed.
     */
    val fileTypes: Array<String?> = arrayOf<String?>(
        "anchor", "bin", "model", "param", "texture"
    )

    /**
     * Directory cache.
     *
     * TODO : SYNCHRONIZE ?
     */
    val directoryCache: MutableMap<DirectoryType, File> = LinkedHashMap()

    /**
     * TODO : HTTPS SUPPORT ?
     *
     * @param toDownload Document to fetch.
     * @param redownload Set to true to download the file even when a local copy exists.
     *
     * @return Fetch the file for the given document.
     * - Download it from the URL if needed.
     * - Use the cached file if present.
     */
    @JvmStatic
    fun fileFor(toDownload: DocumentKey, redownload: Boolean): Optional<File> {
        // The key's forceDownload value is passed as the hashed argument, which picks the naming
        // scheme, while redownload is what forces a fetch over an existing file.
        return DocumentFiles.ensureFile(
            toDownload.document,
            toDownload.directory,
            toDownload.forceDownload,
            redownload
        )
    }

    /**
     * Delete the file, if present.
     */
    @JvmStatic
    fun deleteFile(file: Optional<String>) {
        // An absent Optional does nothing; File.delete does not recurse, so only a file or an
        // empty directory can be removed here.
        if (file.isPresent) {
            File(file.get()).delete()
        }
    }

    /**
     * @return The given path if it points to a local, existing file.
     */
    @JvmStatic
    fun existingFile(file: Optional<String>): Optional<File> {
        // Absent is returned both for an absent path and for a path with nothing on disk.
        if (file.isPresent) {
            val localFile = File(file.get())
            if (localFile.exists()) {
                return Optional.of<File>(localFile)
            }
        }
        return Optional.absent<File>()
    }

    @JvmStatic
    fun documentFile(document: Document): Optional<File> {
        // Only resolves the path and never downloads; isDownloadable serves as the hashed flag, so
        // datfile, xmlfile and untyped documents get the URL file name in the cache root, while
        // the rest use the document's directory as a subfolder, or cacheName when it is absent.
        return DocumentFiles.resolveFile(
            document,
            document.directory(),
            DocumentFiles.isDownloadable(document)
        )
    }

    /**
     * @return The expected file path for this document.
     */
    @JvmStatic
    fun cachePath(document: Document): String? {
        // With no folder and hashed true, the candidate is the cache root plus cacheName; the
        // result is a file URI when that file exists, otherwise the document's remote URL, or null
        // when it has none.
        return DocumentFiles.localPath(document, Optional.absent<String>())
    }

    @JvmStatic
    fun isDownloadable(document: Document?): Boolean {
        val fileType = document?.fileType()
        // A null document or file type counts as not downloadable, as do the two excluded types;
        // any other type string, even one outside fileTypes, counts as downloadable.
        return fileType != null && fileType != "datfile" && fileType != "xmlfile"
    }

    @JvmStatic
    fun clearCache() {
        // cacheDirectory creates the directory if it is missing before its absolute path is handed
        // to Model.files().delete.
        Model.files().delete(DocumentFiles.cacheDirectory(DirectoryType.CACHE).absolutePath)
    }

    /**
     * @return A [DocumentKey] for this document.
     */
    @JvmStatic
    fun downloadFor(document: Document): DocumentKey {
        return DocumentKey(document, DocumentFiles.isDownloadable(document))
    }

    @JvmStatic
    fun cacheFile(document: Document, hashed: Boolean): Optional<File> {
        // Never forces a refresh: the fetch happens only when the resolved file is missing, and
        // with no folder in hashed mode the name comes from cacheName.
        return DocumentFiles.ensureFile(
            document,
            Optional.absent<String>(),
            hashed,
            false
        )
    }


    /**
     * Human description of this document's identity.
     */
    @JvmStatic
    fun describe(document: Document): String {
        return StringBuilder(20).append("(id : ").append(document.serverId()).append(") ")
            .append(document.fileType()).append(" of a ").append(document.fileableType()).append(" with id ")
            .append(document.fileableId()).toString()
    }

    @JvmStatic
    fun cacheKey(fileType: String, fileableType: String, fileableId: Long): Optional<String> {
        // The key joins fileable type and id with no separator, so a model of a Room with id 42
        // gives Room42; other types yield absent, which sends the file to the cache root.
        return if (DocumentFiles.fileTypes.contains(fileType))
            Optional.of<String>(fileableType + fileableId) else Optional.absent<String>()
    }

    @JvmStatic
    fun cacheDirectory(type: DirectoryType): File {
        try {
            // Model.files().directoryFor runs only on the first request for a type; later calls
            // reuse the stored File.
            var directory: File? = DocumentFiles.directoryCache.get(type)
            if (directory == null) {
                directory = File(Model.files().directoryFor(type))
                DocumentFiles.directoryCache.put(type, directory)
            }
            // Checked on every call, not only the first, so a directory removed after being stored
            // is created again.
            if (!directory.exists()) {
                directory.mkdirs()
            }
            return directory
        } catch (e: ExecutionException) {
            // An ExecutionException from the lookup is rethrown unchecked as
            // IllegalArgumentException with the cause attached.
            throw IllegalArgumentException("Error during directory retrieving", e)
        }
    }

    @JvmStatic
    fun createFolder(folderAsString: String): File {
        val output = File(folderAsString)
        // An existing folder is wiped with all its content first, so the caller gets an empty,
        // freshly made directory, and an IOException is thrown if it cannot be made.
        if (output.exists()) {
            FileUtils.deleteDirectory(output)
        }
        if (!output.mkdirs()) {
            throw IOException(
                StringBuilder().append("Cannot create output folder : ").append(
                    output.absolutePath
                ).toString()
            )
        }
        return output
    }

    /**
     * Get all the downloadable documents for the given input
     * with local files, if present.
     */
    @JvmStatic
    fun groupDownloads(
        downloadChecker: Function2<Document, Boolean>,
        documents: Collection<Document>,
        vararg typesToReturn: String?
    ): MutableMap<String?, MutableList<DocumentDownload?>> {

        val map: MutableMap<String?, MutableList<DocumentDownload?>> =
            LinkedHashMap<String?, MutableList<DocumentDownload?>>()

        // Types also fixes the map's keys; each starts with an empty list, so a type with no
        // matching document still appears.
        val types = if (typesToReturn.isEmpty()) fileTypes else typesToReturn

        for (type in types) {
            map.put(type, ArrayList<DocumentDownload?>())
        }

        for (document in documents) {
            val fileType: String = document.fileType()
            val fileableType: String = document.fileableType()

            // Absent for types outside fileTypes, so such types, when passed explicitly, resolve
            // to the cacheName file in the cache root.
            val folder = DocumentFiles.cacheKey(fileType, fileableType, document.fileableId())

            if (types.contains(document.fileType())) {
                val file = resolveFile(document, folder, true)

                // Documents without a URL resolve to absent and are left out; the lookup below
                // cannot miss because the type passed the check above and has a key.
                if (file.isPresent) {
                    val key: MutableList<DocumentDownload?>? = map.get(document.fileType())
                    key!!.add(DocumentDownload(downloadChecker, file.get(), document))
                }
            }
        }

        return map
    }

    /**
     * @return The URL of the local file if it exists, else the document URL.
     */
    fun localPath(document: Document?, folder: Optional<String>): String? {
        // Always hashed mode, so with an absent folder the name comes from cacheName.
        val file = resolveFile(document, folder, true)

        return if (file.isPresent && file.get().exists()) {
            AppUtils.fileUri(file.get().absolutePath)
        } else document?.url()?.orNull()
    }

    @JvmStatic
    fun resolveFile(
        document: Document?, folder: Optional<String>, hashed: Boolean
    ): Optional<File> {
        if (document != null) {
            val url = document.url()
            if (url.isPresent) {
                // A document with a URL always yields a path, whether or not the file exists; only
                // a null document or a missing URL gives absent.
                return Optional.of<File>(
                    if (hashed) {
                        // With a folder, the name is the URL's file name lowercased and passed
                        // through safeFileName; without one, cacheName builds it from the
                        // document's identity.
                        val name =
                            if (folder.isPresent) AppUtils.safeFileName(
                                AppUtils.fileNameOfUrl(document.url().get())
                                    .lowercase(Locale.ENGLISH)
                            ) else DocumentFiles.cacheName(document)

                        val directory = DocumentFiles.cacheDirectory(DirectoryType.CACHE)

                        val path: File =
                            if (folder.isPresent) File(
                                DocumentFiles.cacheDirectory(
                                    DirectoryType.CACHE
                                ), folder.get()
                            ) else directory

                        // Only this branch creates the subfolder, so the returned file's parent
                        // exists before a download writes into it.
                        if (!path.exists()) {
                            path.mkdirs()
                        }

                        val file = File(path, name)

                        file
                    } else {
                        // Non-hashed mode ignores the folder: a URL ending in Scan.PDF gives
                        // scan.pdf, after safeFileName, straight in the cache root.
                        File(
                            DocumentFiles.cacheDirectory(DirectoryType.CACHE),
                            AppUtils.safeFileName(
                                AppUtils.fileNameOfUrl(document.url().get())
                                    .lowercase(Locale.ENGLISH)
                            )
                        )
                    }
                )
            }
        }
        return Optional.absent<File>()
    }

    @JvmStatic
    fun ensureFile(
        document: Document,
        folder: Optional<String>,
        hashed: Boolean,
        download: Boolean,
    ): Optional<File> {
        val file = resolveFile(document, folder, hashed)

        if (file.isPresent) {
            // A true download flag fetches over an existing file; otherwise the fetch runs only
            // when the file is missing, and the path is returned after the call without checking
            // its result.
            if (download || !file.get().exists()) {
                Model.files().download(
                    Optional.of(document.serverId()), document.url().get(), file.get().absolutePath
                )
            }

            return file
        }

        return Optional.absent<File>()
    }

    private fun cacheName(document: Document): String {
        val builder = StringBuilder(20)

        // Calls get on the URL, so the document must have one; resolveFile checks this before
        // calling. For fileableType Room, fileableId 7 and serverId 31 the name starts Room-7_31
        // and ends with a dot and the lowercased URL extension.
        val extension = AppUtils.extensionOf(
            AppUtils.fileNameOfUrl(
                document.url().get()
            )
        ).lowercase(Locale.ENGLISH)

        return AppUtils.safeFileName(
            builder
                .append(document.fileableType()).append('-').append(document.fileableId()).append('_')
                .append(document.serverId()).append('.').append(extension).toString()
        )
    }

    @JvmStatic
    fun copyFile(input: String, output: String?): String? {
        try {
            val inputFile = File(input)
            // A null output throws NullPointerException here, which the IOException handler does
            // not catch; a failed copy returns null instead of the path.
            FileUtils.copyFile(inputFile, File(output!!))
            return output
        } catch (ignored: IOException) {
            return null
        }
    }

    /**
     * Deletes a file, if present.
     */
    @JvmStatic
    fun deleteIfPresent(file: Optional<File>) {
        if (file.isPresent) {
            file.get().delete()
        }
    }

    /**
     * Deletes a file, or a directory with all its content.
     */
    @JvmStatic
    fun deleteRecursive(file: File?) {
        if (file == null) {
            return
        }
        // Children go depth-first before the directory itself, since File.delete fails on a
        // non-empty directory; if listFiles returns null, only the directory delete is attempted.
        if (file.isDirectory) {
            val files = file.listFiles()
            if (files != null) {
                for (child in files) {
                    deleteRecursive(child)
                }
            }
            file.delete()
        } else {
            file.delete()
        }
    }
}
