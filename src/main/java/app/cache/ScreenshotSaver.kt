/*
 * Saves a captured frame as an image file in the screenshots directory. The folder and name come
 * from CaptureHelper and the transparency from the model configuration, and the frame's pixmap is
 * released afterwards.
 */
package app.cache

import app.ui.util.PixmapExporter
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import io.reactivex.functions.Function
import java.io.File
import java.io.IOException

/**
 * Writes a captured frame to the screenshots directory, under the folder and name that
 * [CaptureHelper.screenshotFolderAndName] gives its screenshot type, and returns the file.
 */
object ScreenshotSaver : Function<CaptureHelper.ScreenshotInfo, File> {
    override fun apply(info: CaptureHelper.ScreenshotInfo): File {
        val transparent = ModelConfiguration.isScreenshotGeneratorTransparent
        val (folder, name) = CaptureHelper.screenshotFolderAndName(
            info.typeInfo.type,
            info.displayedConfiguration,
            info.baseConfiguration,
            info.naming,
            info.outputFolder,
            info.suffix,
            true
        )
        val directory = Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS)
        // Without a folder, the image goes straight into the screenshots directory.
        val parent = if (folder != null) File(directory, folder) else File(directory)
        try {
            // Frames read from the frame buffer are bottom-up.
            return PixmapExporter.saveAsImage(info.pixmap, parent, name, true, transparent)
                ?: throw IOException("Could not write the screenshot ${File(parent, name)}")
        } finally {
            // This runs whether the save succeeds, returns null or throws, so the pixmap is freed
            // on every path and must not be used after apply.
            info.pixmap.dispose()
        }
    }
}
