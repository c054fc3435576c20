/*
 * Reads the action's missing documents from the data layer and its duplicate pairs, and renders
 * them as French HTML sections with optional links built from the current catalog's id. Before
 * output, it deletes any previous report file, or creates the report directory when no such file
 * exists. The report then goes to the action's onReport callback if one is set, or else to the
 * file, with write failures passed to onError.
 */
package app.ui.util

import app.datalayer.AppSession
import app.util.AppUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import catalog.logs.CameraError
import java.io.File
import java.io.IOException

/**
 * Builds an HTML report of the missing and duplicated files, then hands it to the report callback
 * or writes it to the report file.
 */
internal class BugReportWriter(private val action: DebugUtils.DocumentDownloadAction) : Runnable {
	override fun run() {
		val list = AppSession.dataLayer().documentData().getDocumentsByIds(action.missingDocuments)
		val stringBuilder = StringBuilder(4000)
		stringBuilder.append("<!DOCTYPE html><html><body>")
		val catalog = AppSession.current().currentCatalog(true)
		// This is null when there is no current catalog, and then no entry gets a link.
		val catalogUrl = catalog?.let { "https://backoffice.example/admin/catalogs/${it.id}/" }
		
		// The heading depends on the id list, but the entries come from the documents that the
		// data layer actually returned.
		if (action.missingDocuments.isNotEmpty()){
			stringBuilder.append("<h1>Fichiers Manquants :</h1>")
			for (document in list) {
				if (document.url().isPresent) {
					val urlAndName = document.url().get() to AppUtils.fileNameOfUrl(document.url().get())
					stringBuilder.append("<a target=\"_blank\" href=\"", urlAndName.first, "\"> Fichier : ", urlAndName.second, "</a> : ")
				} else {
					stringBuilder.append("No URL : ")
				}
				val typeLabel = when (document.fileType()) {
					"datfile" -> "Le dat "
					"photo" -> "La photo "
					"param" -> "Le fichier paramétrique "
					"xmlfile" -> "Le xml "
					"model" -> "Le g3dj "
					"anchor" -> "L'ancre "
					"texture" -> "La texture "
					"ttf" -> "La police de caractère "
					"catalogbackground" -> "Le fond du catalogue "
					else -> document.fileType()
				}
				stringBuilder.append(typeLabel)
				// The first element is the path segment used in the link and may be null, which
				// drops the link; the second is the label text appended here.
				val urlAndMessage = DebugUtils.urlAndMessageOf(document.fileableType())
				val urlPart = urlAndMessage.first
				stringBuilder.append(urlAndMessage.second)

				stringBuilder.append(" d'id ").append(document.fileableId()).append(".")
				val fileableId = document.fileableId()
				// Example: with catalog id 5, segment "x" and fileable id 9, the link target is
				// the catalog URL ending in "5/" followed by "x/9".
				val link = if (catalogUrl == null || urlPart == null) null else " <a target=\"_blank\" href=\"$catalogUrl$urlPart/$fileableId\">Sur gestion</a>"
				link?.let {
					stringBuilder.append(it)
				}
				stringBuilder.append("<br/><br/>")
			}
		}
		
		if (action.duplicates.isNotEmpty()) {
			stringBuilder.append("<h1>Eléments contenant des modèles ou des ancres dupliquées :</h1>")
			for (pair in action.duplicates) {
				val fileableId = pair.first
				val fileableType = pair.second
				val urlAndMessage = DebugUtils.urlAndMessageOf(fileableType)
				val urlPart = urlAndMessage.first
				stringBuilder.append("Un élément " + urlAndMessage.second + " d'id " + fileableId + " est dupliqué.")
				// The first element of each pair must parse as a Long, or toLong() throws.
				val numericId = fileableId.toLong()
				val link = if (catalogUrl == null || urlPart == null) null else " <a target=\"_blank\" href=\"$catalogUrl$urlPart/$numericId\">Sur gestion</a>"
				link?.let {
					stringBuilder.append(it)
				}
				stringBuilder.append("<br/><br/>")
			}
		}
		stringBuilder.append("</body></html>")
		val reportFile = DebugUtils.debugReportFile()
		if (reportFile.exists()) {
			reportFile.delete()
		} else {
			val reportDirectory = File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS), "Rapports de bugs")
			if (!reportDirectory.exists()) {
				reportDirectory.mkdirs()
			}
		}
		// When a callback is set, nothing is written, so any report file deleted above stays gone.
		val onReport = action.onReport
		if (onReport != null) {
			onReport(stringBuilder.toString())
		} else {
			try {
				Model.files().writeStringToFile(reportFile.absolutePath, stringBuilder.toString())
			} catch (e: IOException) {
				action.onError(CameraError.ErrorFactory.create(e).camera)
			}
		}
	}
}
