/*
 * Gathers a project's models, parametrics and documents together with the set of download keys
 * they still need. replaceAll rebuilds everything from model entries, parametric entries and
 * documents, and totalSize sums the sizes of the pending keys.
 */
package app.project.load

import app.download.DocumentFiles
import app.download.DocumentKey
import app.poi.model.FileModel
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

/**
 * Models, parametrics and documents of a project, with the downloads they still need.
 */
class ProjectContents {
    val models = mutableListOf<Model3D<File>>()
    private val modelEntries = mutableListOf<ModelDownloads<out Model3D<File>>>()

    val parametrics = mutableListOf<FileModel<File>>()
    val parametricEntries = mutableListOf<ModelDownloads<out FileModel<File>>>()

    val documents = mutableListOf<Document>()

    /**
     * As a set it holds keys equal to each other once, so a download shared by two models counts
     * once in totalSize.
     */
    val pendingDownloads = mutableSetOf<DocumentKey>()

    fun clear() {
        models.clear()
        modelEntries.clear()
        parametrics.clear()
        parametricEntries.clear()
        documents.clear()
        pendingDownloads.clear()
    }

    /**
     * Documents alone do not count as content.
     */
    fun hasContent() = hasModels() || hasParametrics()

    fun hasModels() = models.isNotEmpty()

    fun hasParametrics() = parametrics.isNotEmpty()

    /**
     * For pending keys of sizes 10 and 25 the total is 35; it is 0 when none are pending.
     */
    fun totalSize() = pendingDownloads.map { it.size }.sum()

    /** Replaces all current contents with [other]'s. */
    fun replaceAll(other: ProjectContents) {
        replaceAll(other.modelEntries, other.parametricEntries, other.documents)
    }

    /** Replaces all current contents with those specified. */
    fun replaceAll(
        modelsToAdd: List<ModelDownloads<out Model3D<File>>>,
        parametricsToAdd: List<ModelDownloads<out FileModel<File>>>,
        extraDocuments: List<Document>
    ) {
        // Clearing first makes this a replacement instead of an append.
        clear()

        modelEntries.addAll(modelsToAdd)
        modelEntries.forEach {
            this.models.add(it.model)
            pendingDownloads.addAll(it.downloads)
        }

        parametricEntries.addAll(parametricsToAdd)
        parametricEntries.forEach {
            this.parametrics.add(it.model)
            pendingDownloads.addAll(it.downloads)
        }

        this.documents.addAll(extraDocuments)
        // Only documents not yet downloaded add a pending key.
        this.documents
            .filter { !it.isDownloaded }
            .forEach { pendingDownloads.add(DocumentFiles.downloadFor(it)) }
    }
}
