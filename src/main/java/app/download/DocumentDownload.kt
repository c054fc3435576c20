package app.download

import app.function.Function2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.File

/**
 * Document to download.
 */
class DocumentDownload(
    downloadChecker: Function2<Document, Boolean>,
    finalFile: File,
    /**
     * Original document.
     */
    originalDocument: Document
) {
    /**
     * Local file to write to.
     */
    @JvmField
    val file: File

    /**
     * Modification date of the original document.
     */
    @JvmField
    val modifiedDate: Long

    /**
     * Absent if the local file exists and is up-to-date.
     * Present if the local file needs to be downloaded.
     */
    @JvmField
    val download: Optional<DocumentKey?>

    init {
        this.file = finalFile
        modifiedDate = originalDocument.modifiedDate()
        // The local file is kept only when the checker accepts the document and the file already
        // exists; in every other case a download key is built.
        download = if (downloadChecker.apply(originalDocument) && file.exists()) {
            Optional.absent()
        } else {
            // The key marks the document for forced download only when its file type is
            // downloadable.
            Optional.of(DocumentFiles.downloadFor(originalDocument))
        }
    }
}
