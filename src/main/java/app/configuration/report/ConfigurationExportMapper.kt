/*
 * Exports configurations to disk by merging each incoming batch into the controller's shared
 * remaining list and then draining that list one configuration at a time. For each configuration
 * it picks an export name according to the task's mode and asks ConfigurationExport for one or
 * more export entries. For each entry it writes the content file, copies the attached files and
 * copies the photos, numbered, into a separate folder. A failure on one configuration is reported
 * as non-fatal and the loop goes on to the next, so one bad item does not stop the batch.
 */
package app.configuration.report

import app.cache.CaptureHelper
import app.download.DocumentFiles
import app.util.StringUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ConfigurationExport
import io.reactivex.functions.Function
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils
import java.io.File

class ConfigurationExportMapper internal constructor(private val owner: ExportTask) : Function<List<Configuration>, List<Configuration>> {
    override fun apply(rawConfigurations: List<Configuration>): List<Configuration> {
        // The loop below drains the whole shared list, not just rawConfigurations, so any entries
        // already waiting there are exported along with this batch.
        owner.controller.remainingConfigurations.addAll(rawConfigurations)
        val configurationsIterator = owner.controller.remainingConfigurations.iterator()
        while (configurationsIterator.hasNext()) {
            owner.controller.displayRemainingConfigurations()
            val configuration: Configuration = configurationsIterator.next()
            // Each configuration is removed before its export, so one that fails is dropped rather
            // than retried.
            configurationsIterator.remove()
            owner.controller.currentConfiguration = configuration
            println("CatalogScripts : Exporting furniture " + owner.controller.descriptionOfCurrentItem())
            try {
                // A configuration without a structure throws here and ends up in the catch below
                // as a non-fatal error, not a stream failure.
                if (configuration.structure() == null) {
                    throw IllegalArgumentException(
                            "No structure available : cannot export configuration.")
                }
                // Level-1 accessory export also applies when the mode targets accessories in
                // general.
                val forLevel1Accessories = owner.mode.forLevel1Accessories || owner.mode.forAccessories
                var exportName: String? = null
                // Possibilities mode wins over accessory mode, and its name is the furniture
                // folder path plus the accessory and shade name, sanitized for use as a file name.
                // In accessory mode the name is the internal reference of the first accessory on
                // link -1, or null if there is none. In any other mode it stays null.
                if (owner.mode.forPossibilities) {
                    exportName = StringUtils.sanitizeFileName(CaptureHelper.furnitureFolder(configuration)
                            .append(CaptureHelper.buildNameFromAccessoriesShades(configuration,
                                    "NAMING_DEFAULT", false, false, false)).toString())
                } else if (forLevel1Accessories) {
                    // -1 is the furniture link id
                    exportName = configuration.accessoriesOnParent(-1L)
                            .firstOrNull()?.internalReference()
                }
                // A single configuration can produce several export entries, and each one carries
                // its own folder, file name, attached files and photos.
                val exportedConfigurations = ConfigurationExport.exportDataFor(
                        configuration, exportName, owner.controller.forcedStructureModel(),
                        forLevel1Accessories)
                for (exportedConfiguration in exportedConfigurations) {
                    val file = DocumentFiles.createFolder(exportedConfiguration.folder)
                    val webFile = File(file, exportedConfiguration.fileName)
                    Model.files().writeStringToFile(webFile.absolutePath, exportedConfiguration.fileContent())
                    for (filePath in exportedConfiguration.files) {
                        // Attached files keep their base names, so two paths ending in the same
                        // name overwrite each other in the target folder.
                        FileUtils.copyFile(File(filePath), File(file, FilenameUtils.getName(filePath)))
                    }
                    if (exportedConfiguration.hasPhotos()) {
                        val modelsFolder = DocumentFiles.createFolder(exportedConfiguration.photosFolder)
                        val photos: List<String> = exportedConfiguration.photos
                        for (index in photos.indices) {
                            val photoPath = photos[index]
                            // Photos are renamed by position but keep their source extension; for
                            // example, [a/x.jpg, b/y.png] becomes 0.jpg and 1.png.
                            val photoFile = File(modelsFolder, "$index.${FilenameUtils.getExtension(photoPath)}")
                            FileUtils.copyFile(File(photoPath), photoFile)
                        }
                    }
                }
            } catch (error: Exception) {
                // Only Exception is caught here, so Errors still escape and end the whole stream.
                owner.controller.onNonFatalScriptError(error)
            }
        }
        // The input list is returned unchanged, and ExportTask drops the value with ignoreElement
        // and waits only for completion.
        return rawConfigurations
    }
}
