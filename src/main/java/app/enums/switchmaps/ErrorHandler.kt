/*
 * Logs a camera error when the overlay loading check box exists and is unchecked.
 */
package app.enums.switchmaps

import app.analytics.ServiceLocator
import catalog.logs.CameraError

/**
 * Reports to the app's logs that the 3D view under the overlays of [dialogs] is not loaded while
 * its loading check box is shown unchecked.
 */
class ErrorHandler(private val dialogs: VisualizationDialog) : Runnable {
    override fun run() {
        // A missing check box gives null, which is not equal to false, so nothing is logged then;
        // only an unchecked box triggers the report.
        if (dialogs.container.checkBox?.isChecked == false) {
            ServiceLocator.logs().accept(CameraError.ErrorFactory.create(IllegalStateException("The 3D view is not loaded")).camera)
        }
    }
}
