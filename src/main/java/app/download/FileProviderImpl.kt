/*
 * Resolves, creates, moves, writes and deletes files for FileApp, rooted at the mainDirectory
 * passed to the constructor. Document lookups go through DocumentFiles. Their File results become
 * absolute path strings through absolutePathOf or the two Function objects at the bottom. Named
 * folders come from directoryFor, which fileFor also calls, so asking for a file path creates its
 * parent folder. The class is abstract, so a subclass completes the FileApp contract.
 */
package app.download

import app.util.AppUtils
import com.google.common.base.Charsets
import com.google.common.base.Function
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.FileStream
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.File
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.IOException
import java.io.OutputStreamWriter

abstract class FileProviderImpl constructor(private val mainDirectory: File) : FileApp {
    /**
     * Each supported type maps to a fixed subfolder of mainDirectory, e.g. TEMP gives
     * mainDirectory/tmp; any other DirectoryType throws IllegalArgumentException.
     */
    override fun directoryFor(directoryType: DirectoryType): String {
        val file: File =
            when (directoryType) {
                DirectoryType.CACHE -> File(mainDirectory, "serverdata")
                DirectoryType.PROJECT_SCREENSHOT ->
                    File(mainDirectory, "project_screenshots")
                DirectoryType.USER_CAPTURE -> File(mainDirectory, "roomCaptures")
                DirectoryType.USER_CAPTURE_MASK -> File(mainDirectory, "roomMasks")
                DirectoryType.TEMP -> File(mainDirectory, "tmp")
                else -> throw IllegalArgumentException("Unkown directory type : $directoryType")
            }
        // Creates the folder and its parents on every call, so the returned path exists for
        // callers such as fileFor.
        file.mkdirs()
        return file.absolutePath
    }

    private fun absolutePathOf(input: Optional<File>): Optional<String> {
        return if (input.isPresent) Optional.of(input.get().absolutePath) else Optional.absent()
    }

    /**
     * Returns absent rather than throwing when DocumentFiles.cacheFile fails with IOException.
     */
    override fun file(document: Document): Optional<String> {
        return try {
            absolutePathOf(DocumentFiles.cacheFile(document, true))
        } catch (e: IOException) {
            Optional.absent()
        }
    }

    /**
     * Yields null when DocumentFiles.fileFor returns absent, but an empty string when an
     * IOException is thrown, so callers must check for both.
     */
    override fun file(document: Document, forceDownload: Boolean): String? {
        // Stays empty when the file can't be fetched
        var path: String? = ""
        try {
            path = DocumentFiles.fileFor(
                DocumentFiles.downloadFor(document),
                forceDownload
            )
                .transform(AbsolutePathFunction)
                .orNull()
        } catch (e: IOException) {
        }
        return path
    }

    override fun file(directory: String, fileName: String): String {
        return File(directory, fileName).absolutePath
    }

    override fun fileIfExist(absolutePath: Optional<String>): Optional<String> {
        return absolutePathOf(DocumentFiles.existingFile(absolutePath))
    }

    override fun fileNoDownload(document: Document): String? {
        return DocumentFiles.documentFile(document).transform(AbsolutePathMapper).orNull()
    }

    override fun filePathOrUrl(document: Document): String? {
        return DocumentFiles.cachePath(document)
    }

    /**
     * Deletes existingFile first, then, if newFile is present, clears the target path and renames
     * newFile onto it. The result is the target's absolute path. It is absent when newFile is
     * absent, when an old target can't be deleted or when the rename fails; existingFile is
     * removed in each of these cases.
     */
    override fun updateUniqueFile(
        existingFile: Optional<String>,
        newFile: Optional<String>,
        newFileTargetAsString: String,
    ): Optional<String> {
        DocumentFiles.deleteFile(existingFile)
        if (newFile.isPresent) {
            val file = File(newFileTargetAsString)
            if (!file.exists() || file.delete()) {
                val toUpdateFile = File(newFile.get())
                if (toUpdateFile.renameTo(file)) {
                    return Optional.of(file.absolutePath)
                }
            }
        }
        return Optional.absent()
    }

    override fun delete(file: String) {
        DocumentFiles.deleteRecursive(File(file))
    }

    override fun deleteIfExist(file: Optional<String>) {
        DocumentFiles.deleteFile(file)
    }

    override fun writeStringToFile(
        file: String,
        content: String,
    ) {
        // FileOutputStream replaces any earlier content, and use closes the writer even when write
        // throws.
        OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8).use {
            it.write(content)
            it.flush()
        }
    }

    override fun copyFile(
        input: String,
        output: String,
    ): String? {
        return DocumentFiles.copyFile(input, output)
    }

    /**
     * The stream opens and truncates the file at once, before any append.
     */
    override fun createFileStream(path: String): FileStream {
        return OutputFileStream(path)
    }

    /**
     * Unlike externalFileFor, the name is joined as given; only the directory is created, not the
     * file.
     */
    override fun fileFor(
        directoryType: DirectoryType,
        andFileName: String,
    ): String {
        val directory =
            directoryFor(
                directoryType,
            )
        val outputFile = File(directory, andFileName)
        return outputFile.absolutePath
    }

    override fun externalFileFor(
        directoryType: ExternalDirectoryType,
        andFileName: String,
    ): String {
        val directory = externalDirectoryFor(directoryType)
        // The name passes through AppUtils.safeFileName before it is joined to the external directory.
        val outputFile = File(directory, AppUtils.safeFileName(andFileName))
        return outputFile.absolutePath
    }

    override fun listFiles(
        directory: String,
        extension: String,
    ): List<String> {
        val dir = File(directory)
        // File.listFiles returns null when the path is not a readable directory, and the !! then
        // throws NullPointerException.
        val matchingFiles = dir.listFiles(ExtensionFilter(extension))!!
        return matchingFiles.map { it.absolutePath }.toList()
    }

    internal class ExtensionFilter(
        private val extension: String,
    ) : FilenameFilter {
        override fun accept(
            dir: File,
            filename: String,
        ): Boolean {
            // Plain case-sensitive suffix test with no dot added: extension "png" accepts both
            // a.png and logopng, and an empty extension accepts every name.
            return filename.endsWith(extension)
        }
    }

    /**
     * Maps a File to its absolute path and null to null; used by file(document, forceDownload).
     */
    internal object AbsolutePathFunction : Function<File, String> {
        override fun apply(input: File?): String? {
            return if (input == null) null else input.absolutePath;
        }
    }

    /**
     * Same mapping as AbsolutePathFunction with a nullable input type; used by fileNoDownload.
     */
    internal object AbsolutePathMapper : Function<File?, String> {
        override fun apply(input: File?): String? {
            return if (input == null) null else input.absolutePath;
        }
    }
}
