/*
 * Pairs a model with the downloads of its preload documents, dropping documents whose download is
 * absent.
 */
package app.project.load

import app.download.DocumentDownload
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

class ModelDownloads<MODEL : Model3D<File>>(
    val model: MODEL,
    documentsPreload: List<DocumentDownload>
) {
    val downloads = documentsPreload.filter { it.download.isPresent }.map { it.download.get()!! }
}
